package com.github.mikephil.charting.data;

/**
 * Stand-in replacement for the chart library: a stacked bar, one value a slot; its value is the
 * sum of the slots.
 */
public class BarEntry extends Entry {

    private float[] vals;

    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
        this.vals = vals;
    }

    private static float sum(float[] vals) {
        float sum = 0;
        for (float v : vals)
            sum += v;
        return sum;
    }

    public float[] getVals() {
        return vals;
    }
}
