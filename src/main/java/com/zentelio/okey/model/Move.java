/*
 * Serializable record of one move: player index, piece, a tile list and a piece index, filled in
 * through setters.
 */
package com.zentelio.okey.model;

import java.io.Serializable;
import java.util.List;

public final class Move implements Serializable {

    private int playerIndex;
    private Piece piece;
    private List tiles;
    private int pieceIndex;

    public final void setPlayerIndex(int playerIndex) {
        this.playerIndex = playerIndex;
    }

    public final void setPiece(Piece piece) {
        this.piece = piece;
    }

    public final void setTiles(List tiles) {
        this.tiles = tiles;
    }

    public final void setPieceIndex(int pieceIndex) {
        this.pieceIndex = pieceIndex;
    }

}
