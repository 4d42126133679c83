/*
 * Bot policy for choosing a discard, which may end the game, and for judging drawn tiles.
 */
package com.zentelio.okey.model;

public interface DiscardStrategy {

    public Piece chooseDiscard(GameData game, int playerIndex)
            throws GameFinishedException;

    public boolean improvesHand(GameData game, Piece piece, int playerIndex);

}
