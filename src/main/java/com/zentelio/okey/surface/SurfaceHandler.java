/*
 * Drives the automatic turns of seats 1 to 3 through messages: 101 and 102 each play one seat's
 * turn, redraw, play a sound and post the next seat's task after GameSurface.gameSpeed
 * milliseconds, 103 plays seat 3 without chaining, and 100 only schedules the first task. Messages
 * arriving while surface.paused is set are ignored.
 */
package com.zentelio.okey.surface;

import android.os.Handler;
import android.os.Message;

import com.zentelio.okey.game.EmptyDeckException;
import com.zentelio.okey.game.TileException;

final class SurfaceHandler extends Handler {

	private final GameSurface surface;

	SurfaceHandler(final GameSurface surface) {
		this.surface = surface;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (surface.paused) {
			return;
		}
		try {
			switch (msg.what) {
			case 100:
				postDelayed(new PlaySeatOneTask(this), GameSurface.gameSpeed);
				break;

			case 101:
				surface.game.playTurn(1);
				surface.invalidate();
				surface.playSound(1);
				postDelayed(new PlaySeatTwoTask(this), GameSurface.gameSpeed);
				break;

			case 102:
				surface.game.playTurn(2);
				surface.invalidate();
				surface.playSound(1);
				postDelayed(new PlaySeatThreeTask(this), GameSurface.gameSpeed);
				break;

			case 103:
				surface.game.playTurn(3);
				surface.invalidate();
				surface.playSound(1);
				break;

			default:
				break;
			}
		} catch (TileException e) {
			// A TileException hands the turn to the seat it names, which is asked for a piece; an
			// empty deck ends the game without a winner.
			surface.currentPlayer = e.getSeat();
			surface.askForPieceAndHandleIt(surface.currentPlayer, e.isClosedHand());
		} catch (EmptyDeckException e) {
			surface.endWithoutWinner();
		}

	}
}
