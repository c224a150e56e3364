// Stand-in for Facebook Audience Network's InterstitialAd: ad service not available here; every load reports no fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    /**
     * Context and placement id are ignored; Audience Network requests the ad for that placement.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    /** Posts onError(NO_FILL) to the main looper, so it runs after the caller has set its listener, unless destroyed first. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    /** A destroyed ad reports nothing more to its listener. */
    public void destroy() {
        listener = null;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public boolean show() {
        return false;
    }
}
