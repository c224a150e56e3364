/*
 * A non-cancelable dialog without a title bar that shows custom_dialog; the title feature is
 * requested before setContentView because Android rejects requestWindowFeature once content is
 * set.
 */
package com.meldavel.quickbatterycharge2021.helper;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import com.meldavel.quickbatterycharge2021.R;

public final class WaitDialog extends Dialog
{
    /**
     * Constructor.
     *
     * @param context Activity context
     */
    public WaitDialog(Activity context)
    {
        super(context);
    }

    @Override
    protected final void onCreate(Bundle save)
    {
        super.onCreate(save);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        setCancelable(false);
    }
}
