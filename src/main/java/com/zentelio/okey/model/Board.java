/*
 * Holds one way of splitting a hand into series and leftover pieces. Callers set the series first,
 * then call updateFreeTiles, which derives the leftovers from the full hand.
 */
package com.zentelio.okey.model;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 *  enters BoardComparator as the argument
 */
public final class Board {
    //remaining taşlar
    private List freeTiles = new LinkedList();
    // groups of pieces forming series
    private List series = new LinkedList();
	private Piece okeyPiece;
    
    public Board(Piece okeyPiece) {
		this.okeyPiece = okeyPiece;
	}

	/**
	 * Counts both free and grouped pieces; compareBoards uses this total as its second
	 * tie-breaker.
	 */
	public final int countTiles() {
        int total = freeTiles.size();
        for (Iterator iterator = series.iterator(); iterator.hasNext(); ) {
            List group = (List) iterator.next();
            total = total + group.size();
        }
        return total;
    }

    /**
     * Replaces the list reference. Call it before updateFreeTiles, because that method subtracts
     * whichever series are set at that moment.
     */
    public final void setSeries(List series) {
        this.series = series;
    }

    public final List getSeries() {
        return series;
    }

    /**
     * Appends every given piece, then removes one equal entry for each piece in any series.
     * Piece.equals treats all jokers as equal, so a joker in a series removes the first free
     * joker.
     */
    public final void updateFreeTiles(List pieces) {
        for (Iterator iterator = pieces.iterator(); iterator.hasNext(); ) {
            Piece piece = (Piece) iterator.next();
            freeTiles.add(piece);
        }
        for (Iterator seriesIterator = series.iterator(); seriesIterator.hasNext(); ) {
            List group = (List) seriesIterator.next();
            for (Iterator groupIterator = group.iterator(); groupIterator.hasNext(); ) {
                Piece piece = (Piece) groupIterator.next();
                freeTiles.remove(piece);
            }
        }
    }

    public final List getFreeTiles() {
        return freeTiles;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BOARD { ");
        builder.append("SERIES : ").append(series);
        builder.append(" FREE : ").append(freeTiles);
        builder.append(" } ");
        return builder.toString();
    }

}
