/*
 * Stand-in for the ads SDK's InterstitialAd (ad services are not rebuilt): nothing loads, show()
 * shows nothing and the listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Empty; the SDK displays a loaded interstitial.
     */
    public void show() {
    }
}
