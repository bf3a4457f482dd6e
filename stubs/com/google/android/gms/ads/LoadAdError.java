// Stand-in for Google Mobile Ads' load error (com.google.android.gms.ads.LoadAdError), the value a
// failed ad load hands to its callback.
package com.google.android.gms.ads;

public final class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return this.message;
    }
}
