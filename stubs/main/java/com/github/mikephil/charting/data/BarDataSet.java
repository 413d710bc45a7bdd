package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in replacement for the chart library: the bars of a bar chart; colour i paints stack slot i.
 */
public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setStackLabels(String[] labels) {
    }
}
