package com.zentelio.okey.controller;

import com.zentelio.okey.model.Piece;
import com.zentelio.okey.model.Player;
import com.zentelio.okey.model.GameData;
import com.zentelio.okey.model.PieceList;

import java.util.List;

/**
 * Static lookups over game data by player seat 0 to 3.
 */
public final class PieceHelper {
    
    /**
     * @return the next player index, wrapping from 3 back to 0.
     */
    public static int nextIndex(int index) {
        // 3 and anything above it give 0. Negative values are only incremented.
        int next = index + 1;
        return next > 3 ? 0 : next;
    }

    /**
     * @return the last piece in the player's list or null if the list is missing or empty.
     */
    public final static Piece lastPieceAt(GameData gameData, int playerIndex) {
        List discards = (List) gameData.getDiscards().get(playerIndex);
        if(discards != null && !discards.isEmpty()) {
            return (Piece)discards.get(discards.size()-1);
        } else {
            return null;
        }
    }
    
    /**
     * Score at playerIndex as text, or "0" when the list or the entry is absent. A negative index
     * is not caught here and reaches get.
     */
    public final static String valueTextAt(PieceList pieceList, int playerIndex) {
        if(pieceList == null) {
            return "0";
        }
        List players = pieceList.getPieces();
        if(players == null || players.size() <= playerIndex) {
            return "0";
        }
        return String.valueOf(((Player)players.get(playerIndex)).getScore());
    }
    
}
