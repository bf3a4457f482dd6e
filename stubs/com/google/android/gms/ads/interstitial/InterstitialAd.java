// Stand-in for Google Mobile Ads' full-screen ad (com.google.android.gms.ads.interstitial
// .InterstitialAd). There is no ad server here, so every load reports failure to its callback and
// no ad is ever handed out.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    /**
     * Fails before load returns; the real SDK calls back later, once its request ends.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        loadCallback.onAdFailedToLoad(new LoadAdError());
    }

    public abstract void show(Activity activity);
}
