// Stand-in for MPAndroidChart v2 (a chart renderer, not served by a reachable registry): the horizontal bar chart
// view; the app declares it but gives it no data, so it draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalBarChart extends View {
    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
