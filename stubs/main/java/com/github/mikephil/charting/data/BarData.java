package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in replacement for the chart library: the data of a bar chart.
 */
public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, BarDataSet dataSet) {
        super(xVals, dataSet);
    }
}
