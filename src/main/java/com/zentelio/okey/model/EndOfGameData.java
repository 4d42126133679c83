package com.zentelio.okey.model;

import java.io.Serializable;
import java.util.List;

/**
 * End of game data is given to the player when the game finishes.
 * This information is passed to the last GUI screen showing the
 * finalization of the game.
 */
public final class EndOfGameData implements Serializable {
	/**
	 * Travels in a Bundle, so the lists and piece it holds must be serializable too. turn is the
	 * winner's seat and indexes players and hands.
	 */
	private int turn;
	private List hands;
	private Piece lastPiece;
	private List players;

	public final List getPlayers() {
		return players;
	}

	public final void setPlayers(List players) {
		this.players = players;
	}

	public final Piece getLastPiece() {
		return lastPiece;
	}

	public final void setLastPiece(Piece lastPiece) {
		this.lastPiece = lastPiece;
	}

	public final int getTurn() {
		return turn;
	}

	public final void setTurn(int turn) {
		this.turn = turn;
	}

	public final List getHands() {
		return hands;
	}

	public final void setHands(List hands) {
		this.hands = hands;
	}

	public EndOfGameData() {}
}
