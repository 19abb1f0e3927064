// Stand-in for AdMob's AdView (an ad service, not served by a reachable registry): an empty view; no ad loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad is served here: the request is taken and nothing loads. */
    public void loadAd(AdRequest request) {
    }
}
