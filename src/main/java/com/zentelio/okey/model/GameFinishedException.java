package com.zentelio.okey.model;

import java.util.List;

/**
 * Thrown when the game is complete.
 */
public final class GameFinishedException extends Exception {
	// piece used to end the game
	private Piece piece;
	// series of pieces that ended the game
	private List series; 
	// winning player's index
	private int winner;
	
	/**
	 * Create an exception to indicate the game is over.
	 * 
	 * @param series the series used to end the game
	 * @param piece the last piece used to end the game
	 * @param winner the winning player index
	 */
	public GameFinishedException(List series, Piece piece, int winner) {
		// The series list is stored as given, not copied.
		this.series = series;
		this.piece = piece;
		this.winner = winner;
	}

	public final List getSeries() {
		return series;
	}

	public final Piece getPiece() {
		return piece;
	}
	
	@Override
	public final String toString() {
		StringBuilder retval = new StringBuilder();
		retval.append("\n");
		retval.append(" ********** GAME FINISHED. ************ ");
		retval.append("\n");
		// winner shows only in this text; no getter exposes it.
		retval.append(" Player "+winner+" wins. ");
		retval.append("\n");
		retval.append(" SERIES : "+series);
		retval.append("\n");
		retval.append(" Piece : "+piece);
		return retval.toString();
	}
}
