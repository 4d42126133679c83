/*
 * End-of-game screen: it reads the EndOfGameData passed in the launching intent, shows the
 * winner's picture and draws the winner's hand with the last piece on a BoardView sized to the
 * display. It also sets up an interstitial ad whose listener, FinishAdListener, reads the
 * package-visible interstitialAd field. Leaving by the back key or the return button hands a
 * Game_Restarted flag back to the caller through finishWithResult.
 */
package com.zentelio.okey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zentelio.okey.controller.BoardLayout;
import com.zentelio.okey.controller.BoardView;
import com.zentelio.okey.controller.GamePaints;
import com.zentelio.okey.model.EndOfGameData;
import com.zentelio.okey.model.GamePreferences;
import com.zentelio.okey.model.Player;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

public class FinishGameActivity extends BaseActivity {
	private boolean		gameRestarted	= false;
	InterstitialAd		interstitialAd;

	/**
	 * return info on whether the game was restarted to the caller
	 */
	private void finishWithResult() {
		Intent data = new Intent();
		// The caller reads this boolean under the key Game_Restarted; RESULT_OK is set before
		// finish so the result reaches the caller.
		data.putExtra("Game_Restarted", gameRestarted);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameRestarted = false;
		setContentView(R.layout.activity_end_of_game);
		// Load ads into Interstitial Ads
		MobileAds.initialize(this);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID");
		interstitialAd.loadAd(adRequestBuilder.build());
		interstitialAd.setAdListener(new FinishAdListener(this));

		ImageView winnerPic = findViewById(R.id.winnerViewPicture);
		GamePaints.loadResources(this);

		Bundle extras = this.getIntent().getExtras();
		EndOfGameData endOfGame = (EndOfGameData) extras
				.get("endOfGameData");
		// The turn index doubles as the winner index, used both for the name lookup here and for
		// choosing the hand in the switch below.
		String winnerPlayer = ((Player) endOfGame.getPlayers().get(endOfGame.getTurn()))
				.getPlayerName();
		List winnerHand = null;
		BoardView boardView = findViewById(R.id.boardview_player0);
		// The picture is chosen by exact player name; a name that matches none of the four leaves
		// the view's background unchanged.
		if (winnerPlayer.equals("Sen"))
			winnerPic.setBackgroundResource(R.drawable.sen);
		if (winnerPlayer.equals("Asibe"))
			winnerPic.setBackgroundResource(R.drawable.asibe);
		if (winnerPlayer.equals("Ayati"))
			winnerPic.setBackgroundResource(R.drawable.ayati);
		if (winnerPlayer.equals("Ayrettin"))
			winnerPic.setBackgroundResource(R.drawable.ayrettin);

		Display display = getWindowManager().getDefaultDisplay();
		int buttonWidth = 0;

		int w = display.getWidth() - buttonWidth;
		int h = display.getHeight();

		BoardLayout layout = new BoardLayout();
		GamePreferences preferences = ((OkeyApplication) getApplication()).getPreferences();
		// The layout depends on display size, density and the preferred screen-to-piece height
		// ratio from the application-wide preferences.
		layout.computeLayout(w, h, getResources().getDisplayMetrics(),
				preferences.getScreenHeightToPieceHeightRatio());

		// Only turns 0 to 3 fill the board; any other value leaves the BoardView without data.
		switch (endOfGame.getTurn()) {
		case 0:
			winnerHand = (List) endOfGame.getHands().get(0);
			boardView.setData(winnerHand, endOfGame.getLastPiece(), layout);
			break;
		case 1:
			winnerHand = (List) endOfGame.getHands().get(1);
			boardView.setData(winnerHand, endOfGame.getLastPiece(), layout);
			break;
		case 2:
			winnerHand = (List) endOfGame.getHands().get(2);
			boardView.setData(winnerHand, endOfGame.getLastPiece(), layout);
			break;
		case 3:
			winnerHand = (List) endOfGame.getHands().get(3);
			boardView.setData(winnerHand, endOfGame.getLastPiece(), layout);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = false;
		// The back key returns the result instead of the default finish and reports the event as
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			retval = true;
		} else
			retval = super.onKeyDown(keyCode, event);
		return retval;
	}

	/**
	 * Takes a View so it can act as a click handler; it leaves the same way as the back key.
	 */
	public void onReturnToGameButtonClicked(View v) {
		finishWithResult();
	}
}
