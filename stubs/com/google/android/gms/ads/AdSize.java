/* A plain stand-in for Google Mobile Ads' AdSize, not the real SDK. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
