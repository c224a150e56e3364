/*
 * Lets the user pick the app's language from a list of buttons, each paired with a flag marker.
 * onCreate applies the current locale and theme, binds 19 marker images and 19 buttons, and shows
 * the marker for the saved language. A tap logs an analytics event, passes that button's language
 * code to DeviceUtils.setLocale, sets the language-changed flag, and returns RESULT_OK. The
 * activity then finishes. Back or the toolbar up arrow close it without setting a result.
 */
package com.meldavel.quickbatterycharge2021.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldavel.quickbatterycharge2021.R;
import com.meldavel.quickbatterycharge2021.utils.AppPreferences;
import com.meldavel.quickbatterycharge2021.utils.DeviceUtils;
import com.meldavel.quickbatterycharge2021.helper.AdHelper;

public class LanguageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * One marker per language. refreshFlagSelection hides them all and shows the one matching the
     * saved language code.
     */
    ImageView germanFlag, englishFlag, spanishFlag, frenchFlag, indonesianFlag, malayFlag, italianFlag, portugueseFlag,
            russianFlag, turkishFlag, arabicFlag, thaiFlag, vietnameseFlag, japaneseFlag, koreanFlag, hindiFlag, bengaliFlag,
            chineseFlag,traditionalChineseFlag;
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.initLocale(this);
        setTheme(AppPreferences.getInstance(this).isDarkTheme() ? R.style.AppTheme_Dark : R.style.AppTheme);
        setContentView(R.layout.activity_language);
        analytics = FirebaseAnalytics.getInstance(this);
        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.myBgColor, typedValue, true);
        int color = typedValue.data;
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_activity_language));
        setSupportActionBar(toolbar);
        // Shows the toolbar up arrow, which onOptionsItemSelected treats as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        germanFlag = findViewById(R.id.imgDe);
        englishFlag = findViewById(R.id.imgEn);
        spanishFlag = findViewById(R.id.imgEs);
        frenchFlag = findViewById(R.id.imgFr);
        indonesianFlag = findViewById(R.id.imgIndo);
        malayFlag = findViewById(R.id.imgBahasaMelayu);
        italianFlag = findViewById(R.id.imgIt);
        portugueseFlag = findViewById(R.id.imgPt);
        russianFlag = findViewById(R.id.imgRu);
        turkishFlag = findViewById(R.id.imgTr);
        arabicFlag = findViewById(R.id.imgAr);
        thaiFlag = findViewById(R.id.imgTh);
        vietnameseFlag = findViewById(R.id.imgVietNam);
        japaneseFlag = findViewById(R.id.imgJa);
        koreanFlag = findViewById(R.id.imgKo);
        hindiFlag = findViewById(R.id.imgHi);
        bengaliFlag = findViewById(R.id.imgBn);
        chineseFlag = findViewById(R.id.imgSmChina);
        traditionalChineseFlag = findViewById(R.id.imgTrChina);

        // Every button routes to onClick, which tells them apart by view id. Adding a language
        // needs a button here, a case in onClick and a matching case in refreshFlagSelection.
        findViewById(R.id.btnDe).setOnClickListener(this);
        findViewById(R.id.btnEn).setOnClickListener(this);
        findViewById(R.id.btnEs).setOnClickListener(this);
        findViewById(R.id.btnFr).setOnClickListener(this);
        findViewById(R.id.btnIndo).setOnClickListener(this);
        findViewById(R.id.btnIt).setOnClickListener(this);
        findViewById(R.id.btnPt).setOnClickListener(this);
        findViewById(R.id.btnRu).setOnClickListener(this);
        findViewById(R.id.btnTr).setOnClickListener(this);
        findViewById(R.id.btnAr).setOnClickListener(this);
        findViewById(R.id.btnTh).setOnClickListener(this);
        findViewById(R.id.btnVietnam).setOnClickListener(this);
        findViewById(R.id.btnJa).setOnClickListener(this);
        findViewById(R.id.btnKo).setOnClickListener(this);
        findViewById(R.id.btnBahasaMelayu).setOnClickListener(this);
        findViewById(R.id.btnHi).setOnClickListener(this);
        findViewById(R.id.btnBn).setOnClickListener(this);
        findViewById(R.id.btnSmChina).setOnClickListener(this);
        findViewById(R.id.btnTrChina).setOnClickListener(this);

        // Runs after all markers are bound, since it dereferences each of them.
        refreshFlagSelection();
        RelativeLayout adContainer = findViewById(R.id.native_banner_container);
        AdHelper.loadNativeBannerAd(this, adContainer, getResources().getString(R.string.fb_native_banner_id));
    }

    /**
     * Logs the tapped view id, then sends the button's language code to DeviceUtils.setLocale. The
     * codes must equal the strings refreshFlagSelection switches on. For example, btnIndo sends
     * "in", which selects indonesianFlag. The result and finish happen after the switch, whichever
     * case ran.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(v.getId()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name));
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        switch (v.getId()) {
            case R.id.btnAr:
                DeviceUtils.setLocale(this, "ar");
                break;

            case R.id.btnBahasaMelayu:
                DeviceUtils.setLocale(this, "ms");
                break;

            case R.id.btnDe:
                DeviceUtils.setLocale(this, "de");
                break;

            case R.id.btnEn:
                DeviceUtils.setLocale(this, "en");
                break;

            case R.id.btnEs:
                DeviceUtils.setLocale(this, "es");
                break;
            case R.id.btnFr:
                DeviceUtils.setLocale(this, "fr");
                break;

            case R.id.btnHi:
                DeviceUtils.setLocale(this, "hi");
                break;

            case R.id.btnIndo:
                DeviceUtils.setLocale(this, "in");
                break;

            case R.id.btnIt:
                DeviceUtils.setLocale(this, "it");
                break;

            case R.id.btnJa:
                DeviceUtils.setLocale(this, "ja");
                break;

            case R.id.btnKo:
                DeviceUtils.setLocale(this, "ko");
                break;

            case R.id.btnPt:
                DeviceUtils.setLocale(this, "pt");
                break;

            case R.id.btnRu:
                DeviceUtils.setLocale(this, "ru");
                break;

            case R.id.btnTh:
                DeviceUtils.setLocale(this, "th");
                break;

            case R.id.btnTr:
                DeviceUtils.setLocale(this, "tr");
                break;

            case R.id.btnVietnam:
                DeviceUtils.setLocale(this, "vi");
                break;
            case R.id.btnBn:
                DeviceUtils.setLocale(this, "bn");
                break;
            case R.id.btnSmChina:
                DeviceUtils.setLocale(this, "zh");
                break;
            case R.id.btnTrChina:
                // This code contains a space and is matched exactly by the "zh TW" case in
                // refreshFlagSelection.
                DeviceUtils.setLocale(this, "zh TW");
                break;
        }
        // Re-reads the saved language through AppPreferences to move the marker before the screen
        // closes.
        refreshFlagSelection();
        // Sets the language-changed flag in AppPreferences before the result is returned.
        AppPreferences.getInstance(this).setLanguageChanged(true);
        // RESULT_OK lets the caller tell that a language was picked.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Hides all 19 markers, then makes exactly one visible according to
     * AppPreferences.getLanguage(). For example, a saved "ko" shows koreanFlag. A code that is not
     * listed, such as "nl", reaches default and shows englishFlag, so one marker is always
     * visible.
     */
    private void refreshFlagSelection() {
        germanFlag.setVisibility(View.GONE);
        englishFlag.setVisibility(View.GONE);
        spanishFlag.setVisibility(View.GONE);
        frenchFlag.setVisibility(View.GONE);
        indonesianFlag.setVisibility(View.GONE);
        malayFlag.setVisibility(View.GONE);
        italianFlag.setVisibility(View.GONE);
        portugueseFlag.setVisibility(View.GONE);
        russianFlag.setVisibility(View.GONE);
        turkishFlag.setVisibility(View.GONE);
        arabicFlag.setVisibility(View.GONE);
        thaiFlag.setVisibility(View.GONE);
        vietnameseFlag.setVisibility(View.GONE);
        japaneseFlag.setVisibility(View.GONE);
        koreanFlag.setVisibility(View.GONE);
        hindiFlag.setVisibility(View.GONE);
        bengaliFlag.setVisibility(View.GONE);
        chineseFlag.setVisibility(View.GONE);
        traditionalChineseFlag.setVisibility(View.GONE);

        ImageView currentFlag;
        switch (AppPreferences.getInstance(this).getLanguage()) {
            case "ar":
                currentFlag = arabicFlag;
                break;

            case "de":
                currentFlag = germanFlag;
                break;

            case "en":
                currentFlag = englishFlag;
                break;

            case "es":
                currentFlag = spanishFlag;
                break;

            case "fr":
                currentFlag = frenchFlag;
                break;

            case "hi":
                currentFlag = hindiFlag;
                break;

            case "in":
                currentFlag = indonesianFlag;
                break;

            case "it":
                currentFlag = italianFlag;
                break;

            case "ja":
                currentFlag = japaneseFlag;
                break;

            case "ko":
                currentFlag = koreanFlag;
                break;

            case "ms":
                currentFlag = malayFlag;
                break;

            case "pt":
                currentFlag = portugueseFlag;
                break;

            case "ru":
                currentFlag = russianFlag;
                break;

            case "th":
                currentFlag = thaiFlag;
                break;

            case "tr":
                currentFlag = turkishFlag;
                break;

            case "vi":
                currentFlag = vietnameseFlag;
                break;
            case "bn":
                currentFlag = bengaliFlag;
                break;
            case "zh":
                currentFlag = chineseFlag;
                break;
            case "zh TW":
                currentFlag = traditionalChineseFlag;
                break;
            default:
                // Unknown languages fall back to English
                currentFlag = englishFlag;
                break;

        }
        currentFlag.setVisibility(View.VISIBLE);
    }

    /**
     * Only delegates to the default, which finishes without calling setResult, so the caller
     * receives RESULT_CANCELED.
     */
    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the toolbar's up arrow enabled in onCreate. super still runs after
        // back has been handled.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
