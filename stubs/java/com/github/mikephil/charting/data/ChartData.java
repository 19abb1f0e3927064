// Stand-in for MPAndroidChart v2 (a chart renderer, not served by a reachable registry): the x labels and the
// data sets of one chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet> {
    private final List<String> xVals;
    private final List<T> dataSets;

    protected ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /** Sets the formatter on every data set held now. */
    public void setValueFormatter(ValueFormatter valueFormatter) {
        for (T set : dataSets) {
            set.setValueFormatter(valueFormatter);
        }
    }
}
