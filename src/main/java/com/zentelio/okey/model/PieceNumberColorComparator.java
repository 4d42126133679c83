/*
 * Orders pieces by number, then by color, with the joker after the plain tile at the same number
 * and color; it returns at the first field that differs. A null argument compares equal to
 * anything.
 */
package com.zentelio.okey.model;

import java.util.Comparator;

/**
 * Sorts by number, then by color. At the same number and color, the joker sorts after the plain
 * tile. If either argument is null, it prints a message and returns 0.
 */
public final class PieceNumberColorComparator implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		Piece p1 = (Piece) o1;
		Piece p2 = (Piece) o2;
		if (p1 == null || p2 == null) {
			System.out.println("PieceComparator WTF. p1 : " + p1 + " p2 : "
					+ p2);
			return 0;
		}
		if (p1.getNumber() > p2.getNumber()) {
			return 1;
		} else if (p1.getNumber() == p2.getNumber()) {
			if (p1.getColor() > p2.getColor()) {
				return 1;
			} else if (p1.getColor() == p2.getColor()) {
				// Example: two tiles with number 5 and color 2, where only the first is a joker,
				// compare as 1; two jokers compare as 0.
				if (p1.isJoker() && !p2.isJoker()) {
					return 1;
				} else if (p2.isJoker() && !p1.isJoker()) {
					return -1;
				}
			} else {
				return -1;
			}
		} else {
			return -1;
		}
		return 0;
	}

}
