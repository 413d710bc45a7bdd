package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in replacement for the chart library: the entries of one series with their colours.
 */
public abstract class DataSet<T extends Entry> {

    private List<T> yVals;
    private List<Integer> colors = new ArrayList<>();

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
        colors.add(Color.GRAY);
    }

    public List<T> getYVals() {
        return yVals;
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(int[] colors) {
        this.colors.clear();
        for (int c : colors)
            this.colors.add(c);
    }

    /**
     * Colour of slot (or series) index, repeating the colours given.
     */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }
}
