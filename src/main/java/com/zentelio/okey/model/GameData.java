/*
 * Serializable snapshot of one game's state: the draw deck, the per-player hand and discard lists
 * indexed by player, the indicator and okey pieces, and whose turn it is. GameDataHelper fills it
 * and moves pieces between these lists.
 */
package com.zentelio.okey.model;

import java.io.Serializable;
import java.util.List;

/**
 * Model for the game data used in the engine
 * 
 */
public final class GameData implements Serializable {
	/**
	 * Index of the player whose move it is, in the range 0..3.
	 */
	private int turn;
	private List deck;
	private List discards;
	private List hands;
	private Piece okey;
	private Piece indicator;
	
	public final List getDeck() {
		return deck;
	}
	public final void setTurn(int turn) {
		this.turn = turn;
	}
	public final void setIndicator(Piece indicator) {
		this.indicator = indicator;
	}
	public final void setDeck(List deck) {
		this.deck = deck;
	}
	public final int getTurn() {
		return turn;
	}
	public final void setOkey(Piece okey) {
		this.okey = okey;
	}
	public final void setHands(List hands) {
		this.hands = hands;
	}
	public final List getHands() {
		return hands;
	}
	public final void setDiscards(List discards) {
		this.discards = discards;
	}
	public final List getDiscards() {
		return discards;
	}
	public final Piece getIndicator() {
		return indicator;
	}
	public final Piece getOkey() {
		return okey;
	}
	
	@Override
	public final String toString() {
		StringBuilder retval = new StringBuilder();
		retval.append("GameData:");
		retval.append("TURN "+turn);
		retval.append("\n");
		// Assumes four hands are set; a null or shorter hands list makes toString throw.
		for(int i=0; i<4; i++) {
			retval.append("Player "+i+" "+((List)hands.get(i)).size());
			retval.append("\n");
		}
		return retval.toString();
	}
}
