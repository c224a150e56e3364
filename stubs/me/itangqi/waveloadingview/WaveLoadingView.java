// Stand-in for WaveLoadingView: library not available here; draws the level as a static sine-topped fill.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Never animates and ignores the XML wave attributes, unlike WaveLoadingView, which keeps its
 * waves moving and reads its shape, colors and text from them.
 */
public class WaveLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int progressValue;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLUE);
    }

    public void setWaveColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Sets the fill level in percent (0..100). */
    public void setProgressValue(int progress) {
        progressValue = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float level = h - h * progressValue / 100f;
        float amplitude = h / 30f;
        path.reset();
        path.moveTo(0, h);
        for (int x = 0; x < w; x += 4) {
            path.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / w));
        }
        path.lineTo(w, level);
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
