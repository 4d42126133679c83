/*
 * Checks the model package: HandSolver.evaluateFinish codes and solve, GameDataHelper's refusals
 * on a dealt table, GreedyDiscardStrategy on single-seat tables, and how jokers compare. Piece.of
 * takes the colour first, then the number. melds builds a hand from a chosen first meld plus
 * colour-2 5-7, colour-3 9-12 and the four 8s, which is fourteen tiles when the first meld has
 * three.
 */
package com.zentelio.okey.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * The model's rules that ActivityOkey's table rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

	/** Yellow 13, so the okey is yellow 1. */
	private static final Piece INDICATOR = Piece.of(4, 13);
	/**
	 * The okey that INDICATOR implies; the tests pass both, so the two must agree.
	 */
	private static final Piece OKEY = Piece.of(4, 1);

	/**
	 * Inclusive at both ends: run(1, 1, 3) is colour 1, numbers 1, 2 and 3.
	 */
	private static List<Piece> run(int color, int from, int to) {
		List<Piece> run = new ArrayList<Piece>();
		for (int number = from; number <= to; number++)
			run.add(Piece.of(color, number));
		return run;
	}

	private static List<List<Piece>> melds(List<Piece> first) {
		return new ArrayList<List<Piece>>(Arrays.asList(first, run(2, 5, 7), run(3, 9, 12),
				Arrays.asList(Piece.of(1, 8), Piece.of(2, 8), Piece.of(3, 8), Piece.of(4, 8))));
	}

	@Test
	public void evaluateFinishCodes() {
		Piece plain = Piece.of(1, 13);
		// The codes this test expects: 1 for a melds finish with a plain tile, 2 with the okey, 3
		// for seven pairs with a plain tile, 4 with the okey, and 0 for no finish.
		assertEquals(1, HandSolver.evaluateFinish(plain, melds(run(1, 1, 3)), INDICATOR));
		assertEquals(2, HandSolver.evaluateFinish(OKEY, melds(run(1, 1, 3)), INDICATOR));
		// the okey stands in for red 2
		assertEquals(1, HandSolver.evaluateFinish(plain,
				melds(Arrays.asList(Piece.of(1, 1), OKEY, Piece.of(1, 3))), INDICATOR));
		// Seven pairs of colour 2, numbers 1 to 7, held as the raw lists that evaluateFinish
		// takes.
		List pairs = new ArrayList();
		for (int number = 1; number <= 7; number++)
			pairs.add(Arrays.asList(Piece.of(2, number), Piece.of(2, number)));
		assertEquals(3, HandSolver.evaluateFinish(plain, pairs, INDICATOR));
		assertEquals(4, HandSolver.evaluateFinish(OKEY, pairs, INDICATOR));
		// a run of mixed colours, or a hand that is not 14 tiles, does not finish
		assertEquals(0, HandSolver.evaluateFinish(plain,
				melds(Arrays.asList(Piece.of(1, 1), Piece.of(1, 2), Piece.of(2, 3))), INDICATOR));
		// A first meld of two tiles gives a 13-tile hand.
		assertEquals(0, HandSolver.evaluateFinish(plain, melds(run(1, 1, 2)), INDICATOR));
	}

	@Test
	public void gameDataHelperRefusesAndKeepsTheTable() {
		// Seat 0 starts with 15 tiles and the turn.
		GameData table = GameDataHelper.newGame(0);
		List discards3 = (List) table.getDiscards().get(3);
		// Puts a piece in seat 3's pile, so that seat 0 has something it could try to take.
		discards3.add(Piece.of(1, 5));
		// seat 1 is not to move; seat 0 holds 15, so it may not take a discard
		assertFalse(GameDataHelper.dropPiece(table, 1, (Piece) ((List) table.getHands().get(1)).get(0)));
		assertFalse(GameDataHelper.takeDiscard(table, 0, Piece.of(1, 5)));
		// The refused calls leave the pile, the hand and the turn as they were.
		assertEquals(1, discards3.size());
		assertEquals(15, ((List) table.getHands().get(0)).size());
		assertEquals(0, table.getTurn());
		// a draw naming another piece than the deck's first is refused
		Piece first = (Piece) table.getDeck().get(0);
		// Picks a piece that is sure to differ from the deck's first one.
		Piece other = first.equals(Piece.of(1, 5)) ? Piece.of(1, 6) : Piece.of(1, 5);
		// Seat 0 throws a tile to get down to 14, which may pass the turn; the turn is then set
		// back to 0, so only the named piece can cause the refusal.
		GameDataHelper.dropPiece(table, 0, (Piece) ((List) table.getHands().get(0)).get(0));
		table.setTurn(0);
		assertFalse(GameDataHelper.drawFromDeck(table, 0, other));
		assertEquals(14, ((List) table.getHands().get(0)).size());
	}

	/**
	 * One seat at index 0, holding a LinkedList copy of the hand, and one empty discard pile.
	 */
	private static GameData table(List hand) {
		GameData table = new GameData();
		table.setIndicator(INDICATOR);
		table.setOkey(OKEY);
		table.setHands(Arrays.asList(new LinkedList(hand)));
		table.setDiscards(Arrays.asList(new ArrayList()));
		return table;
	}

	@Test
	public void greedyStrategyFinishesOrThrowsAFreeTileOtherThanTheOkey() {
		DiscardStrategy strategy = new GreedyDiscardStrategy();
		List hand = new ArrayList();
		// Red 1-4 plus the other three melds give 15 tiles; throwing one leaves 14 in melds, so
		// chooseDiscard reports the finish by exception, carrying the thrown piece and the series.
		for (List<Piece> meld : melds(run(1, 1, 4)))
			hand.addAll(meld);
		try {
			strategy.chooseDiscard(table(hand), 0);
			fail("a hand of melds alone finishes");
		} catch (GameFinishedException finished) {
			assertNotNull(finished.getPiece());
			int tiles = 0;
			for (Object series : finished.getSeries())
				tiles += ((List) series).size();
			assertEquals(14, tiles);
		}
		try {
			// Okey, red 5 and colour-2 9 fit no meld, and the test expects red 5 to be thrown
			// rather than the okey.
			assertEquals(Piece.of(1, 5), strategy.chooseDiscard(
					table(Arrays.asList(OKEY, Piece.of(1, 5), Piece.of(2, 9))), 0));
		} catch (GameFinishedException finished) {
			fail("loose tiles do not finish");
		}
	}

	@Test
	public void solverTriesEveryBranchAndEachSolveStandsAlone() {
		// red 5-6-7 and blue 2-5 come first, but 5-6-7, blue 2-4 and the 5s leave nothing free
		List hand = new ArrayList(run(1, 5, 7));
		hand.addAll(run(3, 2, 5));
		hand.addAll(Arrays.asList(Piece.of(2, 5), Piece.of(4, 5)));
		HandSolver solver = new HandSolver();
		// Nine tiles: red 5-7, blue 2-5 and the 5s of colours 2 and 4. Red 5-7, blue 2-4 and the
		// three remaining 5s use all nine tiles in three series.
		Board board = solver.solve(hand, INDICATOR);
		assertEquals(Collections.EMPTY_LIST, board.getFreeTiles());
		assertEquals(3, board.getSeries().size());
		List loose = Arrays.asList(Piece.of(1, 1), Piece.of(2, 9));
		// A second solve on the same solver returns only its own two loose tiles, with nothing
		// carried over from the first hand.
		assertEquals(loose, solver.solve(loose, INDICATOR).getFreeTiles());
	}

	@Test
	public void jokersHashAndSortAsTheyEqual() {
		Piece joker = Piece.ofJoker(1, 5);
		// Jokers built from different arguments are equal and hash alike.
		assertTrue(new HashSet(Arrays.asList(joker)).contains(Piece.ofJoker(2, 7)));
		PieceNumberColorComparator comparator = new PieceNumberColorComparator();
		assertEquals(0, comparator.compare(joker, Piece.ofJoker(1, 5)));
		assertEquals(0, comparator.compare(OKEY, Piece.of(4, 1)));
		// A joker sorts after the plain piece with the same colour and number.
		assertEquals(1, comparator.compare(joker, Piece.of(1, 5)));
	}
}
