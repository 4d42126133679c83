/*
 * Ad listener for the game screen that keeps its own interstitial reference; its a() callback
 * builds a plain request, loads it into that interstitial and shows it.
 */
package com.zentelio.okey;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

final class GameAdListener extends AdListener {
	final ActivityOkey activity;
	private final InterstitialAd interstitialAd;
	
	GameAdListener(final ActivityOkey activity, final InterstitialAd interstitialAd) {
		this.activity = activity;
		this.interstitialAd = interstitialAd;
	}

	@Override
	public final void a() {
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder() ;
		interstitialAd.loadAd(adRequestBuilder.build());
		interstitialAd.show();
	}
}
