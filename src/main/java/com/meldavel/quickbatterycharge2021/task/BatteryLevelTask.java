/*
 * Animates the battery percentage into a TextView and a WaveLoadingView. The constructor colors
 * the wave for the current level and then sets the progress to 1. doInBackground rereads the level
 * and publishes every value from 0 up to it, and each one is shown on the UI thread. onPostExecute
 * applies the final color and progress, then calls the listener.
 */
package com.meldavel.quickbatterycharge2021.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;

import me.itangqi.waveloadingview.WaveLoadingView;

public final class BatteryLevelTask extends AsyncTask
{
    private Context context;
    private TextView percentText;
    private int level;
    private WaveLoadingView waveView;

    public interface OnFinishedListener
    {
        void onFinished();
    }


    private OnFinishedListener listener;


    public BatteryLevelTask(Context context, TextView percentText, WaveLoadingView waveView, OnFinishedListener listener)
    {
        this.context = context;
        this.percentText = percentText;
        this.listener = listener;
        this.waveView = waveView;
        this.updateWaveColor(DeviceUtils.getBatteryPercent(this.context));
        // Overrides the progress just set by updateWaveColor, so the wave starts near empty while
        // its color already matches the level.
        this.waveView.setProgressValue(1);
    }

    /**
     * Bands 0–5, 6–15, 16–30 and 31–100 each get a color; level 12 gives battery_bad and progress
     * 12, while a negative value or one above 100 changes neither color nor progress.
     */
    private void updateWaveColor(int level)
    {
        if (level >= 0 && level <= 5)
        {
            waveView.setWaveColor(ContextCompat.getColor(context, R.color.battery_almost_die));
            waveView.setProgressValue(level);
        } else if (5 < level && level <= 15)
        {
            waveView.setWaveColor(ContextCompat.getColor(context, R.color.battery_bad));
            waveView.setProgressValue(level);
        } else if (15 < level && level <= 30)
        {
            waveView.setWaveColor(ContextCompat.getColor(context, R.color.battery_averange));
            waveView.setProgressValue(level);
        } else if ((30 < level && level <= 60) || (60 < level && level <= 100))
        {
            waveView.setWaveColor(ContextCompat.getColor(context, R.color.colorAccent));
            waveView.setProgressValue(level);
        }
    }


    @Override
    public final Object doInBackground(Object[] params)
    {
        level = DeviceUtils.getBatteryPercent(context);

        // Publishes level + 1 values with no delay, for example 81 updates for level 80, and none
        // if the level is negative.
        for (int i = 0; i <= level; i++)
        {
            publishProgress(new Integer[]{i});
        }
        return null;
    }


    @Override
    public final void onPostExecute(Object result)
    {
        super.onPostExecute(result);

        updateWaveColor(level);

        if (listener != null)
            listener.onFinished();
    }


    @Override
    public final void onProgressUpdate(Object[] mProgress)
    {
        Integer[] p = (Integer[]) mProgress;
        super.onProgressUpdate(p);

        percentText.setText(p[0] + "%");
        waveView.setProgressValue(p[0]);
    }

}
