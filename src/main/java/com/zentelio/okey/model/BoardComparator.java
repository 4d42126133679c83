/*
 * Orders boards so that the better one sorts first: fewer free tiles, then more tiles in total,
 * then more free copies of the tile one above the okey piece.
 */
package com.zentelio.okey.model;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class BoardComparator implements Comparator {

    private final List discardPiles;
    private final Piece okeyPiece;

    public BoardComparator(List discardPiles, Piece okeyPiece) {
        this.discardPiles = discardPiles;
        this.okeyPiece = okeyPiece;
    }

    /**
     * Builds the non-joker piece one number above the okey in its colour, with any number above 13
     * set to 0, and counts the equal free tiles. Example: okey colour 3, number 7 counts free
     * colour-3 8s. Jokers never match.
     */
    private static int countOkeyMatches(Piece okey, List freeTiles) {
        int count = 0;
        int color = okey.getColor();
        int number = okey.getNumber() + 1;
        if (number > 13) {
            number = 0;
        }
        Piece okeyMatch = Piece.of(color, number);
        for (Iterator iterator = freeTiles.iterator(); iterator.hasNext();) {
            Piece tile = (Piece) iterator.next();
            if (tile.equals(okeyMatch)) {
                count++;
            }
        }
        return count;
    }

    /**
     * A negative result means board1 ranks first; for example, 2 free tiles against 4 returns -1.
     */
    public final int compareBoards(Board board1, Board board2) {
        int board1FreeTiles = board1.getFreeTiles().size();
        int board2FreeTiles = board2.getFreeTiles().size();
        if (board1FreeTiles < board2FreeTiles) {
            return -1;
        } else if (board1FreeTiles > board2FreeTiles) {
            return 1;
        }
        if (board1.countTiles() > board2.countTiles()) {
            return -1;
        } else if (board2.countTiles() > board1.countTiles()) {
            return 1;
        }
        int board1Okey = countOkeyMatches(okeyPiece, board1.getFreeTiles());
        int board2Okey = countOkeyMatches(okeyPiece, board2.getFreeTiles());
        if (board1Okey > board2Okey) {
            return -1;
        } else if (board2Okey > board1Okey) {
            return 1;
        }
        return 0;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        return compareBoards((Board) o1, (Board) o2);
    }

}
