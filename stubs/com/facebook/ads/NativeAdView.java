// Stand-in for Facebook Audience Network's NativeAdView: ad service not available here; renders an empty box of the type's height.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    public enum Type {
        HEIGHT_300(300);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    /**
     * Ignores the ad; Audience Network fills its template with the ad's content.
     */
    public static View render(Context context, NativeAd ad, Type type, NativeAdViewAttributes attributes) {
        View view = new View(context);
        view.setBackgroundColor(attributes.backgroundColor);
        view.setMinimumHeight((int) (type.heightDp * context.getResources().getDisplayMetrics().density));
        return view;
    }
}
