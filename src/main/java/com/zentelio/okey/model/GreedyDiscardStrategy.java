/*
 * Bot discard policy that solves the hand with HandSolver. It throws GameFinishedException when
 * the solved hand can finish, and otherwise discards an early tile while stepping past the
 * indicator's successor.
 */
package com.zentelio.okey.model;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class GreedyDiscardStrategy implements DiscardStrategy {

	/**
	 * One free tile left finishes the game with that tile. No free tiles with a series count other
	 * than five finishes by taking the first tile off the first series longer than three.
	 * Otherwise the first free tile is picked, or the first tile of series 0 when there are five
	 * series and no free tiles. Up to two copies of the successor are stepped past.
	 */
	@Override
        public final Piece chooseDiscard(GameData game, int playerIndex)
			throws GameFinishedException {
		List handTiles = (List) game.getHands().get(playerIndex);
		HandSolver solver = new HandSolver();
		Board board = solver.solve(handTiles, game.getIndicator());
		List freeTiles = board.getFreeTiles();
		if (freeTiles.size() == 1) {
			throw new GameFinishedException(board.getSeries(), (Piece) freeTiles
					.get(0), playerIndex);
		} else if (freeTiles.isEmpty() && board.getSeries().size() != 5) {
			Piece discard = null;
			for (Iterator iterator = board.getSeries().iterator(); iterator
					.hasNext();) {
				List group = (List) iterator.next();
				if (group.size() > 3) {
					discard = (Piece) group.remove(0);
					break;
				}
			}
			if (discard != null) {
				throw new GameFinishedException(board.getSeries(), discard, playerIndex);
			}
		}
		Piece discard = null;
		Piece successor = HandSolver.successor(game.getIndicator());
		if (freeTiles.isEmpty() && board.getSeries().size() == 5) {
			discard = (Piece) ((List) board.getSeries().get(0)).get(0);
			if (discard.equals(successor)) {
				discard = (Piece) ((List) board.getSeries().get(1)).get(0);
				if (discard.equals(successor)) {
					discard = (Piece) ((List) board.getSeries().get(2)).get(0);
				}
			}
		} else {
			discard = (Piece) board.getFreeTiles().get(0);
			if (discard.equals(successor) && board.getFreeTiles().size() > 1) {
				discard = (Piece) board.getFreeTiles().get(1);
				if (discard.equals(successor) && board.getFreeTiles().size() > 2) {
					discard = (Piece) board.getFreeTiles().get(2);
				}
			}
		}
		return discard;
	}

	@Override
        public final boolean improvesHand(GameData game, Piece piece, int playerIndex) {
		// A drawn tile equal to the indicator's successor is always taken.
		if (piece.equals(HandSolver.successor(game.getIndicator()))) {
			return true;
		}
		List pieces = (List) game.getHands().get(playerIndex);
		Board oldBoard = new HandSolver().solve(pieces, game.getIndicator());
		List newPieces = new LinkedList(pieces);
		newPieces.add(piece);
		Board newBoard = new HandSolver().solve(newPieces, game.getIndicator());
		BoardComparator comparator = new BoardComparator(game.getDiscards(), game.getIndicator());
		// Positive when the new board ranks first; for example, 3 free tiles before the draw and 2
		// after gives 1, so this returns true.
		return comparator.compareBoards(oldBoard, newBoard) > 0;
	}
}
