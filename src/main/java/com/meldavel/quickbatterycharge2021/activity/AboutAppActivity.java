/*
 * Shows the about screen. It applies the saved locale and light or dark theme, paints the system
 * bars in the theme background color and fills in the installed version name. It also wires the
 * email text to a feedback mail, logging an analytics event on each tap, and loads a native ad.
 */
package com.meldavel.quickbatterycharge2021.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;

public class AboutAppActivity extends AppCompatActivity {
    TextView emailView;
    private FirebaseAnalytics mFirebaseAnalytics;
    TextView versionView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.initLocale(this);
        // The theme is set before setContentView so the layout inflates with it, and before the
        // myBgColor lookup below, which reads this theme.
        setTheme(AppPreferences.getInstance(this).isDarkTheme() ? R.style.AppTheme_Dark : R.style.AppTheme);
        setContentView(R.layout.activity_about_app);
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.myBgColor, typedValue, true);
        // With resolveRefs true, data holds the resolved color int, which both the status bar and
        // the navigation bar then use.
        int color = typedValue.data;
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.about_info));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.emailView = findViewById(R.id.textViewEmail);
        this.versionView = findViewById(R.id.textViewVersioName);
        // Stays empty if the package lookup fails, so the version text shows blank instead of the
        // screen failing.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.versionView.setText(versionName);
        this.emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Uri.fromParts builds a mailto address from the email_feedback string, and the
                // subject is the app name followed by " Feedback".
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", getString(R.string.email_feedback), null));
                intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name) + " Feedback");
                // Without an email client nothing handles SENDTO, and the screen stays as it is.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "send email");
                bundle.putString("item_name", getResources().getString(R.string.app_name));
                // This logs Firebase's standard select_content event with item_id and item_name.
                // It happens after the mail intent has been tried.
                mFirebaseAnalytics.logEvent("select_content", bundle);
            }
        });
        // The native ad is placed into native_container using the fb_native_id string resource.
        AdHelper.loadNativeAd(this, findViewById(R.id.native_container), getResources().getString(R.string.fb_native_id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar Up arrow behaves like Back, yet the super call still runs and its result is
        // returned.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
