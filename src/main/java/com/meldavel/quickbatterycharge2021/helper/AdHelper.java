/*
 * Loads Facebook Audience Network native ads into a RelativeLayout and styles them with the
 * activity's myBgColor and myTextColor theme attributes. loadNativeAd and loadNativeBannerAd take
 * the same path. Each registers the shared testDeviceId with AdSettings, creates the ad, starts
 * the load and attaches a listener. That listener's onAdLoaded renders a HEIGHT_300 or HEIGHT_100
 * template and appends it to the container, while onError only logs. setTestDeviceId changes the
 * id for later loads, and isNetworkAvailable is a separate connectivity check.
 */
package com.meldavel.quickbatterycharge2021.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.meldavel.quickbatterycharge2021.R;

public class AdHelper
{
    private static boolean adsInitialized = false;
    /**
     * Sent to AdSettings.addTestDevice at the start of each load; setTestDeviceId replaces it,
     * which only affects loads started afterwards.
     */
    private static String testDeviceId = "TEST_DEVICE_ID_HASH";
    public static int primaryColor = Color.parseColor("#1b60d8");

    public static void loadNativeAd(final Activity activity, final RelativeLayout adContainer, String adid)
    {
        AdSettings.addTestDevice(testDeviceId);
        final NativeAd nativeAd = new NativeAd(activity, adid);

        nativeAd.loadAd();

        nativeAd.setAdListener(
                new NativeAdListener()
                {
                    @Override
                    public final void onMediaDownloaded(Ad ad)
                    {

                    }

                    @Override
                    public final void onError(Ad ad, AdError adError)
                    {
                        // A failed load leaves the container untouched; the error is only logged.
                        Log.e("AAAA_FB_Native :", "FB Native failed to load : " + adError.getErrorMessage());
                    }

                    @Override
                    public final void onAdLoaded(Ad ad)
                    {

                        // One TypedValue serves both lookups, so each color is copied out of data
                        // before the next resolveAttribute overwrites it; with resolveRefs true, a
                        // reference to a color resource is followed to its final value.
                        TypedValue typedValue = new TypedValue();
                        Resources.Theme theme = activity.getTheme();
                        theme.resolveAttribute(R.attr.myBgColor, typedValue, true);
                        @ColorInt int bgColor = typedValue.data;
                        theme.resolveAttribute(R.attr.myTextColor, typedValue, true);
                        @ColorInt int textColor = typedValue.data;

                        // Background and button share bgColor, and title and button text share
                        // textColor, so the ad follows the current theme.
                        NativeAdViewAttributes attributes = new NativeAdViewAttributes().setBackgroundColor(bgColor).setTitleTextColor(textColor).setDescriptionTextColor(Color.LTGRAY).setButtonColor(bgColor).setButtonTextColor(textColor);
                        View nativeAdView = NativeAdView.render(activity, nativeAd, NativeAdView.Type.HEIGHT_300, attributes);
                        // addView appends without removing existing children, so two loads into
                        // the same container leave two ad views stacked.
                        adContainer.addView(nativeAdView);

                    }

                    @Override
                    public final void onAdClicked(Ad ad)
                    {

                    }

                    @Override
                    public final void onLoggingImpression(Ad ad)
                    {

                    }
                }
        );
    }

    public static void setTestDeviceId(String deviceId)
    {
        testDeviceId = deviceId;
    }

    /**
     * Returns true when getActiveNetworkInfo gives any network, and false when it returns null, as
     * when there is no default network.
     */
    public static boolean isNetworkAvailable(Activity context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE
        );
        assert connectivityManager != null;
        return connectivityManager.getActiveNetworkInfo() != null;
    }


    public static void loadNativeBannerAd(final Activity activity, final RelativeLayout adContainer, String adid)
    {
        AdSettings.addTestDevice(testDeviceId);
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, adid);

        nativeBannerAd.loadAd();

        nativeBannerAd.setAdListener(new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("AAAA_FB_Native_Banner", "FB Native Banner failed to load : " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Logged at error level even on success.
                Log.e("AAAA_FB_Native_Banner :","FB Native Banner loaded");

                // Ignores callbacks for any Ad other than the banner created in this call.
                if (nativeBannerAd != ad) {
                    return;
                }

                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = activity.getTheme();
                theme.resolveAttribute(R.attr.myBgColor, typedValue, true);
                @ColorInt int bgColor = typedValue.data;
                theme.resolveAttribute(R.attr.myTextColor, typedValue, true);
                @ColorInt int textColor = typedValue.data;

                NativeAdViewAttributes attributes = new NativeAdViewAttributes().setBackgroundColor(bgColor).setTitleTextColor(textColor).setDescriptionTextColor(Color.LTGRAY).setButtonColor(bgColor).setButtonTextColor(textColor);
                // HEIGHT_100 gives the banner a shorter template than the HEIGHT_300 used for full
                // native ads; the theme attributes and append behavior are the same.
                View nativeAdView = NativeBannerAdView.render(activity, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100, attributes);
                adContainer.addView(nativeAdView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
    }
}
