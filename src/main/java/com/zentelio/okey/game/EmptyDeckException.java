/*
 * Unchecked exception thrown when a tile is needed but the deck is empty, from GameState.drawTile
 * and Player.play.
 */
package com.zentelio.okey.game;

public final class EmptyDeckException extends RuntimeException {
}
