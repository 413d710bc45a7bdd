/*
 * Line chart view: x indices sit at even steps across the content area, taps pick an entry by
 * nearest x index then nearest y, and drawing runs through the base class's onDraw.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

/**
 * Stand-in replacement for the chart library: a line chart. The x labels are spread over the
 * width; each data set is one straight-segment line through its entries. A tap selects the entry
 * of the nearest x index that lies closest to the tap, and a highlight draws a vertical line.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float step() {
        return content.width() / Math.max(1, data.getXVals().size() - 1);
    }

    @Override
    protected float xPx(int xIndex) {
        return content.left + step() * xIndex;
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        int xIndex = Math.round((x - content.left) / step());
        Highlight nearest = null;
        float distance = Float.MAX_VALUE;
        for (int d = 0; d < data.getDataSets().size(); d++) {
            Entry e = getEntry(d, xIndex);
            if (e != null && Math.abs(yPx(e.getVal()) - y) < distance) {
                distance = Math.abs(yPx(e.getVal()) - y);
                nearest = new Highlight(xIndex, d, -1);
            }
        }
        return nearest;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getYVals();
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setStyle(Paint.Style.STROKE);
            for (int i = 1; i < entries.size(); i++) {
                canvas.drawLine(xPx(entries.get(i - 1).getXIndex()), yPx(entries.get(i - 1).getVal()),
                        xPx(entries.get(i).getXIndex()), yPx(entries.get(i).getVal()), paint);
            }
            paint.setStyle(Paint.Style.FILL);
            if (set.isDrawCirclesEnabled()) {
                for (Entry e : entries)
                    canvas.drawCircle(xPx(e.getXIndex()), yPx(e.getVal()), 3 * density, paint);
            }
        }
        // Only a vertical highlight line is drawn here, unlike the library, whose line charts also
        // draw a horizontal highlight line by default.
        if (highlightIndicatorEnabled && highlights != null) {
            paint.setColor(Color.DKGRAY);
            paint.setStrokeWidth(density);
            for (Highlight h : highlights)
                canvas.drawLine(xPx(h.getXIndex()), content.top, xPx(h.getXIndex()), content.bottom, paint);
        }
    }
}
