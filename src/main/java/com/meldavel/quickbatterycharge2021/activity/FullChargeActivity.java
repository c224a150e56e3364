/*
 * Shows a full-charge result screen that closes itself. onCreate applies the theme, reveals the
 * result layout and sets ChargeNotifyState.notified. It also schedules two Handler tasks: an
 * interstitial request at 2 s and finish at 5 s. onClick logs analytics and opens other screens,
 * and onDestroy removes the pending tasks and releases the ad.
 */
package com.meldavel.quickbatterycharge2021.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.ChargeNotifyState;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;

public class FullChargeActivity extends AppCompatActivity implements View.OnClickListener {
    FrameLayout resultLayout;
    /**
     * Both Handlers are created in onCreate with no arguments, so they post to the main thread's
     * Looper.
     */
    Handler adHandler, finishHandler;

    Runnable adRunnable;

    Runnable finishRunnable;

    /**
     * Created only when adRunnable runs, so it stays null if the screen closes before 2 s.
     */
    InterstitialAd interstitialAd;

    private FirebaseAnalytics analytics;
    Boolean chargeShown = false;

    @Override
    public void onClick(View v) {
        // Each click is logged before the switch. The settings icon opens ChargeSettingActivity
        // without finishing this screen, so the pending finish at 5 s still closes this screen.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(v.getId()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
        analytics.logEvent("select_content", bundle);
        switch (v.getId()) {
            case R.id.lr_back:
                finish();
                break;
            case R.id.rlBoost:
                startActivity(new Intent(this, BoostActivity.class));
                finish();
                break;
            case R.id.rlCool:
                startActivity(new Intent(this, CoolActivity.class));
                finish();
                break;
            case R.id.rlClean:
                startActivity(new Intent(this, CleanActivity.class));
                finish();
                break;
            case R.id.ivSetting:
                startActivity(new Intent(this, ChargeSettingActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.initLocale(this);
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(AppPreferences.getInstance(this).isDarkTheme() ? R.style.AppTheme_Dark : R.style.AppTheme);
        setContentView(R.layout.activity_charge_full);
        analytics = FirebaseAnalytics.getInstance(this);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.myBgColor, typedValue, true);
        @ColorInt int color = typedValue.data;
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);
        resultLayout = findViewById(R.id.fmResult);
        LinearLayout rlBoost = findViewById(R.id.rlBoost);
        LinearLayout rlClean = findViewById(R.id.rlClean);
        LinearLayout rlCool = findViewById(R.id.rlCool);
        if (AppPreferences.getInstance(this).isDarkTheme()) {
            rlBoost.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
            rlClean.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
            rlCool.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
        } else {
            rlBoost.setBackground(getResources().getDrawable(R.drawable.shadow_background));
            rlClean.setBackground(getResources().getDrawable(R.drawable.shadow_background));
            rlCool.setBackground(getResources().getDrawable(R.drawable.shadow_background));
        }

        // The two runnables run 2 s and 5 s after creation, unless onDestroy removes them first:
        // the first loads an interstitial and shows it once loaded, the second closes this screen.
        adRunnable = new Runnable() {
            @Override
            public void run() {
                interstitialAd = new InterstitialAd(FullChargeActivity.this, getString(R.string.fb_intertitial_id));
                interstitialAd.loadAd();
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A load failure is only logged. The finish at 5 s is not affected.
                        Log.e("AAAA_FB_Interstitial", "FB Interstitial failed to load : " + adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The ad is shown as soon as it loads. Closing the screen does not wait
                        // for the ad: finishRunnable fires 5000 ms after onCreate whether or not
                        // the ad is on screen.
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
            }
        };
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        adHandler = new Handler();
        // Both delays are counted from onCreate: the ad request comes at 2000 ms and finish at
        // 5000 ms.
        adHandler.postDelayed(adRunnable, 2000);
        finishHandler = new Handler();
        finishHandler.postDelayed(finishRunnable, 5000);
        resultLayout.setVisibility(View.VISIBLE);
        resultLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.downtoup));
        chargeShown = true;
        // Sets the shared static flag ChargeNotifyState.notified to true each time this screen is
        // created.
        ChargeNotifyState.notified = true;

        AdHelper.loadNativeBannerAd(FullChargeActivity.this,
                findViewById(R.id.native_banner_container),
                getResources().getString(R.string.fb_native_banner_id));

    }


    @Override
    public void onDestroy() {
        // Pending callbacks are removed so they cannot run after the activity is destroyed, and a
        // requested interstitial is released. The null checks skip anything that was never set.
        if (adHandler != null && adRunnable != null) {
            adHandler.removeCallbacks(adRunnable);
        }

        if (finishHandler != null && finishRunnable != null) {
            finishHandler.removeCallbacks(finishRunnable);
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // super.onDestroy is called last, after the callbacks are removed and the ad is released.
        super.onDestroy();
    }
}
