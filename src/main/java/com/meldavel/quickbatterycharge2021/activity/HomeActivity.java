/*
 * Hosts the app's main screen: a toolbar, a bottom navigation bar and a frame that shows one
 * fragment at a time. onCreate applies the saved locale and theme before inflating the layout,
 * tints the system bars from the theme, sends launcher broadcasts for four home-screen shortcuts
 * on first launch, and shows HomeFragment. Each bottom-bar tap logs an analytics event, then swaps
 * the fragment through showFragment and retitles the toolbar. Pressing back opens an exit dialog
 * with an ad, a link image, a rating bar and buttons, and only the dialog's update button lets the
 * activity close.
 */
package com.meldavel.quickbatterycharge2021.activity;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;
import com.meldavel.quickbatterycharge2021.fragment.AppManagerFragment;
import com.meldavel.quickbatterycharge2021.fragment.ChargeHistoryFragment;
import com.meldavel.quickbatterycharge2021.fragment.HomeFragment;
import com.meldavel.quickbatterycharge2021.fragment.SettingsFragment;

import pl.droidsonroids.gif.GifImageView;

public class HomeActivity extends AppCompatActivity {
    /**
     * Kept as a field so the navigation listener can retitle it after each switch.
     */
    Toolbar toolbar;
    /**
     * Holds the fragment most recently picked from the bottom bar. The first HomeFragment shown in
     * onCreate is never stored here, so this stays null until the first tap.
     */
    Fragment currentFragment;
    SharedPreferences preferences;
    /**
     * Loaded from the "isAppInstalled" preference in onCreate. False means the shortcut broadcasts
     * have not been sent yet.
     */
    boolean appInstalled = false;
    /**
     * Created in onCreate. The navigation listener and onBackPressed both log through it, so they
     * rely on onCreate having run first.
     */
    private FirebaseAnalytics analytics;
    /**
     * Logs the tapped item id as a select-content event, then maps each of the four menu ids to a
     * fresh fragment and a toolbar title. Returning true tells the bar to show the item as
     * selected. Any other id returns false and leaves the screen unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = item -> {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(item.getItemId()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        switch (item.getItemId()) {
            case R.id.navigation_shop:
                // A new fragment instance is built every time a case runs, so a previous instance
                // of the same tab is not reused.
                currentFragment = new HomeFragment();
                showFragment(currentFragment);
                toolbar.setTitle(getString(R.string.app_name));
                return true;
            case R.id.navigation_gifts:
                currentFragment = new ChargeHistoryFragment();
                showFragment(currentFragment);
                toolbar.setTitle(getString(R.string.title_activity_charge_history));
                return true;
            case R.id.navigation_app:
                currentFragment = new AppManagerFragment();
                showFragment(currentFragment);
                toolbar.setTitle(getString(R.string.app_manager));
                return true;
            case R.id.navigation_cart:
                currentFragment = new SettingsFragment();
                showFragment(currentFragment);
                toolbar.setTitle(getString(R.string.title_activity_setting));
                return true;
        }
        return false;
    };

    /**
     * Replaces whatever is in frame_container with the given fragment. The transaction is not
     * added to the back stack, so the replaced fragment is dropped rather than kept for back
     * navigation. commit() only schedules the change, so the fragment is not attached yet when
     * this returns.
     */
    public final void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        transaction.commit();
    }

    /**
     * Replaces the default back behaviour with an exit dialog. Any exception while the dialog is
     * being built is printed and swallowed. In that case no dialog appears and back does nothing.
     */
    @Override
    public void onBackPressed() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.exit_app_layout);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            // Not cancelable, so tapping outside or pressing back again does not dismiss it. Only
            // the listeners below close it.
            dialog.setCancelable(false);
            RelativeLayout container = dialog.findViewById(R.id.native_banner_container);
            // The ad is requested into the dialog's container before the dialog is shown.
            AdHelper.loadNativeBannerAd(this, container, getResources().getString(R.string.fb_native_banner_id));
            ImageView close = dialog.findViewById(R.id.close);
            AppCompatButton update = dialog.findViewById(R.id.update);
            AppCompatButton rateApp = dialog.findViewById(R.id.rate_app);
            close.setOnClickListener(view -> dialog.dismiss()
            );
            GifImageView image = dialog.findViewById(R.id.quiz);
            image.setImageResource(R.drawable.quiz);
            // Tapping the image opens the configured url in a Custom Tab. The tab uses the dark
            // primary colour, a share menu item and an action button that reopens the same url.
            image.setOnClickListener(view ->
                    {
                        String url = getString(R.string.url);
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimaryDark));
                        builder.addDefaultShareMenuItem();
                        // This separate intent only carries the URL for the action button's
                        // PendingIntent. The tab that is shown comes from builder.
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();

                        // Get the Bitmap from Drawable
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_launcher_background);

                        // The url is placed on the intent before the PendingIntent wraps it, so
                        // the action button carries it.
                        customTabsIntent.intent.setData(Uri.parse(getString(R.string.url)));

                        // With request code 100 and FLAG_UPDATE_CURRENT, a later tap updates the
                        // matching PendingIntent in place instead of creating a second one.
                        PendingIntent actionPendingIntent = PendingIntent.getActivity(HomeActivity.this,
                                100,
                                customTabsIntent.intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        // Finally call setActionButton to set the action button
                        builder.setActionButton(bitmap, "Android", actionPendingIntent, true);

                        builder.setShowTitle(true);
                        CustomTabsIntent customTabsIntent1 = builder.build();

                        customTabsIntent1.launchUrl(HomeActivity.this, Uri.parse(url));
                    }
            );
            // Dismisses the dialog, then runs the default back handling, which finishes the
            // activity. This is the only path in the dialog that leaves the screen.
            update.setOnClickListener(view ->
                    {
                        dialog.dismiss();
                        HomeActivity.super.onBackPressed();
                    }
            );
            // Dismisses the dialog and opens the app's store page through a VIEW intent.
            rateApp.setOnClickListener(view ->
                    {
                        dialog.dismiss();
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse("https://play.google.com/store/apps/details?id=com.meldavel.quickbatterycharge2021"));
                        startActivity(intent);
                    }
            );


            RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);

            // The rating is cast to int, so a half-star value such as 4.5 counts as 4 and opens
            // the store page. A value that truncates to 0 matches no case and leaves the dialog
            // open.
            ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
                switch ((int) ratingBar1.getRating()) {
                    case 5:
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse("https://play.google.com/store/apps/details?id=com.meldavel.quickbatterycharge2021"));
                        startActivity(intent);
                        dialog.dismiss();
                        break;
                    case 4:
                        Intent intent1 = new Intent("android.intent.action.VIEW",
                                Uri.parse("https://play.google.com/store/apps/details?id=com.meldavel.quickbatterycharge2021"));
                        startActivity(intent1);
                        dialog.dismiss();
                        break;

                    // Ratings of 1 to 3 only show a thank-you toast and close the dialog, without
                    // opening the store.
                    case 3:
                    case 2:
                    case 1:
                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.thank_u_for_feedback), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        break;
                }
            });


            dialog.show();

            // The back-press event is logged after show(). If anything earlier in the try block
            // throws, no event is logged.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "back press");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Order matters. The locale and theme are applied before setContentView, because views
     * inflated earlier would not pick them up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.initLocale(this);
        setTheme(AppPreferences.getInstance(this).isDarkTheme() ? R.style.AppTheme_Dark : R.style.AppTheme);
        setContentView(R.layout.activity_home);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);
        analytics = FirebaseAnalytics.getInstance(this);
        TypedValue typedValue = new TypedValue();
        // myBgColor is resolved from whichever theme was just set, so the status and navigation
        // bars follow light or dark mode.
        this.getTheme().resolveAttribute(R.attr.myBgColor, typedValue, true);
        int color = typedValue.data;

        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is written only after all four broadcasts below, so the shortcuts are
        // requested once per install. They are requested again if app data is cleared.
        appInstalled = preferences.getBoolean("isAppInstalled", false);
        // On first launch, add home-screen shortcuts for the main screens
        if (!appInstalled) {

            // Each shortcut pairs an ACTION_MAIN intent for the target activity with a label and
            // an icon. It is sent as an INSTALL_SHORTCUT broadcast, which only launchers that
            // listen for that action act on.
            Intent shortcutIntent = new Intent(getApplicationContext(), HomeActivity.class);
            shortcutIntent.setAction(Intent.ACTION_MAIN);

            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher));
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(addIntent);

            // The same pattern repeats for CleanActivity, BoostActivity and CoolActivity, each
            // with its own label and drawable.
            Intent shortcutIntent1 = new Intent(getApplicationContext(), CleanActivity.class);
            shortcutIntent1.setAction(Intent.ACTION_MAIN);

            Intent addIntent1 = new Intent();
            addIntent1.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent1);
            addIntent1.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.junk_clean_nav));
            addIntent1.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_trash_cleaner));
            addIntent1.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(addIntent1);

            Intent shortcutIntent2 = new Intent(getApplicationContext(), BoostActivity.class);
            shortcutIntent2.setAction(Intent.ACTION_MAIN);

            Intent addIntent2 = new Intent();
            addIntent2.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent2);
            addIntent2.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.phone_boost_nav));
            addIntent2.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_phone_boost));
            addIntent2.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(addIntent2);

            Intent shortcutIntent3 = new Intent(getApplicationContext(), CoolActivity.class);
            shortcutIntent3.setAction(Intent.ACTION_MAIN);

            Intent addIntent3 = new Intent();
            addIntent3.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent3);
            addIntent3.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.phone_cool_nav));
            addIntent3.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_tempeature));
            addIntent3.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(addIntent3);

            // apply() writes in the background, so the flag may not be on disk yet if the process
            // dies right away.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isAppInstalled", true);
            editor.apply();
        }

        // The listener is attached before the first fragment is shown. HomeFragment is shown
        // directly rather than through the listener, so no analytics event is logged for it.
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);
        showFragment(new HomeFragment());
    }
}
