/*
 * Draws a grey ring, a primary-colour arc over it and a dot on the ring, all recomputed from the
 * current view size on every draw. setProgress and setMarkerProgress store a fraction and
 * invalidate, so an animator driving either property gets one redraw per frame.
 */
package com.meldavel.quickbatterycharge2021.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meldavel.quickbatterycharge2021.R;

/**
 * A ring with a progress arc (0 to 1 from the top, clockwise) and a marker dot on the ring.
 * setProgress(float) is the "progress" property that ObjectAnimator drives.
 */
public class HoloCircularProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private float markerProgress;

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke width is 8 dp turned into pixels, e.g. 16 px at density 2, and both paints
        // share it.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(getResources().getColor(R.color.grey_500));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(getResources().getColor(R.color.colorPrimary));
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMarkerProgress(float markerProgress) {
        this.markerProgress = markerProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the full stroke width leaves room for the marker dot. Its radius equals the
        // stroke and its centre sits on the oval, so the dot reaches exactly the view edge.
        float inset = ringPaint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(oval, ringPaint);
        // A start of -90 degrees is twelve o'clock; progress 0.25 sweeps 360 × 0.25 = 90 degrees
        // clockwise, ending at three o'clock.
        canvas.drawArc(oval, -90, 360 * progress, false, progressPaint);
        // The marker uses the same zero point: markerProgress 0 gives -90 degrees, where cos is 0
        // and sin is -1, so the dot sits at the top centre.
        double markerAngle = Math.toRadians(360 * markerProgress - 90);
        canvas.drawCircle(oval.centerX() + (float) Math.cos(markerAngle) * oval.width() / 2,
                oval.centerY() + (float) Math.sin(markerAngle) * oval.height() / 2, inset, progressPaint);
    }
}
