package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in replacement for the chart library: one line of a line chart. Lines are drawn straight;
 * the cubic settings are ignored.
 */
public class LineDataSet extends DataSet<Entry> {

    private boolean drawCircles = true;
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setDrawCubic(boolean enabled) {
    }

    public void setCubicIntensity(float intensity) {
    }

    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    /**
     * Width in dp.
     */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
