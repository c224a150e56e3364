/*
 * Drives a charge optimization screen through fixed stages. onCreate pops and spins the icons and
 * runs ProcessScanTask; when that finishes, it chains SettingsToggleTask, and both tasks are given
 * scanText. When the second task finishes, the scan views are hidden and a done panel animates in.
 * resultRunnable, posted two seconds later on delayHandler, swaps the done panel for the result
 * layout and saves the charge time. The cards and the settings icon route to other screens, and
 * onDestroy removes posted runnables and cancels tasks that are still running.
 */
package com.meldavel.quickbatterycharge2021.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.skyfishjy.library.RippleBackground;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;
import com.meldavel.quickbatterycharge2021.task.ProcessScanTask;
import com.meldavel.quickbatterycharge2021.task.SettingsToggleTask;

import java.util.ArrayList;

public class ChargeActivity extends AppCompatActivity implements View.OnClickListener {

    FrameLayout outCircleLayout;
    ImageView scanImage;
    ImageView rocketImage;
    RelativeLayout doneLayout;
    FrameLayout resultLayout;
    ImageView fanImage;
    TextView statusText, scanText;
    ProcessScanTask scanTask;
    SettingsToggleTask toggleTask;
    public ImageView doneImage;
    public Animation doneAnimation;
    Handler handler;
    Runnable handlerCallback;
    /**
     * delayHandler carries resultRunnable. Both are fields so that onDestroy can remove a pending
     * post.
     */
    Handler delayHandler;
    Runnable resultRunnable;
    /**
     * Set to true once resultRunnable has switched to the result layout.
     */
    Boolean finished = false;
    private FirebaseAnalytics analytics;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        DeviceUtils.initLocale(this);
        // The theme must be applied before setContentView so the inflated views resolve their
        // theme attributes.
        setTheme((AppPreferences.getInstance(this).isDarkTheme())?R.style.AppTheme_Dark:R.style.AppTheme);
        setContentView(R.layout.activity_charge_optimize);
        analytics = FirebaseAnalytics.getInstance(this);

        TypedValue typed_value = new TypedValue();
        // The background color from the current theme is resolved and used for both the status bar
        // and the navigation bar.
        getTheme().resolveAttribute(R.attr.myBgColor, typed_value, true);
        int color = typed_value.data;
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);

        LinearLayout lay = findViewById(R.id.lay);
        LinearLayout lrBoost = findViewById(R.id.rlBoost);
        LinearLayout lrClean = findViewById(R.id.rlClean);
        LinearLayout lrCool = findViewById(R.id.rlCool);

        // The main layout and the three shortcut cards take the dark or light drawable to match
        // the theme.
        if (AppPreferences.getInstance(this).isDarkTheme()) {
            lay.setBackground(getResources().getDrawable(R.drawable.phone_boost_bg));
            lrBoost.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
            lrClean.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
            lrCool.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
        } else {
            lay.setBackground(getResources().getDrawable(R.drawable.phone_boost_bg_light));
            lrBoost.setBackground(getResources().getDrawable(R.drawable.shadow_background));
            lrClean.setBackground(getResources().getDrawable(R.drawable.shadow_background));
            lrCool.setBackground(getResources().getDrawable(R.drawable.shadow_background));
        }

        rocketImage = findViewById(R.id.ivDoneHoloCirular);
        doneImage = findViewById(R.id.clean_done_iv_done);
        scanText = findViewById(R.id.tvScan);
        resultLayout = findViewById(R.id.fmResult);
        doneLayout = findViewById(R.id.rlDone);
        scanImage = findViewById(R.id.ivScan);
        outCircleLayout = findViewById(R.id.imgOutCircle);
        statusText = findViewById(R.id.tvOptimize);
        fanImage = findViewById(R.id.ic_fan_white);

        // All three icons are tinted by multiplying with colorPrimary.
        doneImage.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        rocketImage.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        scanImage.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        RippleBackground mRippleBackground = findViewById(R.id.charge_boost_ripple_background);
        mRippleBackground.startRippleAnimation();


        // Pop-in for the rocket icon: the set's 400 ms duration applies to both children, so X and
        // Y scale together from 0 to 1.2 and back to 1, easing in and out.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        ArrayList<Animator> animatorList = new ArrayList<Animator>();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rocketImage,
                "ScaleX", 0f, 1.2f, 1f);
        animatorList.add(scaleX);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rocketImage,
                "ScaleY", 0f, 1.2f, 1f);
        animatorList.add(scaleY);

        animatorSet.playTogether(animatorList);
        animatorSet.start();
        // scanImage spins with the looping animation while rocketImage runs the outer one. The
        // spin is cleared when the toggle task finishes.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rote_charge_anim_infi);
        scanImage.startAnimation(animation);
        Animation animationLoop = AnimationUtils.loadAnimation(this, R.anim.rote_charge_anim_out);
        rocketImage.startAnimation(animationLoop);
        // Both handlers are created in onCreate on the main thread, so the runnables they post run
        // on the UI thread.
        handler = new Handler();
        delayHandler = new Handler();

        resultRunnable = new Runnable() {
            @Override
            public final void run() {
                // Runs 2000 ms after the done panel appears. The panel zooms and goes GONE, the
                // result slides up, finished is set, and the current time is stored as the charge
                // time.
                doneLayout.startAnimation(AnimationUtils.loadAnimation(ChargeActivity.this, R.anim.zoom_in));
                doneLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                resultLayout.startAnimation(AnimationUtils.loadAnimation(ChargeActivity.this, R.anim.downtoup));

                finished = true;

                AppPreferences.getInstance(ChargeActivity.this).setChargeTime(System.currentTimeMillis());

                ChargeActivity.this.handler.postDelayed(handlerCallback, 2000);
            }
        };
        // The result and done panels start hidden, so only the scan views show until both tasks
        // end.
        resultLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);

        // SettingsToggleTask is created and started only when the scan finishes, so the two never
        // overlap. toggleTask stays null until then, which the null check in onDestroy covers.
        scanTask = new ProcessScanTask(ChargeActivity.this, scanText, new ProcessScanTask.OnFinishedListener() {
            @Override
            public final void onFinished() {
                toggleTask = new SettingsToggleTask(ChargeActivity.this, scanText, new SettingsToggleTask.OnFinishedListener() {
                    @Override
                    public void onFinished() {
                        // Final switch: the spin is stopped and the scan, logo and fan views are
                        // hidden before the done panel and tick appear. The rocket image then
                        // changes, the panel zooms out, and resultRunnable is queued for two
                        // seconds later.
                        scanImage.clearAnimation();
                        statusText.setText(getString(R.string.done));
                        scanImage.setVisibility(View.GONE);
                        findViewById(R.id.logo).setVisibility(View.GONE);
                        scanText.setVisibility(View.GONE);
                        doneLayout.setVisibility(View.VISIBLE);
                        fanImage.setVisibility(View.GONE);
                        doneImage.setVisibility(View.VISIBLE);
                        doneAnimation = AnimationUtils.loadAnimation(ChargeActivity.this, R.anim.ic_done_anim);
                        doneImage.startAnimation(doneAnimation);
                        rocketImage.setImageResource(R.drawable.rocket_12);
                        doneLayout.startAnimation(AnimationUtils.loadAnimation(ChargeActivity.this, R.anim.zoom_out));
                        delayHandler.postDelayed(resultRunnable, 2000);
                    }
                });
                toggleTask.execute();
            }
        });
        scanTask.execute();

        // Each shortcut card is removed with GONE unless DeviceUtils.isUpdateDue returns true for
        // its number.
        if (!DeviceUtils.isUpdateDue(this, 6)) {
            findViewById(R.id.rlBoost).setVisibility(View.GONE);
        }

        if (!DeviceUtils.isUpdateDue(this, 7)) {
            findViewById(R.id.rlCool).setVisibility(View.GONE);
        }

        if (!DeviceUtils.isUpdateDue(this, 3)) {
            findViewById(R.id.rlClean).setVisibility(View.GONE);
        }

        // Loads the native banner into its container using the ad unit id from string resources.
        AdHelper.loadNativeBannerAd(this, findViewById(R.id.native_banner_container), getResources().getString(R.string.fb_native_banner_id));


    }

    @Override
    public void onClick(View view) {
        // Each click is logged as SELECT_CONTENT with the view id first. The settings icon opens
        // ChargeSettingActivity without finishing, so back returns here. The cards finish this
        // screen after starting their target.
        Intent intent;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(view.getId()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        switch (view.getId()) {
            case R.id.ivSetting:
                intent = new Intent(this, ChargeSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.lr_back:
                finish();
                break;
            case R.id.rlBoost:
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
        Log.e("onDestroy: ","Charge ACtivity");
        // Pending runnables are removed before super.onDestroy so none runs after the screen is
        // torn down. Each removal needs both its handler and its runnable to be non-null.
        if (handler != null && handlerCallback != null) {
            handler.removeCallbacks(handlerCallback);
        }
        if (delayHandler != null && resultRunnable != null) {
            delayHandler.removeCallbacks(resultRunnable);
        }
        super.onDestroy();
        // Only tasks still RUNNING are cancelled with interruption. toggleTask is null when the
        // scan never reached its finished callback.
        if (scanTask != null && scanTask.getStatus() == AsyncTask.Status.RUNNING) {
            scanTask.cancel(true);
            scanTask = null;
        }
        if (toggleTask != null && toggleTask.getStatus() == AsyncTask.Status.RUNNING) {
            toggleTask.cancel(true);
            toggleTask = null;
        }
    }
}
