/*
 * After an empty background pass, writes a pluralised issue count into the given TextView on the
 * main thread.
 */
package com.meldavel.quickbatterycharge2021.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.meldavel.quickbatterycharge2021.R;

/**
 * Writes the number of battery-draining apps into the given text.
 */
public final class PowerIssueFixTask extends AsyncTask
{
    private Context context;
    private TextView textView;
    private int totalIssues;

    public PowerIssueFixTask(Context context, TextView textView, int totalIssues)
    {
        this.context = context;
        this.textView = textView;
        this.totalIssues = totalIssues;
    }

    @Override
    public final Object doInBackground(Object[] params)
    {
        return null;
    }

    @Override
    public final void onPostExecute(Object result)
    {
        // getQuantityString picks the plural form from totalIssues and also uses it as the format
        // argument. For example, 1 gives the singular form and 3 gives the plural form with "3".
        textView.setText(context.getResources().getQuantityString(R.plurals.power_issue_count, totalIssues, totalIssues));
    }
}
