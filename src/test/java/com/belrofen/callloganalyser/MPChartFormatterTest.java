/*
 * Checks that MPChartFormatter, set on pie data built as the call analysis builds it, shows each
 * value as a whole number.
 */
package com.belrofen.callloganalyser;

import static org.junit.Assert.assertEquals;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import org.junit.Test;

import java.util.Arrays;

public class MPChartFormatterTest {

    /** The pie's values are set up as ViewContactLog does; each shows as a whole number, rounded half up. */
    @Test
    public void pieValuesShowRoundedWholeNumbers() {
        // Rounding half up goes toward positive infinity: 2.5 gives 3, 2.4 gives 2, -2.5 gives -2,
        // not -3, and 0.49 gives 0.
        float[] values = {7f, 2.5f, 2.4f, -2.5f, 0.49f};
        String[] shown = {"7", "3", "2", "-2", "0"};
        Entry[] entries = new Entry[values.length];
        for (int i = 0; i < values.length; i++) {
            // In this chart API an Entry is a value plus an x index.
            entries[i] = new Entry(values[i], i);
        }
        PieData data = new PieData(Arrays.asList("a", "b", "c", "d", "e"),
                new PieDataSet(Arrays.asList(entries), "call"));
        // The formatter is set on the PieData and read back from its data set, so the test also
        // checks that it reaches the set.
        data.setValueFormatter(new MPChartFormatter());

        ValueFormatter formatter = data.getDataSet().getValueFormatter();
        for (int i = 0; i < values.length; i++) {
            Entry e = data.getDataSet().getYVals().get(i);
            // Dataset index 0 and a null view-port handler are passed, so the formatter must not
            // need the handler.
            assertEquals(shown[i], formatter.getFormattedValue(e.getVal(), e, 0, null));
        }
    }
}
