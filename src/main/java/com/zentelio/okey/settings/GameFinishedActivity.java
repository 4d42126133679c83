/*
 * Shows how a round ended: the title comes from the winnerIndex extra, and BoardView2 draws the
 * boardModel hand. The button only finishes, which sends the result back to GameActivity so that
 * the next round is dealt.
 */
package com.zentelio.okey.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zentelio.okey.R;
import com.zentelio.okey.game.TileHand;
import com.zentelio.okey.surface.BoardView2;

public class GameFinishedActivity extends Activity {
	
	/**
	 * Returns null for an absent key.
	 */
	private static Object getExtra(Bundle extras, String key) {
		Object obj = null;
		if (extras.containsKey(key)) {
			obj = extras.get(key);
		}
		return obj;
	}
	
	public void backToGameButtonClicked(View view) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gamefinished);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		TileHand tileHand = (TileHand) getExtra(extras, "boardModel");
		String playerName = (String) getExtra(extras, "winnerName");
		// Unboxing throws a NullPointerException if the intent carries no winnerIndex.
		int playerIndex = (Integer) getExtra(extras, "winnerIndex");
		
		TextView winnerTextView = findViewById(R.id.gamefinished_title);
		
		// A negative index comes from a round ended by an empty deck; boardModel is absent then,
		// so setBoard gets null and the board stays empty.
		if (playerIndex < 0) {
			winnerTextView.setText(getString(R.string.pieces_exhausted_message));
		} else if (0 == playerIndex) {
			winnerTextView.setText(getString(R.string.human_player_wins_message));
		} else {
			winnerTextView.setText(getString(R.string.ai_wins_message, playerName));
		}
		
		BoardView2 boardView = findViewById(R.id.boardView);
		boardView.setBoard(tileHand);
	}
}
