package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in replacement for the chart library: a y axis, its range settings and its limit lines.
 */
public class YAxis extends AxisBase {

    private List<LimitLine> limitLines = new ArrayList<>();
    private boolean drawLimitLinesBehindData;
    private float axisMaxValue = Float.NaN;
    private float axisMinValue = Float.NaN;
    private boolean startAtZero = true;

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        this.drawLimitLinesBehindData = enabled;
    }

    public boolean isDrawLimitLinesBehindDataEnabled() {
        return drawLimitLinesBehindData;
    }

    public void setAxisMaxValue(float max) {
        this.axisMaxValue = max;
    }

    /**
     * Back to a maximum taken from the data.
     */
    public void resetAxisMaxValue() {
        this.axisMaxValue = Float.NaN;
    }

    /**
     * The maximum set, NaN when the data gives it.
     */
    public float getAxisMaxValue() {
        return axisMaxValue;
    }

    public void setAxisMinValue(float min) {
        this.axisMinValue = min;
    }

    /**
     * The minimum set, NaN when the data gives it.
     */
    public float getAxisMinValue() {
        return axisMinValue;
    }

    /**
     * While on, the axis starts at 0 whatever minimum is set.
     */
    public void setStartAtZero(boolean enabled) {
        this.startAtZero = enabled;
    }

    public boolean isStartAtZeroEnabled() {
        return startAtZero;
    }
}
