/*
 * Formats chart value labels as whole numbers by rounding to the nearest integer with halves
 * rounding up: 2.5 gives "3", 2.4 gives "2" and -2.5 gives "-2".
 */
package com.belrofen.callloganalyser;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class MPChartFormatter implements ValueFormatter {
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

        return ""+Math.round(value);
    }
}
