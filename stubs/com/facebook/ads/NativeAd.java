// Stand-in for Facebook Audience Network's NativeAd: ad service not available here; every load reports no fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {
    private NativeAdListener listener;

    /**
     * Both arguments are ignored; no ad is requested for the placement.
     */
    public NativeAd(Context context, String placementId) {
    }

    /** Posts onError(NO_FILL) to the main looper, so it runs after the caller has set its listener. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(this, AdError.NO_FILL));
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }
}
