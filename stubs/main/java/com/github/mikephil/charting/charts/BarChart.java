package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.Highlight;

/**
 * Stand-in replacement for the chart library: a bar chart. Each x label has a column; a bar stacks
 * its slots from the bottom in the data set's colours, and a highlighted slot is drawn darker. A
 * tap in a column that holds a bar selects the slot under it (the top slot when above the bar).
 */
public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHighlightArrow(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValuesForWholeStack(boolean enabled) {
    }

    private float columnWidth() {
        return content.width() / Math.max(1, data.getXVals().size());
    }

    @Override
    protected float xPx(int xIndex) {
        return content.left + columnWidth() * (xIndex + 0.5f);
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        int xIndex = (int) ((x - content.left) / columnWidth());
        for (int d = 0; d < data.getDataSets().size(); d++) {
            BarEntry e = (BarEntry) getEntry(d, xIndex);
            if (e == null)
                continue;
            int stackIndex = 0;
            float base = 0;
            for (int s = 0; s < e.getVals().length; s++) {
                if (e.getVals()[s] != 0)
                    stackIndex = s;
                if (y <= yPx(base) && y >= yPx(base + e.getVals()[s]) && e.getVals()[s] != 0) {
                    stackIndex = s;
                    break;
                }
                base += e.getVals()[s];
            }
            return new Highlight(xIndex, d, stackIndex);
        }
        return null;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = columnWidth() * 0.35f;
        for (int d = 0; d < data.getDataSets().size(); d++) {
            BarDataSet set = data.getDataSetByIndex(d);
            for (BarEntry e : set.getYVals()) {
                float x = xPx(e.getXIndex());
                float base = 0;
                for (int s = 0; s < e.getVals().length; s++) {
                    float top = base + e.getVals()[s];
                    paint.setColor(set.getColor(s));
                    canvas.drawRect(x - half, yPx(top), x + half, yPx(base), paint);
                    if (isHighlighted(e.getXIndex(), d, s)) {
                        paint.setColor(0x60000000);
                        canvas.drawRect(x - half, yPx(top), x + half, yPx(base), paint);
                    }
                    base = top;
                }
            }
        }
    }
}
