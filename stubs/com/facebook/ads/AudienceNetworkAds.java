// Stand-in for Facebook Audience Network's AudienceNetworkAds: ad service not available here; nothing to set up.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing; Audience Network starts its SDK here.
     */
    public static void initialize(Context context) {
    }
}
