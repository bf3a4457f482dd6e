// Stand-in for Google Mobile Ads' load error (com.google.android.gms.ads.LoadAdError), the value a
// failed ad load hands to its callback.
package com.google.android.gms.ads;

/**
 * Holds no code, message or domain here, unlike the library's LoadAdError, which reports them
 * through getCode, getMessage and getDomain.
 */
public final class LoadAdError {
}
