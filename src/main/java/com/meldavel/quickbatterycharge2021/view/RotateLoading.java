/*
 * A self-driving spinner. start sets a flag and invalidates, and each draw paints a 270-degree arc
 * and schedules the next frame. stop ends the loop because the next draw returns before scheduling
 * anything.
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
 * A spinning arc shown between start() and stop(); nothing is drawn while stopped.
 */
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean started;
    private float angle;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(getResources().getColor(R.color.colorAccent));
    }

    public void start() {
        started = true;
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returning here is what stops the frame loop. angle is kept, so a restart resumes where
        // the arc left off.
        if (!started) {
            return;
        }
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, angle, 270, false, paint);
        // The arc turns 10 degrees per drawn frame, so its speed follows the frame rate: 36 frames
        // make a turn, which takes 0.6 s at 60 fps.
        angle = (angle + 10) % 360;
        postInvalidateOnAnimation();
    }
}
