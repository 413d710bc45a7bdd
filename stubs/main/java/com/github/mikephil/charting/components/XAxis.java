package com.github.mikephil.charting.components;

/**
 * Stand-in replacement for the chart library: the x axis, with its labels under the chart.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private int spaceBetweenLabels = 4;

    public void setPosition(XAxisPosition position) {
    }

    /**
     * Free room between two drawn labels, in characters; labels that would crowd are skipped.
     */
    public void setSpaceBetweenLabels(int characters) {
        this.spaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
