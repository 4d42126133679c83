package com.zentelio.okey.model;

/**
 * Exception to be thrown when there are no pieces left on deck.
 *
 */
public final class PiecesExhaustedException extends Exception {
}
