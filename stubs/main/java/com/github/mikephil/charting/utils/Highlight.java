package com.github.mikephil.charting.utils;

/**
 * Stand-in replacement for the chart library: names one highlighted value by its x index, its data
 * set and its slot in a stacked bar.
 */
public class Highlight {

    private int xIndex;
    private int dataSetIndex;
    private int stackIndex;

    public Highlight(int xIndex, int dataSetIndex, int stackIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
        this.stackIndex = stackIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public int getStackIndex() {
        return stackIndex;
    }
}
