// Stand-in for MPAndroidChart's Entry: library not available here; holds a value.
package com.github.mikephil.charting.data;

public class Entry {
    /**
     * Only y is kept; MPAndroidChart's Entry also has an x.
     */
    private final float y;

    Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
