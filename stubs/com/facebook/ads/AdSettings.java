// Stand-in for Facebook Audience Network's AdSettings: ad service not available here; nothing to register.
package com.facebook.ads;

public class AdSettings {
    /**
     * Ignores the hash; Audience Network lists it as a test device.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}
