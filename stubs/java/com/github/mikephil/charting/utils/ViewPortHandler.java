// Stand-in for MPAndroidChart v2 (a chart renderer, not served by a reachable registry): the chart's view port,
// handed to value formatters; it holds nothing here.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
