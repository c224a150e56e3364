// Stand-in for MPAndroidChart's Utils: library not available here; only the constant the app reads.
package com.github.mikephil.charting.utils;

public final class Utils {
    /** The smallest positive double. */
    public static final double DOUBLE_EPSILON = Double.MIN_VALUE;
}
