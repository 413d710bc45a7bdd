package com.github.mikephil.charting.components;

/**
 * Stand-in replacement for the chart library: the legend switch of a chart. The stand-in draws no
 * legend, so the switch is ignored.
 */
public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
