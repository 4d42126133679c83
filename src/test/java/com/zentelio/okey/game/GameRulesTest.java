/*
 * Checks the game package's rules on small hands built in 20-slot racks. It covers
 * BoardSolver.evaluateHand codes, BoardSolver.solve choosing the split that leaves no tile free, a
 * bot breaking a meld to throw, Scores deductions and Rack drops. In a rack list, null is an empty
 * slot, and slots 0 to 9 and 10 to 19 are treated as two rows.
 */
package com.zentelio.okey.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zentelio.okey.surface.Rack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game package's rules that GameActivity's table rests on, and the rack's drops.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	/** Yellow 1 is the okey. */
	private static final Piece OKEY = new Piece(1, 4);

	/** Twenty rack slots with the pieces from slot start on; the rest are empty. */
	private static List<Piece> slots(int start, Piece... pieces) {
		// Twenty nulls are copied into an ArrayList so that set can place tiles; a start that
		// pushes past slot 19 makes set throw IndexOutOfBoundsException.
		List<Piece> slots = new ArrayList<Piece>(Arrays.asList(new Piece[20]));
		for (int i = 0; i < pieces.length; i++)
			slots.set(start + i, pieces[i]);
		return slots;
	}

	/**
	 * Builds count pairs from red 2 upward, each value twice: pairs(7) is red 2, red 2, red 3, red
	 * 3 and so on up to red 8 twice, fourteen tiles.
	 */
	private static Piece[] pairs(int count) {
		Piece[] pairs = new Piece[count * 2];
		for (int i = 0; i < count; i++) {
			pairs[2 * i] = Piece.red(i + 2);
			pairs[2 * i + 1] = Piece.red(i + 2);
		}
		return pairs;
	}

	@Test
	public void evaluateHandJudgesPairsMeldsAndBlocks() {
		Piece thrown = Piece.black(13);
		// The test expects 1002 for seven pairs, 1001 for a hand of melds and 1000 for any other
		// hand.
		assertEquals(1002, BoardSolver.evaluateHand(slots(0, pairs(7)), thrown, OKEY));
		// an okey pairs up with a single tile
		List<Piece> withOkey = slots(0, pairs(6));
		// Six pairs fill slots 0 to 11, so blue 11 and the okey in slots 12 and 13 make the
		// seventh pair.
		withOkey.set(12, Piece.blue(11));
		withOkey.set(13, new Piece(1, 4));
		assertEquals(1002, BoardSolver.evaluateHand(withOkey, thrown, OKEY));
		// With blue 12 in place of the okey, two single tiles are left, so the hand no longer
		// counts.
		withOkey.set(13, Piece.blue(12));
		assertEquals(1000, BoardSolver.evaluateHand(withOkey, thrown, OKEY));
		// one okey pairs up with one of three single tiles only
		List<Piece> threeSingles = slots(0, pairs(5));
		threeSingles.set(10, Piece.blue(11));
		threeSingles.set(11, Piece.black(12));
		threeSingles.set(12, Piece.blue(13));
		threeSingles.set(13, new Piece(1, 4));
		// The okey pairs with blue 11, which still leaves black 12 and blue 13 single.
		assertEquals(1000, BoardSolver.evaluateHand(threeSingles, thrown, OKEY));

		// The empty fourth slot closes the red 1, okey, red 3 block before blue 5-6-7, with the
		// okey standing for red 2; black, yellow and blue 9 then form a group in slots 10 to 12.
		List<Piece> melds = slots(0, Piece.red(1), new Piece(1, 4), Piece.red(3), null,
				Piece.blue(5), Piece.blue(6), Piece.blue(7));
		melds.set(10, Piece.black(9));
		melds.set(11, Piece.yellow(9));
		melds.set(12, Piece.blue(9));
		assertEquals(1001, BoardSolver.evaluateHand(melds, thrown, OKEY));
		// Black 9, yellow 9, black 10 is neither a group nor a run.
		melds.set(12, Piece.black(10));
		assertEquals(1000, BoardSolver.evaluateHand(melds, thrown, OKEY));
		// the thrown tile is no part of the block it sits beside
		assertEquals(1001, BoardSolver.evaluateHand(
				slots(0, Piece.red(1), Piece.red(2), Piece.red(3), thrown), thrown, OKEY));

		// a block is closed after slot 9 even without an empty slot
		Piece[] run = { Piece.red(1), Piece.red(2), Piece.red(3), Piece.red(4), Piece.red(5),
				Piece.red(6) };
		// From slot 7 the run splits into red 1-3 in slots 7 to 9 and red 4-6 in slots 10 to 12,
		// which are two melds.
		assertEquals(1001, BoardSolver.evaluateHand(slots(7, run), thrown, OKEY));
		// From slot 8, red 1-2 stays alone in slots 8 and 9, a block of two that is no meld.
		assertEquals(1000, BoardSolver.evaluateHand(slots(8, run), thrown, OKEY));
	}

	/**
	 * Counts the free tiles BoardSolver.solve leaves when called with 1 and 4, the number and
	 * colour OKEY is built from.
	 */
	private static int freeTiles(Piece... hand) {
		return new BoardSolver(new ArrayList<Piece>(Arrays.asList(hand))).solve(1, 4, null)
				.getFreeTiles().size();
	}

	@Test
	public void solverTriesEveryBranchAndRunsThroughFilledGaps() {
		// red 5-6-7 and black 2-5 come first, but 5-6-7, black 2-4 and the 5s leave nothing free
		assertEquals(0, freeTiles(Piece.red(5), Piece.red(6), Piece.red(7), Piece.black(2),
				Piece.black(3), Piece.black(4), Piece.black(5), Piece.blue(5), Piece.yellow(5)));
		// The okey fills the red 6 gap, which makes red 4 to 9 one run.
		assertEquals(0, freeTiles(Piece.red(4), Piece.red(5), Piece.red(7), Piece.red(8),
				Piece.red(9), new Piece(1, 4)));
	}

	@Test
	public void botWithFiveMeldsBreaksOneToThrow() {
		GameState game = new GameState();
		game.startGame();
		Player bot = game.getPlayer(1);
		bot.getHand().clear();
		// number rises by two on every pass, skipped ones included: with an okey number of 5 the
		// groups are 1, 3, 7, 9 and 11, each in red, blue and black, fifteen tiles.
		for (int number = 1, groups = 0; groups < 5; number += 2) {
			if (number == game.getOkey().getNumber())
				continue;
			bot.getHand().addAll(Arrays.asList(Piece.red(number), Piece.blue(number), Piece.black(number)));
			groups++;
		}
		bot.setInitialBoard(game.getOkey());
		assertEquals(5, bot.getBoard().getMelds().size());
		// play may end the turn by throwing TileException; when it does, the hand must not be
		// marked closed.
		try {
			bot.play();
		} catch (TileException turnOver) {
			assertFalse(turnOver.isClosedHand());
		}
		// After throwing one tile the bot keeps 14, and the meld it broke leaves two free tiles.
		assertEquals(14, bot.getHand().size());
		assertEquals(2, bot.getBoard().getFreeTiles().size());
	}

	@Test
	public void scoresDeductFromTheOtherSeatsUntilOneReachesZero() {
		Scores scores = new Scores(5);
		// Seat 2 keeps 5, while the other three drop from 5 to 2.
		scores.deduct(2, 3);
		assertArrayEquals(new int[] { 2, 2, 5, 2 }, scores.getScores());
		assertFalse(scores.isGameOver());
		// no seat won: all four lose
		scores.deduct(-1, 2);
		// A seat of -1 takes 2 from all four seats; seat 0 reaching zero ends the game.
		assertArrayEquals(new int[] { 0, 0, 3, 0 }, scores.getScores());
		assertTrue(scores.isGameOver());
	}

	/** Drags the tile in slot 10 so that it is held over slots at and right of the given one. */
	private static Piece[] drop(List<Piece> pieces, int over) {
		// A width of 500 over ten columns gives slots 50 px wide.
		Rack rack = new Rack(0, 500, 400, pieces);
		Piece dragged = rack.pieceAt(10);
		Canvas canvas = new Canvas(Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888));
		// slots are 50 wide: picked 25 px into the tile, held 5 px below the rack's top
		rack.drawWithDrag(dragged, 25, 210, over * 50 + 50, 15, canvas, 0, 0);
		// With the finger at over*50+50 and the tile held 25 px from its left, the tile spans from
		// over*50+25, half over slot over and half over the next: over 1 gives 75 to 125, across
		// slots 1 and 2.
		rack.dropPiece(dragged, over * 50 + 50, 15);
		// The array has exactly twenty slots, so index 10 is the dragged tile's old slot.
		return (Piece[]) rack.getPieces().toArray(new Piece[20]);
	}

	@Test
	public void rackDropsIntoEmptySlotsAndShiftsRunsTowardTheRoom() {
		Piece a = Piece.red(1), b = Piece.red(2), c = Piece.red(3), d = Piece.red(4);
		Piece x = Piece.blue(7);
		List<Piece> left = slots(0, a, b, c, d);
		left.set(10, x);
		Rack rack = new Rack(0, 500, 400, left);
		// x 225 lies in slot 4 (200 to 250), which is empty, so x lands there without a preceding
		// drawWithDrag and slot 10 empties.
		rack.dropPiece(x, 225, 15);
		assertEquals(Arrays.asList(a, b, c, d, x), rack.getPieces().subList(0, 5));
		assertEquals(null, rack.pieceAt(10));

		// held over b and c: the room is on the right
		Piece[] shifted = drop(left, 1);
		// c and d each move one slot right, into empty slot 4, to make room for x in slot 2.
		assertArrayEquals(new Piece[] { a, b, x, c, d, null }, Arrays.copyOf(shifted, 6));
		assertEquals(null, shifted[10]);

		List<Piece> right = slots(6, a, b, c, d);
		right.set(10, x);
		// Red 1-4 sit in slots 6 to 9 and the row ends after slot 9, so a and b shift left into
		// slot 5 and x takes slot 7.
		shifted = drop(right, 7);
		assertArrayEquals(new Piece[] { null, a, b, x, c, d }, Arrays.copyOfRange(shifted, 4, 10));

		// markers over b and c, then none once held lower: a drop on an occupied slot moves nothing
		rack = new Rack(0, 500, 400, left);
		Canvas canvas = new Canvas(Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888));
		rack.drawWithDrag(x, 25, 210, 100, 15, canvas, 0, 0);
		rack.drawWithDrag(x, 25, 210, 100, 80, canvas, 0, 0);
		// Dropping at the lower height, where no markers were drawn, leaves every slot as it was.
		rack.dropPiece(x, 100, 80);
		assertEquals(left, rack.getPieces());

		// Slots 0 to 9 are all full and x is in slot 10, so the upper row has no room and the drop
		// changes nothing.
		List<Piece> full = slots(0, a, b, c, d, a, b, c, d, a, b, x);
		assertArrayEquals(full.toArray(), drop(full, 1));
	}
}
