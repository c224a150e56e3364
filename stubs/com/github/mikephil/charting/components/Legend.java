// Stand-in for MPAndroidChart's Legend: library not available here; the chart draws no legend.
package com.github.mikephil.charting.components;

public class Legend {
    /**
     * Ignored; MPAndroidChart hides its legend when this is false.
     */
    public void setEnabled(boolean enabled) {
    }
}
