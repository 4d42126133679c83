/*
 * Ranks two arrangements of a hand for sorting, so that the arrangement judged better comes first.
 * compareHands checks, in order, whether a hand has five melds, then the number of free tiles,
 * then whether the okey tile is still free, and last how many unseen tiles could still extend the
 * melds. That last count comes from findCandidates, which asks BoardSolver whether each meld is a
 * run. It then collects run-end or open-colour candidates and drops any candidate that already
 * lies in a discard pile. The okey number, okey colour and discard piles are fixed at construction
 * and read by every comparison.
 */
package com.zentelio.okey.game;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public final class HandComparator implements Comparator {

	private int okeyNumber;
	private int okeyColor;
	/**
	 * isDiscarded scans every tile in every stack; a null array or a null stack counts as empty.
	 */
	private Stack[] discardPiles;

	public HandComparator(int okeyNumber, int okeyColor, Stack[] discardPiles) {
		this.okeyNumber = okeyNumber;
		this.okeyColor = okeyColor;
		this.discardPiles = discardPiles;
	}

	/**
	 * Duplicates are not removed, so a tile that could extend two melds counts twice in
	 * compareHands.
	 */
	private List findCandidates(TileHand board) {
		Piece okey = new Piece(okeyNumber, okeyColor);
		List candidates = new ArrayList();
		List melds = board.getMelds();
		Iterator iterator = melds.iterator();
		do {
			if (!iterator.hasNext()) {
				break;
			}
			List meld = (List) iterator.next();
			if (BoardSolver.canFormRun(meld, okey)) {
				addRunCandidates(candidates, meld, okey);
			} else {
				addSetMeldCandidates(candidates, meld, okey);
			}
		} while (true);
		List finalCandidates = new ArrayList();
		Iterator iterator1 = candidates.iterator();
		do {
			if (!iterator1.hasNext()) {
				break;
			}
			Piece candidate = (Piece) iterator1.next();
			if (!isDiscarded(candidate)) {
				finalCandidates.add(candidate);
			}
		} while (true);
		return finalCandidates;
	}

	/**
	 * Assumes the meld runs from lowest to highest. Example: a run of 5,6,7 in colour 2 without
	 * the okey adds 4 and 8 of colour 2. A run of 11,12,13 adds 10 and then 1, because 13 wraps to
	 * 1 and no 14 is added.
	 */
	private static void addRunCandidates(List candidates, List meld,
			Piece okey) {
		Piece lowest = (Piece) meld.get(0);
		Piece highest = (Piece) meld.get(meld.size() - 1);
		if (lowest.getNumber() > 1 && !BoardSolver.sameTile(lowest, okey)) {
			candidates
					.add(new Piece(lowest.getNumber() - 1, lowest.getColor()));
		}
		if (highest.getNumber() == 13 && !BoardSolver.sameTile(highest, okey)) {
			candidates.add(new Piece(1, highest.getColor()));
		}
		if (highest.getNumber() <= 12 && !BoardSolver.sameTile(highest, okey)) {
			candidates
					.add(new Piece(highest.getNumber() + 1, highest.getColor()));
		}
		// An okey inside the run stands in for a number. That number is also a candidate: one
		// above the previous tile, or one below the next tile when the okey leads the run.
		for (int i = 0; i < meld.size(); i++) {
			Piece piece = (Piece) meld.get(i);
			if (BoardSolver.sameTile(piece, okey)) {
				if (i == 0) {
					Piece runNext = (Piece) meld.get(i + 1);
					if (!BoardSolver.sameTile(runNext, okey)) {
						candidates.add(new Piece(runNext.getNumber() - 1,
								runNext.getColor()));
					}
				} else {
					Piece runPrev = (Piece) meld.get(i - 1);
					candidates.add(new Piece(runPrev.getNumber() + 1, runPrev
							.getColor()));
				}
			}
		}

	}

	/**
	 * Adds the meld's number in this colour only when the colour is still open and the meld does
	 * not already hold that exact tile.
	 */
	private static void addSetCandidate(List candidates, List meld,
			Set remainingColors, int color) {
		if (remainingColors.contains(color)) {
			Piece candidate = new Piece(((Piece) meld.get(0)).getNumber(),
					color);
			if (!meld.contains(candidate)) {
				candidates.add(candidate);
			}
		}
	}

	/**
	 * True when any pile holds a tile with the same number and colour; the two fields are compared
	 * directly rather than through equals.
	 */
	private boolean isDiscarded(Piece candidate) {
		if (discardPiles != null) {
			Stack piles[] = discardPiles;
			int pileCount = piles.length;
			for (int pileIndex = 0; pileIndex < pileCount; pileIndex++) {
				Stack stack = piles[pileIndex];
				if (stack != null) {
					Iterator iterator = stack.iterator();
					while (iterator.hasNext()) {
						Piece piece = (Piece) iterator.next();
						if (piece != null
								&& candidate != null
								&& piece.getNumber() == candidate.getNumber()
								&& piece.getColor() == candidate.getColor()) {
							return true;
						}
					}
				}
			}

			return false;
		}
		return false;
	}

	private static boolean containsTile(List tiles, int number, int color) {
		for (Iterator iterator = tiles.iterator(); iterator.hasNext();) {
			Piece piece = (Piece) iterator.next();
			if (BoardSolver.matches(piece, number, color)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A four-tile set with no okey is full and yields nothing. Otherwise every colour not held by
	 * a non-okey tile becomes a candidate. For example, 7s in colours 1 and 3 add the 7 in colour
	 * 4 and then the 7 in colour 2.
	 */
	private static void addSetMeldCandidates(List candidates, List meld,
			Piece okey) {
		boolean hasOkey = false;
		Iterator iterator = meld.iterator();
		do {
			if (!iterator.hasNext()) {
				break;
			}
			Piece piece = (Piece) iterator.next();
			if (BoardSolver.sameTile(piece, okey)) {
				hasOkey = true;
				break;
			}
		} while (true);
		if (meld.size() == 4 && !hasOkey) {
			return;
		}
		Set remainingColors = new HashSet();
		remainingColors.add(Integer.valueOf(1));
		remainingColors.add(Integer.valueOf(2));
		remainingColors.add(Integer.valueOf(4));
		remainingColors.add(Integer.valueOf(3));
		for (Iterator iterator1 = meld.iterator(); iterator1.hasNext();) {
			Piece piece = (Piece) iterator1.next();
			if (!BoardSolver.sameTile(piece, okey)) {
				remainingColors.remove(Integer.valueOf(piece.getColor()));
			}
		}

		addSetCandidate(candidates, meld, remainingColors, 1);
		addSetCandidate(candidates, meld, remainingColors, 3);
		addSetCandidate(candidates, meld, remainingColors, 4);
		addSetCandidate(candidates, meld, remainingColors, 2);
	}

	/**
	 * A negative result puts board1 first. Two five-meld hands tie. If only one hand has five
	 * melds, it goes first only when the other still has more than three free tiles. After that,
	 * fewer free tiles wins, then holding the okey among the free tiles, then more candidates.
	 */
	public final int compareHands(TileHand board1, TileHand board2) {
		List melds1 = board1.getMelds();
		List melds2 = board2.getMelds();
		if (melds2.size() == 5 && melds1.size() == 5) {
			return 0;
		}
		if (melds1.size() == 5) {
			if (board2.getFreeTiles().size() > 3) {
				return -1;
			} else {
				return 1;
			}
		}
		if (melds2.size() == 5) {
			if (board1.getFreeTiles().size() > 3) {
				return 1;
			} else {
				return -1;
			}
		}
		if (board1.getFreeTiles().size() > board2.getFreeTiles().size()) {
			return 1;
		}
		if (board1.getFreeTiles().size() < board2.getFreeTiles().size()) {
			return -1;
		}
		boolean containsOkeyTile1 = containsTile(board1.getFreeTiles(),
				okeyNumber, okeyColor);
		boolean containsOkeyTile2 = containsTile(board2.getFreeTiles(),
				okeyNumber, okeyColor);
		if (containsOkeyTile1 && !containsOkeyTile2) {
			return -1;
		}
		if (containsOkeyTile2 && !containsOkeyTile1) {
			return 1;
		}
		List candidates1 = findCandidates(board1);
		List candidates2 = findCandidates(board2);
		if (candidates1.size() > candidates2.size()) {
			return -1;
		}
		if (candidates1.size() < candidates2.size()) {
			return 1;
		} else {
			return 0;
		}
	}

    /**
     * Casts both arguments to TileHand, so sorting a list that holds other element types throws
     * ClassCastException.
     */
    @Override
    public final int compare(Object o1, Object o2) {
        TileHand board1 = (TileHand) o1;
        TileHand board2 = (TileHand) o2;
        return compareHands(board1, board2);
    }

}
