/*
 * Shows the settings screen, where each tappable row either flips a stored preference or opens
 * another screen. onCreateView inflates the layout, makes this fragment the click listener for
 * every row, keeps references to the switches and labels, and sets their first state from
 * AppPreferences. onClick reads the stored value, writes its opposite and sets the matching switch
 * to agree, so AppPreferences stays the source of truth and the switches only display it. onResume
 * refreshes the labels that other screens can change (do-not-disturb range, language) and picks
 * the card background for the current theme. A confirmed language change returns through
 * onActivityResult, which restarts HomeActivity, while a dark-mode change restarts it directly
 * from onClick.
 */
package com.meldavel.quickbatterycharge2021.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.activity.AboutAppActivity;
import com.meldavel.quickbatterycharge2021.activity.ChargeSettingActivity;
import com.meldavel.quickbatterycharge2021.activity.DoNotDisturbActivity;
import com.meldavel.quickbatterycharge2021.activity.HomeActivity;
import com.meldavel.quickbatterycharge2021.activity.LanguageActivity;
import com.meldavel.quickbatterycharge2021.activity.WhiteListActivity;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;

/**
 * The view fields below are assigned in onCreateView and read later by onClick and onResume, so
 * neither of those may run before the view has been created.
 */
public final class SettingsFragment extends Fragment implements View.OnClickListener {


    /**
     * Each switch mirrors one stored flag: it is set from AppPreferences in onCreateView and
     * changed again in onClick whenever that flag is flipped.
     */
    private SwitchCompat killAppSwitch;
    private SwitchCompat lowPowerSwitch;
    private SwitchCompat darkModeSwitch;
    private SwitchCompat temperatureSwitch;
    private SwitchCompat boostSwitch;
    private SwitchCompat coolDownSwitch;
    private SwitchCompat batteryFullSwitch;
    /**
     * Shows the name of the current temperature unit; its text always changes together with
     * temperatureSwitch.
     */
    private TextView temperatureDesc;
    /**
     * Receives the formatted do-not-disturb range each time onResume runs.
     */
    private TextView dndDesc;
    /**
     * Receives the display name of the stored language code each time onResume runs.
     */
    private TextView languageDesc;
    /**
     * The four card containers whose background drawable onResume chooses from the current theme.
     */
    private LinearLayout cardLayout1, cardLayout2, cardLayout3, cardLayout4;


    /**
     * Obtained in onCreateView and used by onClick to log every row tap.
     */
    private FirebaseAnalytics analytics;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * one has to stay even though it is empty.
     */
    public SettingsFragment() {

    }


    @Override
    public void onCreate(
            @Nullable
                    Bundle savedInstanceState
    ) {

        super.onCreate(savedInstanceState);


    }


    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable
            Bundle savedInstanceState
    ) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        View settingView = inflater.inflate(R.layout.activity_setting, container, false);

        // Has to be assigned before any click can arrive, because onClick logs through it without
        // a check.
        analytics = FirebaseAnalytics.getInstance(getContext());

        // Every row shares this fragment as its listener and onClick tells them apart by view id,
        // so a new row needs both a registration here and a matching case there.
        settingView.findViewById(R.id.lrFastCharge).setOnClickListener(this);
        settingView.findViewById(R.id.lrKillApp).setOnClickListener(this);
        settingView.findViewById(R.id.lrIngoreList).setOnClickListener(this);
        settingView.findViewById(R.id.lrTemperture).setOnClickListener(this);
        settingView.findViewById(R.id.lrDnd).setOnClickListener(this);
        settingView.findViewById(R.id.lrBatteryFull).setOnClickListener(this);
        settingView.findViewById(R.id.lrCoolDown).setOnClickListener(this);
        settingView.findViewById(R.id.lrLowPower).setOnClickListener(this);
        settingView.findViewById(R.id.lrDarkMode).setOnClickListener(this);
        settingView.findViewById(R.id.lrBoost).setOnClickListener(this);
        settingView.findViewById(R.id.lrLanguage).setOnClickListener(this);
        settingView.findViewById(R.id.lrPrivacyPolicy).setOnClickListener(this);
        settingView.findViewById(R.id.lrShareApp).setOnClickListener(this);
        settingView.findViewById(R.id.lrRateApp).setOnClickListener(this);
        settingView.findViewById(R.id.lrAboutApp).setOnClickListener(this);

        // These lookups must succeed in the inflated layout; onClick and onResume call methods on
        // the results, so a missing or renamed id breaks both.
        killAppSwitch = settingView.findViewById(R.id.swKillApp);
        lowPowerSwitch = settingView.findViewById(R.id.swLowPower);
        darkModeSwitch = settingView.findViewById(R.id.swDarkMode);
        batteryFullSwitch = settingView.findViewById(R.id.swBatteryFull);
        coolDownSwitch = settingView.findViewById(R.id.swCoolDown);
        boostSwitch = settingView.findViewById(R.id.swBoost);
        temperatureSwitch = settingView.findViewById(R.id.swTemp);
        temperatureDesc = settingView.findViewById(R.id.tvTempertureDes);
        dndDesc = settingView.findViewById(R.id.tvDNDDes);
        languageDesc = settingView.findViewById(R.id.tvLanguageDes);

        cardLayout1 = settingView.findViewById(R.id.lr1);
        cardLayout3 = settingView.findViewById(R.id.lr3);
        cardLayout2 = settingView.findViewById(R.id.lr2);
        cardLayout4 = settingView.findViewById(R.id.lr4);

        // The first switch states come straight from the stored flags, so the screen shows the
        // saved settings every time its view is created.
        killAppSwitch.setChecked(AppPreferences.getInstance(getActivity()).isKillAppEnabled());
        batteryFullSwitch.setChecked(AppPreferences.getInstance(getActivity()).isBatteryFullEnabled());
        lowPowerSwitch.setChecked(AppPreferences.getInstance(getActivity()).isLowPowerEnabled());
        boostSwitch.setChecked(AppPreferences.getInstance(getActivity()).isBoostEnabled());
        coolDownSwitch.setChecked(AppPreferences.getInstance(getActivity()).isCoolDownEnabled());
        darkModeSwitch.setChecked(AppPreferences.getInstance(getActivity()).isDarkTheme());


        // Temperature uses a single celsius flag: true checks the switch and shows the celsius
        // label, false unchecks it and shows the fahrenheit label.
        if (AppPreferences.getInstance(getActivity()).isCelsius()) {
            temperatureDesc.setText(getString(R.string.celsius));
            temperatureSwitch.setChecked(true);
        } else {
            temperatureDesc.setText(getString(R.string.fahrenheit));
            temperatureSwitch.setChecked(false);
        }
        // The native ad is loaded into this placeholder container using the ad id kept in string
        // resources.
        RelativeLayout nativeContainer = settingView.findViewById(R.id.native_container);
        AdHelper.loadNativeAd(getActivity(), nativeContainer, getResources().getString(R.string.fb_native_id));
        return settingView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Language was changed: restart the home screen
        if (requestCode == 230) {
            // 230 is the request code passed when LanguageActivity is started in onClick, and both
            // places must use the same value; any result other than RESULT_OK, such as a cancel,
            // leaves the screen as it is.
            if (resultCode == Activity.RESULT_OK) {
                // The host activity is finished first and a new HomeActivity is started after it,
                // so the screens are built again rather than reused.
                getActivity().finish();
                startActivity(new Intent(getActivity(), HomeActivity.class));
            }
        }
    }

    @Override
    public void onClick(
            View view
    ) {

        // Every tap, including an id with no case below, logs a SELECT_CONTENT event whose item id
        // is the numeric view id and whose item name is the app name.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(view.getId()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Each toggle case reads the stored value rather than the switch, then writes the opposite
        // and sets the switch to match; for example, kill-app stored as true becomes false and its
        // switch is unchecked.
        switch (view.getId()) {
            case R.id.lrFastCharge:
                // Without write-settings permission the tap only starts the permission request;
                // nothing here opens the charge settings screen afterwards, so it opens on a later
                // tap once permission has been granted.
                if (DeviceUtils.canWriteSettings(getActivity())) {
                    this.startActivity(new Intent(getActivity(), ChargeSettingActivity.class));
                } else {
                    DeviceUtils.requestWriteSettings(getActivity());
                }
                break;
            case R.id.lrKillApp:
                if (AppPreferences.getInstance(getActivity()).isKillAppEnabled()) {
                    killAppSwitch.setChecked(false);
                    AppPreferences.getInstance(getActivity()).setKillAppEnabled(false);
                } else {
                    killAppSwitch.setChecked(true);
                    AppPreferences.getInstance(getActivity()).setKillAppEnabled(true);
                }
                break;
            case R.id.lrIngoreList:
                this.startActivity(new Intent(getActivity(), WhiteListActivity.class));
                break;
            case R.id.lrLanguage:
                AppPreferences.getInstance(getActivity()).setFirstLanguageSelection(false);
                Intent intent1 = new Intent(getActivity(), LanguageActivity.class);
                // Started for a result with request code 230, so that onActivityResult can restart
                // HomeActivity when LanguageActivity finishes with RESULT_OK.
                startActivityForResult(intent1, 230);
                break;
            case R.id.lrTemperture:
                // Flipping the unit updates the label, the switch and the preference together;
                // with celsius stored as true, the tap shows the fahrenheit label, unchecks the
                // switch and stores false.
                if (AppPreferences.getInstance(getActivity()).isCelsius()) {
                    temperatureDesc.setText(getString(R.string.fahrenheit));
                    temperatureSwitch.setChecked(false);
                    AppPreferences.getInstance(getActivity()).setCelsius(false);
                } else {
                    temperatureDesc.setText(getString(R.string.celsius));
                    temperatureSwitch.setChecked(true);
                    AppPreferences.getInstance(getActivity()).setCelsius(true);
                }
                // The broadcast with action update_notification_enable is sent after either branch
                // and only after the preference has been written, so a receiver that reads
                // AppPreferences gets the new unit.
                Intent intent = new Intent();
                intent.setAction("update_notification_enable");
                getActivity().sendBroadcast(intent);
                break;
            case R.id.lrDnd:
                this.startActivity(new Intent(getActivity(), DoNotDisturbActivity.class));
                break;
            case R.id.lrBatteryFull:
                if (AppPreferences.getInstance(getActivity()).isBatteryFullEnabled()) {
                    AppPreferences.getInstance(getActivity()).setBatteryFullEnabled(false);
                    batteryFullSwitch.setChecked(false);
                } else {
                    AppPreferences.getInstance(getActivity()).setBatteryFullEnabled(true);
                    batteryFullSwitch.setChecked(true);
                }
                break;
            case R.id.lrLowPower:
                if (AppPreferences.getInstance(getActivity()).isLowPowerEnabled()) {
                    AppPreferences.getInstance(getActivity()).setLowPowerEnabled(false);
                    lowPowerSwitch.setChecked(false);
                } else {
                    AppPreferences.getInstance(getActivity()).setLowPowerEnabled(true);
                    lowPowerSwitch.setChecked(true);
                }
                break;
            case R.id.lrCoolDown:
                if (AppPreferences.getInstance(getActivity()).isCoolDownEnabled()) {
                    AppPreferences.getInstance(getActivity()).setCoolDownEnabled(false);
                    coolDownSwitch.setChecked(false);
                } else {
                    AppPreferences.getInstance(getActivity()).setCoolDownEnabled(true);
                    coolDownSwitch.setChecked(true);
                }
                break;
            case R.id.lrBoost:
                if (AppPreferences.getInstance(getActivity()).isBoostEnabled()) {
                    AppPreferences.getInstance(getActivity()).setBoostEnabled(false);
                    boostSwitch.setChecked(false);
                } else {
                    AppPreferences.getInstance(getActivity()).setBoostEnabled(true);
                    boostSwitch.setChecked(true);
                }
                break;
            case R.id.lrDarkMode:
                // Both branches store the flipped theme and then relaunch HomeActivity with
                // CLEAR_TOP, CLEAR_TASK and NEW_TASK, which discards the current task, including
                // the activity that hosts this fragment, and starts HomeActivity as the root of a
                // new task.
                if (AppPreferences.getInstance(getActivity()).isDarkTheme()) {
                    AppPreferences.getInstance(getActivity()).setDarkMode(false);
                    darkModeSwitch.setChecked(false);
                    Intent intent2 = new Intent(getContext(), HomeActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                } else {
                    AppPreferences.getInstance(getActivity()).setDarkMode(true);
                    darkModeSwitch.setChecked(true);
                    Intent intent2 = new Intent(getContext(), HomeActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                }
                break;
            case R.id.lrPrivacyPolicy:
                // Opens the policy address kept in string resources in whichever app handles
                // ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.link_policy))));
                break;
            case R.id.lrShareApp:

                // Any exception while building or starting the share intent is only printed, so a
                // failed share leaves the screen unchanged and shows the user nothing.
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    // The text is a newline, the localized share message, the store listing
                    // address built from this app's package name at run time, and two newlines.
                    String shareMessage = "\n" + getResources().getString(R.string.share_app_msg) + " https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\n\n";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    // Wrapping the intent in a chooser makes the system show the app picker on
                    // every share, titled with the given text.
                    startActivity(Intent.createChooser(shareIntent, "choose one"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.lrRateApp:
                try {
                    // The rating dialog reuses exit_app_layout: its title and subtitle texts are
                    // replaced below and its update button is hidden.
                    final Dialog rateDialog = new Dialog(getContext());
                    // requestWindowFeature has to come before setContentView, because the platform
                    // throws if a window feature is requested after content has been added.
                    rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    rateDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    rateDialog.setContentView(R.layout.exit_app_layout);
                    // A transparent window background lets the layout's own background decide the
                    // dialog's visible shape.
                    rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                    // Not cancelable, so back presses and taps outside are ignored; only the close
                    // icon, the rate button or a rating dismisses the dialog.
                    rateDialog.setCancelable(false);

                    RelativeLayout nativeContainer1 = rateDialog.findViewById(R.id.native_banner_container);
                    // A native banner ad is loaded into the dialog's container using the banner id
                    // kept in resources.
                    AdHelper.loadNativeBannerAd(getActivity(), nativeContainer1, getResources().getString(R.string.fb_native_banner_id));
                    TextView textTitle = rateDialog.findViewById(R.id.title);
                    TextView textVersion = rateDialog.findViewById(R.id.version);
                    ImageView closeAppRate = rateDialog.findViewById(R.id.close);
                    AppCompatButton updateApp = rateDialog.findViewById(R.id.update);
                    AppCompatButton rateApp = rateDialog.findViewById(R.id.rate_app);
                    textTitle.setText(getResources().getString(R.string.feedback_nav));
                    textVersion.setText(getResources().getString(R.string.how_would_u_rate_our_App));
                    updateApp.setVisibility(View.GONE);
                    closeAppRate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(
                                View view
                        ) {
                            rateDialog.dismiss();
                        }
                    });

                    // Dismisses the dialog first and then opens the store page through
                    // ACTION_VIEW.
                    rateApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(
                                View view
                        ) {
                            rateDialog.dismiss();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.meldavel.quickbatterycharge2021")));
                        }
                    });

                    RatingBar rateBar = rateDialog.findViewById(R.id.ratingBar);


                    rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                            // The rating is cut down to an int: 3.5 becomes 3 and only shows the
                            // thank-you toast, 4.5 becomes 4 and opens the store page, and a value
                            // below 1 matches no case, so the dialog stays open.
                            switch ((int) ratingBar.getRating()) {
                                case 1:
                                case 2:
                                case 3:
                                    Toast.makeText(getContext(), getResources().getString(R.string.thank_u_for_feedback), Toast.LENGTH_SHORT).show();
                                    rateDialog.dismiss();
                                    return;
                                case 4:
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.meldavel.quickbatterycharge2021")));
                                    rateDialog.dismiss();
                                    return;
                                case 5:
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.meldavel.quickbatterycharge2021")));
                                    rateDialog.dismiss();
                            }
                        }
                    });
                    // Shown only after every listener has been attached.
                    rateDialog.show();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
            case R.id.lrAboutApp:
                startActivity(new Intent(getActivity(), AboutAppActivity.class));
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();


        // Do-not-disturb times are stored as HHMM
        int startTime = AppPreferences.getInstance(getActivity()).getDndStart();
        // Integer division splits the HHMM value: 2230 gives 22 hours and 30 minutes and 800 gives
        // 8 and 0, which %02d formats as 22:30 and 08:00.
        int hours1 = (startTime / 100);
        int minutes1 = (startTime % 100);
        String fromTime = String.format("%02d", hours1) + ":" + String.format("%02d", minutes1);

        // The stop time uses the same encoding, and the label reads start then stop, for example
        // 22:30 - 07:00.
        int endTime = AppPreferences.getInstance(getActivity()).getDndStop();
        int hours2 = (endTime / 100);
        int minutes2 = (endTime % 100);
        String toTime = String.format("%02d", hours2) + ":" + String.format("%02d", minutes2);


        dndDesc.setText(fromTime + " - " + toTime);


        // Because this runs on every resume, a value saved while another screen was in front shows
        // here when the user returns; the stored code is mapped to a display string resource, and
        // any code not listed falls back to the english string.
        String lang = AppPreferences.getInstance(getContext()).getLanguage();
        if (lang.equals("de")) {
            languageDesc.setText(getResources().getString(R.string.deutsch));
        } else if (lang.equals("en")) {
            languageDesc.setText(getResources().getString(R.string.english));
        } else if (lang.equals("es")) {
            languageDesc.setText(getResources().getString(R.string.espa_ol));
        } else if (lang.equals("fr")) {
            languageDesc.setText(getResources().getString(R.string.fran_ais));
        } else if (lang.equals("in")) {
            languageDesc.setText(getResources().getString(R.string.indonesia));
        } else if (lang.equals("it")) {
            languageDesc.setText(getResources().getString(R.string.italiano));
        } else if (lang.equals("pt")) {
            languageDesc.setText(getResources().getString(R.string.portugu_s));
        } else if (lang.equals("ru")) {
            languageDesc.setText(getResources().getString(R.string.p));
        } else if (lang.equals("tr")) {
            languageDesc.setText(getResources().getString(R.string.t_rk_e));
        } else if (lang.equals("ar")) {
            languageDesc.setText(getResources().getString(R.string.arabic));
        } else if (lang.equals("th")) {
            languageDesc.setText(getResources().getString(R.string.th));
        } else if (lang.equals("vi")) {
            languageDesc.setText(getResources().getString(R.string.ti_ng_vi_t));
        } else if (lang.equals("ja")) {
            languageDesc.setText(getResources().getString(R.string.ja));
        } else if (lang.equals("ko")) {
            languageDesc.setText(getResources().getString(R.string.ko));
        } else if (lang.equals("ms")) {
            languageDesc.setText(getResources().getString(R.string.bahasa_melayu));
        } else if (lang.equals("hi")) {
            languageDesc.setText(getResources().getString(R.string.hindi));
        } else if (lang.equals("bn")) {
            languageDesc.setText(getResources().getString(R.string.bangla));
        } else if (lang.equals("zh")) {
            languageDesc.setText(getResources().getString(R.string.sm_china));
        } else {
            languageDesc.setText(getResources().getString(R.string.english));
        }
        // The card background is chosen again on every resume from the stored theme flag: dark
        // selects shadow_background_dark, otherwise shadow_background, and all four cards get the
        // same resource.
        int cardBackground;
        if (AppPreferences.getInstance(getContext()).isDarkTheme()) {
            cardBackground = R.drawable.shadow_background_dark;
        } else {
            cardBackground = R.drawable.shadow_background;
        }
        cardLayout1.setBackground(getResources().getDrawable(cardBackground));
        cardLayout2.setBackground(getResources().getDrawable(cardBackground));
        cardLayout3.setBackground(getResources().getDrawable(cardBackground));
        cardLayout4.setBackground(getResources().getDrawable(cardBackground));
    }
}
