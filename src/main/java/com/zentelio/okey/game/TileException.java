package com.zentelio.okey.game;

/**
 * Ends a bot's turn: carries the seat and whether it finished with the okey, a closed hand.
 */
public final class TileException extends RuntimeException {

    private boolean closedHand = false;
    private int seat;

	public TileException(int seat, boolean closedHand) {
		this.seat = seat;
		this.closedHand = closedHand;
	}

	public final boolean isClosedHand() {
		return closedHand;
	}

	public final int getSeat() {
		return seat;
	}

}
