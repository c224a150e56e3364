// Stand-in for Facebook Audience Network's AdError: ad service not available here; only "no fill".
package com.facebook.ads;

public class AdError {
    /**
     * Has no error code, unlike Audience Network's NO_FILL.
     */
    static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    private AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
