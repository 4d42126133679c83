/*
 * Serializable bundle of table, hand, turn, move and round counters and screen size, all held in
 * public fields.
 */
package com.zentelio.okey.model;

import java.io.Serializable;

public final class GameSnapshot implements Serializable {
    public GameData table;
    public PieceList hand;
    public int turnIndex;
    public int moveCount;
    public int roundIndex;
    public int screenWidth;
    public int screenHeight;
}
