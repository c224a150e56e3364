// Stand-in for Facebook Audience Network's Ad: ad service not available here; only used as a type.
package com.facebook.ads;

public interface Ad {
}
