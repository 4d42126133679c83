/*
 * Serializable wrapper that holds one raw list of pieces behind a getter and a setter.
 */
package com.zentelio.okey.model;

import java.io.Serializable;
import java.util.List;

public final class PieceList implements Serializable {
	private List pieces;
	
	public final List getPieces() {
		return pieces;
	}
	public final void setPieces(List pieces) {
		this.pieces = pieces;
	}
}
