// Stand-in for Google Mobile Ads' SDK entry point (com.google.android.gms.ads.MobileAds). There is
// no ad service here, so initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /**
     * Empty here; the real SDK starts initialising its ad services at this call.
     */
    public static void initialize(Context context) {
    }
}
