/*
 * A drawable circle centred in its bounds, whose drawn radius is the fixed radius times waveScale
 * and whose opacity follows the paint alpha. The animation fields are public for the owner to set
 * up and run. This class itself only redraws when setWaveScale or setAlpha is called.
 */
package com.meldavel.quickbatterycharge2021.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

/**
 * A filled circle centred in its bounds, radius * waveScale across, drawn at the current alpha.
 * The owner animates waveScale and alpha through animatorSet.
 */
public class WaveDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    /**
     * Starts at 0, so nothing shows until a scale is set. setWaveScale is the setter a property
     * animation named waveScale would call.
     */
    public float waveScale;
    public long animationDuration = 1500;
    public Interpolator waveInterpolator;
    public Interpolator alphaInterpolator;
    public boolean animating;
    public AnimatorSet animatorSet = new AnimatorSet();
    public Animator animator;

    public WaveDrawable(int color, int radius) {
        this.radius = radius;
        paint.setColor(color);
    }

    public void setWaveScale(float waveScale) {
        this.waveScale = waveScale;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // For example, radius 100 and waveScale 0.5 give a circle of radius 50 px.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * waveScale, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
