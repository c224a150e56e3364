// Stand-in for MPAndroidChart's PieEntry: library not available here; the value is the slice size.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    public PieEntry(float value, Object data) {
        // The data object is dropped; MPAndroidChart keeps it on the entry.
        super(value);
    }
}
