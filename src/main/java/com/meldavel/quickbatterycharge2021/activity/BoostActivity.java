/*
 * Runs a memory boost screen. onCreate records used memory, starts AppKillTask and a three-second
 * circular progress animation, and shows the freed amount when the task finishes. When the
 * progress animation ends, the tick plays doneAnimation, and its listener loads a Facebook
 * interstitial. The result layout appears through showResult only after that ad is dismissed or
 * fails, and showResult stores the run time under two preference keys. The bottom cards open the
 * boost, clean and cool screens and close this one, and onDestroy cancels a still-running task and
 * releases the ad.
 */
package com.meldavel.quickbatterycharge2021.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.skyfishjy.library.RippleBackground;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;
import com.meldavel.quickbatterycharge2021.helper.WaitDialog;
import com.meldavel.quickbatterycharge2021.helper.ActionTracker;
import com.meldavel.quickbatterycharge2021.task.AppKillTask;
import com.meldavel.quickbatterycharge2021.view.HoloCircularProgressBar;

public class BoostActivity extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout scanningLayout;
    FrameLayout resultLayout;
    public TextView infoText, statusText;
    ImageView rocketImage;
    public ImageView tickImage;
    public Animation doneAnimation;
    /**
     * All three values are in bytes. initialUsedMemory is measured before the kill task runs and
     * currentUsedMemory after it, and the freed amount shown is their difference.
     */
    public long initialUsedMemory, totalMemory, currentUsedMemory;
    AppKillTask memoryTask;
    InterstitialAd interstitialAd;
    private FirebaseAnalytics analytics;

    @Override
    public void onBackPressed() {
        // Back only calls finish(), which closes this screen directly.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.initLocale(this);
        // The theme must be set before setContentView so the inflated views resolve its
        // attributes. The dark flag is read again below to pick the backgrounds.
        setTheme((AppPreferences.getInstance(this).isDarkTheme()) ? R.style.AppTheme_Dark : R.style.AppTheme);
        setContentView(R.layout.activity_speed_booster);
        analytics = FirebaseAnalytics.getInstance(this);

        TypedValue typed_value = new TypedValue();
        // myBgColor is resolved from the theme just applied, with reference resolution on, and
        // then painted onto both system bars.
        getTheme().resolveAttribute(R.attr.myBgColor, typed_value, true);
        int color = typed_value.data;
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);

        scanningLayout = findViewById(R.id.rlScanning);
        resultLayout = findViewById(R.id.fmResult);
        infoText = findViewById(R.id.tv_optimized_info);
        statusText = findViewById(R.id.tvOptimize);
        LinearLayout lrBoost = findViewById(R.id.rlBoost);
        LinearLayout lrClean = findViewById(R.id.rlClean);
        LinearLayout lrCool = findViewById(R.id.rlCool);

        // The scanning area and the three shortcut cards get the dark or light drawable that
        // matches the chosen theme.
        if (AppPreferences.getInstance(this).isDarkTheme()) {
            scanningLayout.setBackground(getResources().getDrawable(R.drawable.phone_boost_bg));
            lrBoost.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
            lrClean.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
            lrCool.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
        } else {
            scanningLayout.setBackground(getResources().getDrawable(R.drawable.phone_boost_bg_light));
            lrBoost.setBackground(getResources().getDrawable(R.drawable.shadow_background));
            lrClean.setBackground(getResources().getDrawable(R.drawable.shadow_background));
            lrCool.setBackground(getResources().getDrawable(R.drawable.shadow_background));
        }

        AnimationUtils.loadAnimation(this, R.anim.delay_anim);

        rocketImage = findViewById(R.id.clean_done_iv_rocket);

        RippleBackground mRippleBackground = findViewById(R.id.charge_boost_ripple_background);
        mRippleBackground.startRippleAnimation();

        final HoloCircularProgressBar holoCircularProgressBar = findViewById(R.id.ivDoneHoloCirular);
        // Drives the bar's "progress" property from 0.0 to 1.0 over 3000 ms.
        final ObjectAnimator animation = ObjectAnimator.ofFloat(holoCircularProgressBar, "progress", 0.0f, 1.0f);
        animation.setDuration(3000);

        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                // At the end the bar is pinned to full, the rocket is replaced by the tick, and
                // doneAnimation starts. This relies on tickImage and doneAnimation, which are
                // assigned further down in onCreate, being set before the animation ends.
                holoCircularProgressBar.setProgress(1.0f);
                rocketImage.setVisibility(View.INVISIBLE);
                tickImage.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.done));
                tickImage.startAnimation(doneAnimation);
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }
        });
        animation.reverse();
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                // On each frame the animated float is copied into the bar, so the drawn ring
                // follows the animator value.
                holoCircularProgressBar.setProgress((Float) animation.getAnimatedValue());
            }
        });
        holoCircularProgressBar.setMarkerProgress(1.0f);
        animation.start();
        holoCircularProgressBar.setMarkerProgress(1.0f);
        tickImage = findViewById(R.id.clean_done_iv_tick);

        this.doneAnimation = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
        // The tick's done animation is where the interstitial flow starts, and through it the
        // result screen.
        this.doneAnimation.setAnimationListener(new InterstitialTriggerListener());

        totalMemory = DeviceUtils.readMemTotalBytes();
        // Used memory is total minus available. For example, a total of 4,000,000,000 bytes with
        // 1,500,000,000 available gives an initialUsedMemory of 2,500,000,000.
        initialUsedMemory = totalMemory - getAvailableMemory(this);

        memoryTask = new AppKillTask(this, new AppKillTask.OnFinishedListener() {
            @Override
            public final void onFinished() {
                // Used memory is measured again after the kill task. Continuing the example,
                // 1,800,000,000 available gives 2,200,000,000 used, so formatBytes receives
                // 300,000,000.
                currentUsedMemory = totalMemory - getAvailableMemory(BoostActivity.this);
                // infoText changes only when current used memory is positive; otherwise it keeps
                // the text from the layout.
                if (currentUsedMemory > 0) {
                    String optimizeInfo = getString(R.string.ram_result) + " " + DeviceUtils.formatBytes(initialUsedMemory - currentUsedMemory);
                    infoText.setText(optimizeInfo);
                }
            }
        });
        // memoryTask is kept in a field so onDestroy can cancel it while it runs.
        memoryTask.execute();

        ImageView iv = findViewById(R.id.clean_done_iv_tick);
        // This is the same view as tickImage, tinted by multiplying its pixels with colorPrimary.
        iv.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        ActionTracker.onActionDone(this, 2);

        // Each shortcut card stays only when DeviceUtils.isUpdateDue returns true for its number;
        // otherwise GONE removes it from the layout.
        if (!DeviceUtils.isUpdateDue(this, 6)) {
            findViewById(R.id.rlBoost).setVisibility(View.GONE);
        }

        if (!DeviceUtils.isUpdateDue(this, 7)) {
            findViewById(R.id.rlCool).setVisibility(View.GONE);
        }

        if (!DeviceUtils.isUpdateDue(this, 3)) {
            findViewById(R.id.rlClean).setVisibility(View.GONE);
        }

        // Fills the native banner container with the ad unit id taken from string resources.
        AdHelper.loadNativeBannerAd(this, findViewById(R.id.native_banner_container), getResources().getString(R.string.fb_native_banner_id));
    }

    /**
     * Returns available system memory in bytes from ActivityManager.MemoryInfo. If the service
     * lookup gives null, the unfilled MemoryInfo keeps availMem at its default of zero, so callers
     * count all memory as used.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        return memoryInfo.availMem;
    }

    /**
     * Each callback except onAnimationEnd is empty, so the interstitial is requested only once the
     * tick animation has finished.
     */
    final class InterstitialTriggerListener implements Animation.AnimationListener {
        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            String interstitialId = BoostActivity.this.getResources().getString(R.string.fb_intertitial_id);
            // The wait dialog appears only when AdHelper reports a network. The ad callbacks
            // dismiss it only if it is showing, so the offline path needs no extra check.
            final WaitDialog progressDialog = new WaitDialog(BoostActivity.this);
            if (AdHelper.isNetworkAvailable(BoostActivity.this)) {
                progressDialog.show();
            }

            // The ad is held in a field so that onDestroy can destroy it.
            interstitialAd = new InterstitialAd(BoostActivity.this, interstitialId);
            interstitialAd.loadAd();
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public final void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public final void onInterstitialDismissed(Ad ad) {
                    // The result view appears only after the user closes the ad.
                    showResult();
                }

                @Override
                public final void onError(Ad ad, AdError adError) {
                    Log.e("AAAA_FB_Interstitial", "FB Interstitial failed to load : " + adError.getErrorMessage());
                    // When the ad fails to load, the dialog is dropped and the result still
                    // appears, so the screen does not stay on the scanning view.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showResult();
                }

                @Override
                public final void onLoggingImpression(Ad ad) {
                }

                @Override
                public final void onAdLoaded(Ad ad) {
                    // A loaded ad is shown at once, and the result waits for
                    // onInterstitialDismissed.
                    interstitialAd.show();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public final void onAdClicked(Ad ad) {
                }
            });
        }
    }

    public final void showResult() {
        // The scanning view plays zoom_in and goes GONE. The result view is made visible at alpha
        // 0, fades to 1 and slides in with downtoup at the same time.
        scanningLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        scanningLayout.setVisibility(View.GONE);
        resultLayout.setAlpha(0.0f);
        resultLayout.setVisibility(View.VISIBLE);
        resultLayout.animate().alpha(1.0f).start();
        resultLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.downtoup));
        // Remember when the boost last ran
        AppPreferences boostPreferences = AppPreferences.getInstance(this);
        // commit writes each key synchronously. BoostTime and BoostTimeMain receive separate
        // timestamps, taken a moment apart.
        boostPreferences.editor.putLong("BoostTime", System.currentTimeMillis());
        boostPreferences.editor.commit();
        AppPreferences mainPreferences = AppPreferences.getInstance(this);
        mainPreferences.editor.putLong("BoostTimeMain", System.currentTimeMillis());
        mainPreferences.editor.commit();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Every click is logged to Firebase as SELECT_CONTENT with the view id as item id before
        // routing, and ids not in the switch are only logged.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(view.getId()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        switch (view.getId()) {
            case R.id.lr_back:
                finish();
                break;
            case R.id.rlBoost:
                // The boost card starts a new BoostActivity and finishes this one, which reruns
                // the whole boost.
                intent = new Intent(this, BoostActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.rlClean:
                intent = new Intent(this, CleanActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.rlCool:
                intent = new Intent(this, CoolActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a task that is still RUNNING is cancelled with interruption, and a pending or
        // finished one is left as is.
        if (memoryTask != null && memoryTask.getStatus() == AsyncTask.Status.RUNNING) {
            memoryTask.cancel(true);
            memoryTask = null;
        }
        // The interstitial is released, so it can no longer show or call back into this screen.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

}
