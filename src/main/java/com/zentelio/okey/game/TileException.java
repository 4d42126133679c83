package com.zentelio.okey.game;

/**
 * An unchecked exception that carries a tile index and whether that tile may be discarded.
 */
public final class TileException extends RuntimeException {

    private boolean discardable = false;
    private int index;

	public TileException(int index, boolean discardable) {
		this.index = index;
		this.discardable = discardable;
	}

	public final boolean isDiscardable() {
		return discardable;
	}

	public final int getIndex() {
		return index;
	}

}
