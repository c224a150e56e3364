/*
 * Runs an animated optimize screen. onCreate starts a background task that walks candidate apps,
 * asks the system to kill each one's background processes, and passes each app to the UI thread,
 * where its icon flies out of one of four containers in turn. A rotation animation on the scan
 * icon runs separately from that task. When the rotation ends, ScanDoneListener shows the done
 * state and starts doneAnimation, and that animation's end makes AdLaunchListener request an
 * interstitial. When the interstitial is dismissed or fails, showResult swaps the scan layout for
 * the result layout and stores the optimize time. onDestroy releases the task and the ad, which
 * are held in shared fields.
 */
package com.meldavel.quickbatterycharge2021.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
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
import com.meldavel.quickbatterycharge2021.model.RunningApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DoOptimizeActivity extends AppCompatActivity implements View.OnClickListener {
    ActivityManager activityManager;
    ImageView scanIcon, doneHoloCircle;
    public ImageView doneIcon;
    public PackageManager packageManager;
    public Animation doneAnimation;
    public TextView resultText;
    public TextView scanText;
    private LinearLayout scanLayout;
    private ViewGroup resultLayout;
    private FirebaseAnalytics analytics;
    /**
     * Held so onDestroy can cancel it. scanProcesses checks isCancelled before each app, so
     * cancelling stops the loop at the next app rather than in the middle of one.
     */
    AsyncTask scanTask;
    /**
     * Assigned only in AdLaunchListener.onAnimationEnd, so it stays null until the done animation
     * ends. onDestroy checks for that null.
     */
    InterstitialAd interstitial;
    // Possible icon positions inside each of the four scan containers
    int[] slotIndexes = new int[]{Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.LEFT | Gravity.BOTTOM};
    /**
     * Each row holds three gravity combinations. Row i of slotTable gives the icon positions for
     * scanContainers[i].
     */
    private int[] rowA = new int[]{Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.RIGHT | Gravity.CENTER_VERTICAL};
    private int[] rowB = new int[]{Gravity.TOP | Gravity.RIGHT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL};
    private int[] rowC = new int[]{Gravity.BOTTOM | Gravity.RIGHT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.LEFT | Gravity.CENTER_VERTICAL};
    /**
     * Indexed as [currentContainer][randomSlot]. Its four rows match the four scanContainers, and
     * each row has three entries, which matches slotIndexes.length, the bound used for the random
     * slot.
     */
    int[][] slotTable = new int[][]{slotIndexes, rowA, rowB, rowC};
    FrameLayout[] scanContainers = new FrameLayout[4];
    /**
     * Round-robin index from 0 to 3 into scanContainers. onProgressUpdate advances it after each
     * icon, and onProgressUpdate runs on the UI thread.
     */
    int currentContainer = 0;

    /**
     * Reached only from the interstitial listener, after the ad is dismissed or fails. It hides
     * the scan layout, fades and slides the result layout in, and stores the current time under
     * two preference entries.
     */
    public final void showResult() {
        scanLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        scanLayout.setVisibility(View.GONE);
        // Alpha is set to 0 before the view becomes visible, so the fade to 1 starts from
        // transparent and the layout does not flash at full opacity first.
        resultLayout.setAlpha(0);
        resultLayout.setVisibility(View.VISIBLE);
        resultLayout.animate().alpha(1.f).start();
        resultLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.downtoup));
        AppPreferences.getInstance(this).setOptimizeTime(System.currentTimeMillis());
        AppPreferences preferences = AppPreferences.getInstance(this);
        // This second timestamp comes from a separate System.currentTimeMillis call, so it can
        // differ from the value stored by setOptimizeTime by a few milliseconds.
        preferences.editor.putLong("OptimizeTimeMain", System.currentTimeMillis());
        preferences.editor.commit();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen at any stage, including during the scan. onDestroy then cancels the
        // scan task.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Every click is logged as a select_content event with the view id and the app name before
        // the switch, including clicks on ids the switch does not handle. Each shortcut row starts
        // its activity and finishes this one, so this screen does not stay on the back stack.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(v.getId()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
        analytics.logEvent("select_content", bundle);
        switch (v.getId()) {
            case R.id.lr_back:
                finish();
                break;
            case R.id.rlCool:
                startActivity(new Intent(this, CoolActivity.class));
                finish();
                break;
            case R.id.rlBoost:
                startActivity(new Intent(this, BoostActivity.class));
                finish();
                break;
            case R.id.rlClean:
                startActivity(new Intent(this, CleanActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale and theme are applied before setContentView so the inflated layout uses them.
        DeviceUtils.initLocale(this);
        setTheme(AppPreferences.getInstance(this).isDarkTheme() ? R.style.AppTheme_Dark : R.style.AppTheme);
        setContentView(R.layout.activity_do_optimize);
        analytics = FirebaseAnalytics.getInstance(this);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        // With resolveRefs set to true, typedValue.data holds the final color value, and that
        // value colours both the status bar and the navigation bar.
        theme.resolveAttribute(R.attr.myBgColor, typedValue, true);
        @ColorInt int color = typedValue.data;
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);
        FrameLayout frm_back = findViewById(R.id.frame);
        LinearLayout rlBoost = findViewById(R.id.rlBoost);
        LinearLayout rlClean = findViewById(R.id.rlClean);
        LinearLayout rlCool = findViewById(R.id.rlCool);

        if (AppPreferences.getInstance(this).isDarkTheme()) {
            frm_back.setBackground(getResources().getDrawable(R.drawable.phone_boost_bg));
            rlBoost.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
            rlClean.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
            rlCool.setBackground(getResources().getDrawable(R.drawable.shadow_background_dark));
        } else {
            frm_back.setBackground(getResources().getDrawable(R.drawable.phone_boost_bg_light));
            rlBoost.setBackground(getResources().getDrawable(R.drawable.shadow_background));
            rlClean.setBackground(getResources().getDrawable(R.drawable.shadow_background));
            rlCool.setBackground(getResources().getDrawable(R.drawable.shadow_background));
        }
        scanLayout = findViewById(R.id.lrScan);
        resultLayout = findViewById(R.id.fmResult);
        scanContainers[0] = findViewById(R.id.fm_scan_container_1);
        scanContainers[1] = findViewById(R.id.fm_scan_container_2);
        scanContainers[2] = findViewById(R.id.fm_scan_container_3);
        scanContainers[3] = findViewById(R.id.fm_scan_container_4);
        resultText = findViewById(R.id.clean_up_done_tv_result);
        scanText = findViewById(R.id.tvScan);
        doneIcon = findViewById(R.id.clean_done_iv_done);
        doneHoloCircle = findViewById(R.id.ivDoneHoloCirular);
        scanIcon = findViewById(R.id.ivScan);
        scanText.setVisibility(View.VISIBLE);
        // The scan starts at once and runs alongside the animations. Nothing waits for it to
        // finish, because the move to the done state is driven by the end of the scan icon's
        // rotation.
        scanTask = new ProcessScanTask().execute();
        int size = (int) getResources().getDimension(R.dimen.icon_size);
        FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.height = size;
        itemParams.width = size;
        itemParams.gravity = Gravity.CENTER;
        // The end of this rotation, through ScanDoneListener attached later in this same method,
        // is what ends the scan phase. The animation's duration, not the scan, therefore sets how
        // long the scan phase lasts.
        Animation scanRotation = AnimationUtils.loadAnimation(this, R.anim.rote_charge_anim);
        scanIcon.startAnimation(scanRotation);
        scanRotation.start();

        Animation circleRotation = AnimationUtils.loadAnimation(this, R.anim.rote_charge_anim_out);
        doneHoloCircle.startAnimation(circleRotation);
        circleRotation.start();

        RippleBackground rippleBackground = findViewById(R.id.charge_boost_ripple_background);
        rippleBackground.startRippleAnimation();

        // The holo circle pops in by scaling on both axes from 0 to 1.2 and back to 1 over 400 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        List<Animator> animatorList = new ArrayList<Animator>();
        animatorList.add(ObjectAnimator.ofFloat(doneHoloCircle, "ScaleX", 0f, 1.2f, 1f));
        animatorList.add(ObjectAnimator.ofFloat(doneHoloCircle, "ScaleY", 0f, 1.2f, 1f));
        animatorSet.playTogether(animatorList);
        animatorSet.start();

        resultText.setVisibility(View.VISIBLE);
        // ScanDoneListener starts this one Animation on both doneIcon and resultText. The
        // AdLaunchListener attached to it below makes its end trigger the ad request.
        doneAnimation = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
        scanRotation.setAnimationListener(new ScanDoneListener());
        doneAnimation.setAnimationListener(new AdLaunchListener());
        // MULTIPLY blends colorPrimary with each image's own colours, which tints the done icon,
        // the circle and the scan icon alike.
        doneIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        doneHoloCircle.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        scanIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        // Each shortcut row is hidden unless DeviceUtils.isUpdateDue returns true for its number:
        // 6 for boost, 7 for cool and 3 for clean.
        if (!DeviceUtils.isUpdateDue(this, 6)) {
            findViewById(R.id.rlBoost).setVisibility(View.GONE);
        }
        if (!DeviceUtils.isUpdateDue(this, 7)) {
            findViewById(R.id.rlCool).setVisibility(View.GONE);
        }
        if (!DeviceUtils.isUpdateDue(this, 3)) {
            findViewById(R.id.rlClean).setVisibility(View.GONE);
        }

        AdHelper.loadNativeBannerAd(DoOptimizeActivity.this,
                findViewById(R.id.native_banner_container),
                getResources().getString(R.string.fb_native_banner_id));


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving stops the scan, and releases the interstitial so it can no longer call
        // showResult.
        scanTask.cancel(true);
        if (interstitial != null) {
            interstitial.destroy();
        }
    }

    /**
     * doInBackground runs scanProcesses on a worker thread. Each publishProgress hands one
     * RunningApp to onProgressUpdate on the UI thread.
     */
    final class ProcessScanTask extends AsyncTask {
        int count;

        /**
         * Sets the activity's packageManager and activityManager fields. The constructor runs in
         * onCreate before execute, so these fields are set before the worker thread starts reading
         * them.
         */
        private ProcessScanTask() {
            count = 0;
            packageManager = getPackageManager();
            activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        }


        /**
         * Chooses candidates by API level: up to 21 from running processes, 22 to 25 from running
         * services, and 26 and above from installed packages that declare services. Every branch
         * skips names containing this app's package name, non-user apps, and packages for which
         * DeviceUtils.containsItem returns true, and stops at the next app once the task is cancelled.
         */
        private Void scanProcesses() {
            // This local shadows the field and is used only to list processes and services. The
            // kills go through the outer activity's field.
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> pids = activityManager.getRunningAppProcesses();
            // LOLLIPOP is API 21.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                for (ActivityManager.RunningAppProcessInfo info : pids) {
                    try {
                        if (packageManager == null || isCancelled()) {
                            break;
                        }
                        // The process name is used as a package name. A process name that is not a
                        // package name makes this lookup throw NameNotFoundException, which the
                        // catch below handles, so that process is skipped.
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(info.processName, 0);

                        if (!info.processName.contains(getPackageName()) && DeviceUtils.isUserApp(applicationInfo) && !DeviceUtils.containsItem(DoOptimizeActivity.this, info.processName)) {
                            RunningApp app = new RunningApp(DoOptimizeActivity.this, applicationInfo);
                            DoOptimizeActivity.this.activityManager.killBackgroundProcesses(app.info.packageName);

                            // onProgressUpdate reads this one-element array at index 0.
                            publishProgress(new RunningApp[]{app});
                            try {
                                // A 150 ms pause after each killed app spaces out the icon
                                // animations; ten matching apps take at least 1.5 s. An interrupt
                                // from cancel(true) lands in this catch, and the next isCancelled
                                // check then breaks the loop.
                                Thread.sleep(150);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Integer.MAX_VALUE puts no cap on how many services are returned. Each entry is
                // one running service, not one app.
                List<ActivityManager.RunningServiceInfo> running = activityManager.getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo serviceInfo : running) {
                    try {
                        if (packageManager == null || isCancelled()) {
                            break;
                        }
                        // Only packageName is read from the result. A missing package throws, and
                        // the outer catch skips that entry.
                        PackageInfo packageInfo = packageManager.getPackageInfo(serviceInfo.service.getPackageName(), PackageManager.GET_ACTIVITIES);
                        if (packageInfo != null) {
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageInfo.packageName, 0);

                            if (!packageInfo.packageName.contains(getPackageName()) && DeviceUtils.isUserApp(applicationInfo) && !DeviceUtils.containsItem(DoOptimizeActivity.this, packageInfo.packageName)) {
                                RunningApp app = new RunningApp(DoOptimizeActivity.this, applicationInfo);
                                DoOptimizeActivity.this.activityManager.killBackgroundProcesses(app.info.packageName);
                                getPackageManager().getApplicationIcon(app.info.packageName);
                                publishProgress(new RunningApp[]{app});
                                try {
                                    Thread.sleep(150);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // From API 26 the candidates are installed packages that declare at least one
                // service, whether or not they are running. Only NameNotFoundException is caught
                // in this branch, unlike the two branches above.
                for (PackageInfo info : getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES)) {
                    if (packageManager != null && !isCancelled()) {
                        try {
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(info.packageName, 0);
                            ServiceInfo[] services = info.services;
                            if (services != null && services.length > 0 && !info.packageName.contains(getPackageName()) && DeviceUtils.isUserApp(applicationInfo) && !DeviceUtils.containsItem(DoOptimizeActivity.this, info.packageName)) {
                                RunningApp app = new RunningApp(DoOptimizeActivity.this, applicationInfo);
                                DoOptimizeActivity.this.activityManager.killBackgroundProcesses(app.info.packageName);
                                publishProgress(new RunningApp[]{app});
                                try {
                                    Thread.sleep(150);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }

            }
            // The result is always null, and onPostExecute adds nothing, so the end of the scan
            // makes no change to the screen.
            return null;
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            return scanProcesses();
        }

        @Override
        public final void onProgressUpdate(Object[] objects) {
            // publishProgress takes Object varargs. A RunningApp[] argument is passed as the
            // varargs array itself, so objects is that same RunningApp[] and this cast succeeds.
            RunningApp[] progress = (RunningApp[]) objects;
            RunningApp app = progress[0];
            // The label is shown before the icon lookup. If that lookup fails, the text still
            // updates but no icon is added.
            String out = getString(R.string.pc_scanning) + ": " + app.getLabel();
            scanText.setText(out);
            Drawable icon;
            try {
                icon = getPackageManager().getApplicationIcon(app.info.packageName);
                Random random = new Random();
                // The bound is (3 - 1) - 0 + 1 = 3, so randomSlot is 0, 1 or 2. For example,
                // currentContainer 2 with randomSlot 1 selects rowB[1], which is RIGHT |
                // CENTER_VERTICAL.
                int randomSlot = random.nextInt((slotIndexes.length - 1) - 0 + 1);
                int size = (int) getResources().getDimension(R.dimen.icon_size);
                FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemParams.height = size;
                itemParams.width = size;
                itemParams.gravity = slotTable[currentContainer][randomSlot];
                Animation anim;
                // Each container gets its own animation resource, anim_item_boost_1 to
                // anim_item_boost_4 for indices 0 to 3.
                if (currentContainer == 0) {
                    anim = AnimationUtils.loadAnimation(DoOptimizeActivity.this, R.anim.anim_item_boost_1);
                } else if (currentContainer == 1) {
                    anim = AnimationUtils.loadAnimation(DoOptimizeActivity.this, R.anim.anim_item_boost_2);
                } else if (currentContainer == 2) {
                    anim = AnimationUtils.loadAnimation(DoOptimizeActivity.this, R.anim.anim_item_boost_3);
                } else if (currentContainer == 3) {
                    anim = AnimationUtils.loadAnimation(DoOptimizeActivity.this, R.anim.anim_item_boost_4);
                } else {
                    anim = AnimationUtils.loadAnimation(DoOptimizeActivity.this, R.anim.anim_item_boost_0);
                }
                final ImageView imageView = new ImageView(DoOptimizeActivity.this);
                // The view is added before the index advances, so this icon goes into the current
                // container and the next icon goes into the next one. The fifth icon wraps back to
                // container 0.
                scanContainers[currentContainer].addView(imageView, itemParams);
                currentContainer++;
                if (currentContainer >= scanContainers.length) {
                    currentContainer = 0;
                }
                imageView.setImageDrawable(icon);
                imageView.startAnimation(anim);
                // The listener is attached in the same UI-thread call that starts the animation,
                // so it is in place before the animation can end.
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The icon is hidden but stays attached to its container, so each
                        // container keeps one child for every icon shown in it.
                        imageView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            super.onProgressUpdate(progress);
        }

        @Override
        public final void onPostExecute(Object aVoid) {
            // Only calls super. The scan text keeps the last label until ScanDoneListener hides
            // it.
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Attached to the scan icon's rotation. When the rotation ends, it replaces the scan visuals
     * with the done icon and the done text and starts doneAnimation on both.
     */
    final class ScanDoneListener implements Animation.AnimationListener {
        @Override
        public final void onAnimationEnd(Animation animation) {
            scanText.setVisibility(View.GONE);
            ((View) scanIcon.getParent()).setVisibility(View.GONE);
            findViewById(R.id.logo).setVisibility(View.GONE);
            doneIcon.setVisibility(View.VISIBLE);
            doneIcon.startAnimation(doneAnimation);
            resultText.setText(getResources().getString(R.string.done));
            resultText.startAnimation(doneAnimation);
        }

        public final void onAnimationRepeat(Animation animation) {
        }

        public final void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Attached to doneAnimation. When that animation ends, it requests the interstitial. The
     * result layout appears only through this listener's onInterstitialDismissed or onError
     * callbacks.
     */
    final class AdLaunchListener implements Animation.AnimationListener {
        public final void onAnimationEnd(Animation animation) {
            String adId = DoOptimizeActivity.this.getResources().getString(R.string.fb_intertitial_id);
            final WaitDialog waitDialog = new WaitDialog(DoOptimizeActivity.this);
            // The wait dialog is shown only when AdHelper.isNetworkAvailable allows it, but the ad is
            // requested either way. The isShowing checks below handle both cases.
            if (AdHelper.isNetworkAvailable(DoOptimizeActivity.this)) {
                waitDialog.show();
            }
            // Stored in the field so onDestroy can destroy it.
            interstitial = new InterstitialAd(DoOptimizeActivity.this, adId);
            interstitial.loadAd();
            interstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    showResult();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // The failure is logged, the wait dialog is closed if it is showing, and
                    // showResult still runs, so the screen moves on without an ad.
                    Log.e("AAAA_FB_Interstitial", "FB Interstitial failed to load : " + adError.getErrorMessage());
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    showResult();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The ad is shown as soon as it loads, and the wait dialog is closed
                    // afterwards. showResult waits for the dismissal callback.
                    interstitial.show();
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        }

        public final void onAnimationRepeat(Animation animation) {
        }

        public final void onAnimationStart(Animation animation) {
        }
    }

}
