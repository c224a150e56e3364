/*
 * Runs a 100-step timed progress loop on a worker thread and uses fixed steps to trigger settings
 * changes on the UI thread. Step 15 turns off Wi-Fi, step 30 Bluetooth and step 60 account
 * auto-sync, each only when the matching AppPreferences flag is on. Step 70 switches screen
 * brightness to automatic, and step 85 only updates the status text. Steps 0–40 sleep 50 ms and
 * steps 41–99 sleep 30 ms, so the run takes about 41 × 50 + 59 × 30 = 3820 ms before onPostExecute
 * calls the listener.
 */
package com.meldavel.quickbatterycharge2021.task;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;

public final class SettingsToggleTask extends AsyncTask
{
    private OnFinishedListener listener;
    private Context context;
    private TextView statusText;

    public interface OnFinishedListener
    {
        void onFinished();
    }

    boolean stopped = false;

    public SettingsToggleTask(Context context, TextView _statusText, OnFinishedListener listener)
    {
        this.listener = listener;

        this.context = context;
        statusText = _statusText;
    }


    private Void runToggles()
    {
        for (int i = 0; i < 100; i++)
        {
            publishProgress(new Integer[]{i});

            try
            {
                if (i <= 40)
                    Thread.sleep(50);
                else
                    Thread.sleep(30);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }


    @Override
    public final Object doInBackground(Object[] params)
    {
        return runToggles();
    }

    @Override
    public final void onPreExecute()
    {
        super.onPreExecute();
    }


    @Override
    public final void onPostExecute(Object result)
    {
        if (listener != null)
            listener.onFinished();

    }

    @Override
    public final void onProgressUpdate(Object[] mProgress)
    {
        Integer[] p = (Integer[]) mProgress;
        super.onProgressUpdate(p);

        // Each step value is published once, so an action runs only on its exact step; the other
        // 95 steps change nothing.
        if(p[0] == 15)
        {
            statusText.setText(context.getString(R.string.wifi));
            if (AppPreferences.getInstance(context).isWifiOn())
            {
                WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null)
                    wifiManager.setWifiEnabled(false);
            }
        }
        else if(p[0] == 30)
        {
            statusText.setText(context.getString(R.string.bluetooth));
            if (AppPreferences.getInstance(context).isBluetoothOn())
            {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // getDefaultAdapter returns null on devices without Bluetooth, which skips this
                // step.
                if (bluetoothAdapter != null)
                    bluetoothAdapter.disable();
            }
        }
        else if(p[0] == 60)
        {
            statusText.setText(context.getString(R.string.auto_sync));
            if (AppPreferences.getInstance(context).isAutoSyncOn())
            {
                // Turns off the global sync switch for all accounts, not for one app.
                ContentResolver.setMasterSyncAutomatically(false);
            }
        }
        else if(p[0] == 70)
        {

            statusText.setText(context.getString(R.string.screen_brightness));
            //switch to automatic brightness mode
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            } else
            {
                if(DeviceUtils.canWriteSettings(context))
                {
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                }
            }
        }
        else if (p[0] == 85)
        {
            statusText.setText(context.getString(R.string.optimize) + " " + context.getString(R.string.cpugpuram));
        }
    }

}
