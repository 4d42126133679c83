/*
 * Holds an immutable pair of ints, set once in the constructor and read directly by package code.
 */
package com.zentelio.okey.surface;

/**
 * Top left corner of a rack slot, in view pixels.
 */
final class SlotPosition {
	final int x;
	final int y;

	SlotPosition(final int x, final int y) {
		this.x = x;
		this.y = y;
	}
}
