// Stand-in for MPAndroidChart v2 (a chart renderer, not served by a reachable registry): one line per data set in
// its colour over the x labels, with a dot and a value (through the set's formatter) at each entry; no animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends Chart<LineData> {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, LineData data, float bottom) {
        List<String> xVals = data.getXVals();
        float pad = 8 * density;
        float left = pad;
        float right = getWidth() - pad;
        float top = pad + textPaint.getTextSize();
        float axis = bottom - textPaint.getTextSize() * 1.5f;
        float yMin = 0;
        float yMax = 0;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                yMin = Math.min(yMin, e.getVal());
                yMax = Math.max(yMax, e.getVal());
            }
        }
        float yRange = yMax - yMin == 0 ? 1 : yMax - yMin;
        float step = xVals.size() > 1 ? (right - left) / (xVals.size() - 1) : 0;

        // x labels, each left out that would overlap the one before
        textPaint.setTextAlign(Paint.Align.CENTER);
        float lastEnd = -Float.MAX_VALUE;
        for (int i = 0; i < xVals.size(); i++) {
            String label = xVals.get(i) == null ? "" : xVals.get(i);
            float half = textPaint.measureText(label) / 2;
            float x = left + i * step;
            if (x - half > lastEnd) {
                canvas.drawText(label, x, bottom - textPaint.getTextSize() * 0.3f, textPaint);
                lastEnd = x + half;
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(textPaint.getColor());
        // Only this baseline is drawn here, with no y-axis labels or grid lines, unlike
        // MPAndroidChart, which by default draws both y axes with their labels and a grid.
        canvas.drawLine(left, axis, right, axis, paint);

        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = left + e.getXIndex() * step;
                float y = axis - (e.getVal() - yMin) / yRange * (axis - top);
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(left + entries.get(entries.size() - 1).getXIndex() * step, axis);
                fill.lineTo(left + entries.get(0).getXIndex() * step, axis);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                // The fill takes the line's own colour at alpha 85 here, whereas MPAndroidChart
                // fills with the data set's separate fill colour, a light blue unless one is set.
                paint.setColor(set.getColor(0));
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(set.getColor(0));
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : entries) {
                float x = left + e.getXIndex() * step;
                float y = axis - (e.getVal() - yMin) / yRange * (axis - top);
                paint.setColor(set.getCircleColor(0));
                canvas.drawCircle(x, y, 3 * density, paint);
                if (set.isDrawValuesEnabled()) {
                    String text = set.getValueFormatter().getFormattedValue(e.getVal(), e,
                            data.getDataSets().indexOf(set), mViewPortHandler);
                    canvas.drawText(text, x, y - 5 * density, textPaint);
                }
            }
        }
    }

    @Override
    protected void drawLegend(Canvas canvas, LineData data) {
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (LineDataSet set : data.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor(0));
        }
        drawLegendRow(canvas, labels, colors);
    }
}
