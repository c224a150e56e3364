// Stand-in for MPAndroidChart's Description: library not available here; the chart draws no description.
package com.github.mikephil.charting.components;

public class Description {
    /**
     * Ignored; MPAndroidChart hides its description text when this is false.
     */
    public void setEnabled(boolean enabled) {
    }
}
