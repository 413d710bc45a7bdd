package com.github.mikephil.charting.components;

/**
 * Stand-in replacement for the chart library: the legend switch of a chart. The stand-in draws no
 * legend.
 */
public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
