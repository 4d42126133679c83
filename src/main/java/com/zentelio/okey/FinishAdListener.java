/*
 * Ad listener for the end-of-game screen; its a() callback builds a new request, loads it into the
 * activity's interstitialAd field and shows it.
 */
package com.zentelio.okey;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

final class FinishAdListener extends AdListener {
	final FinishGameActivity activity;
	
	FinishAdListener(final FinishGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a() {
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder( );
		activity.interstitialAd.loadAd(adRequestBuilder.build());
		activity.interstitialAd.show();
	}
}
