// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView). There is no ad
// server here, so the banner never receives an ad and stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    /**
     * The ad attributes in the layout XML, such as ad size and ad unit ID, are ignored here; the
     * library's AdView reads them.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // No ad server: the request is dropped and the banner shows nothing.
    public void loadAd(AdRequest adRequest) {
    }
}
