/*
 * Message handler for the game screen that dispatches on the what code: 100 plays one bot turn for
 * a dropped piece and passes the turn on, 101 sets up the game, and 102 logs a suggestion. Turn
 * indexes wrap within 0..3, and bot drops keep being scheduled until play reaches index 0.
 */
package com.zentelio.okey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zentelio.okey.model.GameFinishedException;
import com.zentelio.okey.model.PiecesExhaustedException;
import com.zentelio.okey.model.Piece;

/**
 * Handles the game messages: dropped pieces, game start and hand dumps.
 */
final class GameHandler extends Handler {
	final ActivityOkey activity;
	
	GameHandler(final ActivityOkey activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 100 : {
				if(activity.paused) {
					// Ignore dropped pieces while the game is not active; onResume schedules the
					// turn again.
					activity.droppedTurn = msg.getData();
					return;
				}
				Bundle data = msg.getData();
				Piece droppedPiece = (Piece)data.getSerializable("droppedPiece");
				int tableIndex = data.getInt("tableIndex");
				try {
					Piece replayPiece = activity.playBotTurn(droppedPiece, tableIndex);
					// The turn advances with a wrap, e.g. 3 becomes 4 and then 0, and reaching 0
					// stops the chain of scheduled drops.
					tableIndex++;
					if(tableIndex>3)
						tableIndex=0;
					activity.getGameView().setTurn(tableIndex);
					if(tableIndex>0)
						activity.scheduleDrop(replayPiece, tableIndex);
				}
				catch(GameFinishedException gfe) {
					// tableIndex has not been incremented here, because playBotTurn threw before
					// the advance, so it names the player whose turn finished the game.
					activity.startFinishGame(tableIndex, gfe.getPiece(), gfe.getSeries());
				}
				catch(PiecesExhaustedException pee) {
					activity.showToast(activity.getString(R.string.pieces_exhausted_message));
					activity.startRound(false);
				}
				break;
			}
			case 101 : {
				activity.setupGame();
				break;
			}
			case 102 : {
				activity.logSuggestion();
				break;
			}
		}
	}
}
