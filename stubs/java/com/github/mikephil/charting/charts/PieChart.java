// Stand-in for MPAndroidChart v2 (a chart renderer, not served by a reachable registry): a pie with one slice per
// entry in proportion to its value, in the set's colours, each slice's value through the set's formatter, and a
// centre text in the hole; no animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart<PieData> {
    private String centerText = "";
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerTextPaint.setColor(Color.BLACK);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setTextSize(12 * density);
    }

    public void setCenterText(String text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public String getCenterText() {
        return centerText;
    }

    /** Size in dp. */
    public void setCenterTextSize(float size) {
        centerTextPaint.setTextSize(size * density);
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas, PieData data, float bottom) {
        PieDataSet set = data.getDataSet();
        float cx = getWidth() / 2f;
        float cy = bottom / 2f;
        float radius = Math.min(getWidth(), bottom) / 2f - 4 * density;
        if (set != null && radius > 0) {
            float total = 0;
            for (Entry e : set.getYVals()) {
                total += Math.abs(e.getVal());
            }
            RectF box = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            paint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.CENTER);
            float angle = 270;
            List<Entry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float sweep = total == 0 ? 0 : 360f * Math.abs(e.getVal()) / total;
                paint.setColor(set.getColor(i));
                canvas.drawArc(box, angle, sweep, true, paint);
                if (set.isDrawValuesEnabled()) {
                    double mid = Math.toRadians(angle + sweep / 2);
                    String text = set.getValueFormatter().getFormattedValue(e.getVal(), e, 0, mViewPortHandler);
                    canvas.drawText(text, cx + (float) Math.cos(mid) * radius * 0.75f,
                            cy + (float) Math.sin(mid) * radius * 0.75f, textPaint);
                }
                angle += sweep;
            }
            // Only the white hole at half the radius is drawn, while MPAndroidChart also draws a
            // translucent ring just outside the hole by default.
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * 0.5f, paint);
        }
        float baseline = cy - (centerTextPaint.descent() + centerTextPaint.ascent()) / 2f;
        canvas.drawText(centerText, cx, baseline, centerTextPaint);
    }

    @Override
    protected void drawLegend(Canvas canvas, PieData data) {
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < data.getXVals().size(); i++) {
            colors.add(data.getDataSet().getColor(i));
        }
        drawLegendRow(canvas, data.getXVals(), colors);
    }
}
