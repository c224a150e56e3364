/*
 * Shows the screen that follows a junk clean. A progress ring fills over three seconds, then the
 * rocket icon is swapped for a tick that plays its own animation. When the tick animation ends, an
 * interstitial ad starts loading. Once that ad fails to load or is dismissed, showResult hides the
 * scanning layout, fades in the result panel and stores the current time under "CleanTime". The
 * boost, clean and cool shortcut cards stay visible only when DeviceUtils.isUpdateDue allows them.
 * Tapping any clickable view logs an analytics event, and each shortcut then opens its screen and
 * closes this one.
 */
package com.meldavel.quickbatterycharge2021.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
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
import com.meldavel.quickbatterycharge2021.view.HoloCircularProgressBar;

/**
 * The fields are filled in onCreate and read later by animation and ad callbacks, so those
 * callbacks rely on onCreate having finished assigning them.
 */
public class CleanResultActivity extends AppCompatActivity implements
        View.OnClickListener {
    Animation doneAnimation;
    RelativeLayout rlScanning;
    FrameLayout fmResult;
    ImageView ivRocket;
    ImageView ivDone;
    private FirebaseAnalytics mFirebaseAnalytics;
    TextView tvOptimize;
    InterstitialAd interstitialAd;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.initLocale(this);
        setTheme(AppPreferences.getInstance(this).isDarkTheme() ? R.style.AppTheme_Dark : R.style.AppTheme);
        setContentView(R.layout.activity_clean_result);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, a theme reference is followed to its final color in
        // typedValue.data, and that color is used for both the status bar and the navigation bar.
        getTheme().resolveAttribute(R.attr.myBgColor, typedValue, true);
        getWindow().setStatusBarColor(typedValue.data);
        getWindow().setNavigationBarColor(typedValue.data);
        this.rlScanning = findViewById(R.id.rlScanning);
        this.fmResult = findViewById(R.id.fmResult);
        this.tvOptimize = findViewById(R.id.tvOptimize);
        TextView tv_optimized_info = findViewById(R.id.tv_optimized_info);
        LinearLayout rlboost = findViewById(R.id.rlBoost);
        LinearLayout rlclean = findViewById(R.id.rlClean);
        LinearLayout rlcool = findViewById(R.id.rlCool);
        // The dark theme takes the dark variants of the scanning background and all three shortcut
        // card backgrounds; any other theme takes the light variants.
        if (AppPreferences.getInstance(this).isDarkTheme()) {
            this.rlScanning.setBackground(getResources().getDrawable(R.drawable.phone_boost_bg));
            rlboost.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
            rlclean.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
            rlcool.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
        } else {
            this.rlScanning.setBackground(getResources().getDrawable(R.drawable.phone_boost_bg_light));
            rlboost.setBackground(getResources().getDrawable(R.drawable.shadow_background));
            rlclean.setBackground(getResources().getDrawable(R.drawable.shadow_background));
            rlcool.setBackground(getResources().getDrawable(R.drawable.shadow_background));
        }

        AnimationUtils.loadAnimation(this, R.anim.delay_anim);
        this.ivRocket = findViewById(R.id.clean_done_iv_rocket);
        ((RippleBackground) findViewById(R.id.charge_boost_ripple_background)).startRippleAnimation();
        final HoloCircularProgressBar ivDoneHoloCirular = findViewById(R.id.ivDoneHoloCirular);
        // The animator drives the ring's "progress" property between 0 and 1 over 3000 ms, and the
        // update listener also copies each animated value into setProgress.
        final ValueAnimator animator = ObjectAnimator.ofFloat(ivDoneHoloCirular,
                "progress", 0.0f, 1.0f);
        animator.setDuration(3000);
        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            // ivDone and doneAnimation are only assigned further down in onCreate, so this
            // callback depends on them being set before the ring animation ends.
            public void onAnimationEnd(Animator animation) {
                // The ring is set full in the end callback, independent of the last update value
                // that was delivered.
                ivDoneHoloCirular.setProgress(1.0f);
                ivRocket.setVisibility(View.INVISIBLE);
                ivDone.setVisibility(View.VISIBLE);
                tvOptimize.setText(getString(R.string.done));
                ivDone.startAnimation(doneAnimation);
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.reverse();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                ivDoneHoloCirular.setProgress((Float) animation.getAnimatedValue());
            }
        });
        ivDoneHoloCirular.setMarkerProgress(1.0f);
        animator.start();
        ivDoneHoloCirular.setMarkerProgress(1.0f);
        // ivDone and doneAnimation are assigned after the animator has started, which works only
        // because the end callback fires 3000 ms later, after onCreate has returned.
        this.ivDone = findViewById(R.id.clean_done_iv_tick);
        this.doneAnimation = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
        // The ad flow is started from the end of the tick animation, so the result panel never
        // appears before the tick has played.
        this.doneAnimation.setAnimationListener(new AnimationEndAdListener());
        // When "TotalJunk" was never stored, it reads as 0 bytes, and DeviceUtils.formatBytes
        // formats that into the cleaned string.
        tv_optimized_info.setText(String.format(getString(R.string.cleaned), DeviceUtils.formatBytes(AppPreferences.getInstance(this).preferences.getLong("TotalJunk", 0L))));
        // Each card is hidden unless isUpdateDue returns true for that card's own key (6 for
        // boost, 7 for cool, 3 for clean), and the checks are independent, so any combination of
        // cards can remain.
        if (!DeviceUtils.isUpdateDue(this, 6)) {
            findViewById(R.id.rlBoost).setVisibility(View.GONE);
        }

        if (!DeviceUtils.isUpdateDue(this, 7)) {
            findViewById(R.id.rlCool).setVisibility(View.GONE);
        }
        if (!DeviceUtils.isUpdateDue(this, 3)) {
            findViewById(R.id.rlClean).setVisibility(View.GONE);
        }
        final RelativeLayout native_banner_container = findViewById(R.id.native_banner_container);
        // The native banner goes into its own container, apart from the interstitial handled after
        // the tick animation.
        AdHelper.loadNativeBannerAd(this,native_banner_container,getResources().getString(R.string.fb_native_banner_id));
    }
    /**
     * Back closes the screen straight away, skipping the ad and the result panel.
     */
    public void onBackPressed() {
        finish();
    }

    /**
     * This is an inner class rather than a static one, so it can set the activity's interstitialAd
     * field and call showResult.
     */
    final class AnimationEndAdListener implements Animation.AnimationListener {
        AnimationEndAdListener() {
        }

        public final void onAnimationStart(Animation animation) {
        }

        public final void onAnimationEnd(Animation animation) {
            String interstitialId = CleanResultActivity.this.getResources().getString(R.string.fb_intertitial_id);
            // Loading dialog shown while the interstitial is being fetched
            final WaitDialog waitDialog = new WaitDialog(CleanResultActivity.this);
            // The wait dialog is shown only when a network is available, and each listener path
            // checks isShowing before it dismisses the dialog.
            if (AdHelper.isNetworkAvailable(CleanResultActivity.this)) {
                waitDialog.show();
            }
            // Each run stores the new ad in the field, so onDestroy releases the most recent one.
            interstitialAd = new InterstitialAd(CleanResultActivity.this, interstitialId);
            interstitialAd.loadAd();
            interstitialAd.setAdListener(new InterstitialAdListener() {
                // On a load failure the user goes straight to the result panel, which keeps the
                // screen from stalling on the scanning view.
                public void onError(Ad ad, AdError adError) {
                    Log.e("AAAA_FB_Interstitial", "FB Interstitial failed to load : " + adError.getErrorMessage());
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    showResult();
                }

                // The result is not shown here; it waits until onInterstitialDismissed after the
                // user closes the ad.
                public void onAdLoaded(Ad ad) {
                    interstitialAd.show();
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                }

                public void onAdClicked(Ad ad) {
                }

                public void onInterstitialDisplayed(Ad ad) {
                }

                public void onInterstitialDismissed(Ad ad) {
                    showResult();
                }

                public void onLoggingImpression(Ad ad) {
                }
            });
        }

        public final void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Called from two ad paths: a load error or the dismissal of a shown ad.
     */
    public final void showResult() {
        // The zoom animation is started just before the view is set to GONE.
        this.rlScanning.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        this.rlScanning.setVisibility(View.GONE);
        // Setting alpha to 0 before the view becomes visible lets the fade animate from fully
        // transparent to opaque, while downtoup plays at the same time.
        this.fmResult.setAlpha(0.0f);
        this.fmResult.setVisibility(View.VISIBLE);
        this.fmResult.animate().alpha(1.0f).start();
        this.fmResult.startAnimation(AnimationUtils.loadAnimation(this, R.anim.downtoup));
        AppPreferences preferences = AppPreferences.getInstance(this);
        // commit writes synchronously and stores the moment the result was shown as "CleanTime".
        preferences.editor.putLong("CleanTime", System.currentTimeMillis());
        preferences.editor.commit();
    }

    public void onDestroy() {
        super.onDestroy();
        // The interstitial is released, so it can no longer show or call back into this screen.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    public void onClick(View v) {
        // The event is logged for every clicked view, including ids the switch does not match,
        // with the view id as a string and the app name.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(v.getId()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        Intent intent;
        switch (v.getId()) {
            // Back finishes the screen without starting another one.
            case R.id.lr_back:
                finish();
                return;
            case R.id.rlBoost:
                intent = new Intent(this, BoostActivity.class);
                break;
            case R.id.rlClean:
                intent = new Intent(this, CleanActivity.class);
                break;
            case R.id.rlCool:
                intent = new Intent(this, CoolActivity.class);
                break;
            default:
                return;
        }
        // Following startActivity with finish puts the chosen screen in place of this one, so back
        // from there does not come back here.
        startActivity(intent);
        finish();
    }
}
