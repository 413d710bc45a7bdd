package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in replacement for the chart library: the data of a line chart.
 */
public class LineData extends ChartData<LineDataSet> {

    public LineData(List<String> xVals, LineDataSet dataSet) {
        super(xVals, dataSet);
    }

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
