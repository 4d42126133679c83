/*
 * Robolectric tests that start ActivityOkey, drive its GameBoardView with synthetic down, move and
 * up sequences, and advance the main looper so that delayed bot turns run. Private state such as
 * the rack and the seat list is read by reflection through AppTest.field. Touch points come from
 * the same BoardLayout formulas that GameBoardView uses for hit-testing, so the tests follow
 * layout changes. Settings are written before start() so the new activity sees them, and the
 * scores default to 21.
 */
package com.zentelio.okey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.zentelio.okey.controller.BoardLayout;
import com.zentelio.okey.controller.GameBoardView;
import com.zentelio.okey.controller.PieceHelper;
import com.zentelio.okey.model.Board;
import com.zentelio.okey.model.EndOfGameData;
import com.zentelio.okey.model.GameData;
import com.zentelio.okey.model.Piece;
import com.zentelio.okey.model.PieceList;
import com.zentelio.okey.model.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.IntSupplier;

/**
 * The single-player table as the dashboard opens it; touches go through GameBoardView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ActivityOkeyTest {

	/**
	 * Booleans go through putBoolean and every other value is cast to String, so callers pass
	 * numbers as strings; commit writes synchronously, before the next activity reads the value.
	 */
	public static void setting(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else
			editor.putString(key, (String) value);
		editor.commit();
	}

	/**
	 * idleFor runs the main looper's tasks that fall due within millis, which lets delayed bot
	 * moves fire; idle(0) runs only those already due.
	 */
	public static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The seats to move, each time the turn changes while the looper runs for millis. */
	public static List<Integer> turns(IntSupplier turn, int millis) {
		List<Integer> turns = new ArrayList<Integer>();
		// Samples every 50 ms and collapses consecutive repeats, so the sequence 1, 1, 2, 3, 3, 0
		// gives [1, 2, 3, 0]; a turn that starts and ends within one step is missed.
		for (int time = 0; time < millis; time += 50) {
			if (turns.isEmpty() || turns.get(turns.size() - 1) != turn.getAsInt())
				turns.add(turn.getAsInt());
			idle(50);
		}
		return turns;
	}

	private static ActivityOkey start() {
		// setup runs the activity's create, start and resume steps; idle(0) then runs the work
		// they posted.
		ActivityOkey game = Robolectric.buildActivity(ActivityOkey.class).setup().get();
		idle(0);
		return game;
	}

	private static Piece[] rack(GameBoardView view) throws Exception {
		// Returns the view's current array; setGame and layoutTiles replace it, so tests read it
		// again after each move instead of keeping it.
		return (Piece[]) AppTest.field(view, "slots");
	}

	private static List hand(ActivityOkey game, int seat) {
		return (List) game.table.getHands().get(seat);
	}

	/** Pieces as sorted names, to compare tiles whatever their order. */
	public static List<String> names(Collection pieces) {
		List<String> names = new ArrayList<String>();
		for (Object piece : pieces)
			if (piece != null)
				names.add(piece.toString());
		Collections.sort(names);
		return names;
	}

	private static float[] slot(BoardLayout l, int index) {
		// Matches GameBoardView's slot position plus half a tile, so the touch lands mid-slot;
		// with piecesPerRow 12, index 14 gives column 2 and row 1.
		return new float[] { l.offsetX + (index % l.piecesPerRow) * l.tileSize + l.tileSize / 2,
				l.boardTop + (index / l.piecesPerRow) * l.unit + l.unit / 2 };
	}

	private static float[] center(RectF rect) {
		return new float[] { rect.centerX(), rect.centerY() };
	}

	public static void touch(View view, float[] from, float[] to, long time) {
		// All three events share downTime and come 20 ms apart; when from equals to, the release
		// is a tap, and its event time at time + 40 is what the double-tap check compares.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, to[0], to[1], 0));
	}

	/** The texts that drawing the view writes, each with where it was drawn. */
	public static List<Object[]> drawnTexts(View view) {
		final List<Object[]> texts = new ArrayList<Object[]>();
		// The anonymous Canvas records each text with its x and y before drawing it, so tests can
		// check where a string went.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(new Object[] { text, x, y });
				super.drawText(text, x, y, paint);
			}

			@Override
			public void drawTextOnPath(String text, Path path, float h, float v, Paint paint) {
				texts.add(new Object[] { text, h, v });
				super.drawTextOnPath(text, path, h, v, paint);
			}
		});
		return texts;
	}

	private static boolean drawnIn(List<Object[]> texts, String text, RectF rect) {
		for (Object[] drawn : texts)
			if (drawn[0].equals(text) && rect.contains((Float) drawn[1], (Float) drawn[2] - 1))
				return true;
		return false;
	}

	private static List<String> texts(List<Object[]> drawn) {
		List<String> texts = new ArrayList<String>();
		for (Object[] text : drawn)
			texts.add((String) text[0]);
		return texts;
	}

	@Test
	public void roundDealsAndShowsTheTable() throws Exception {
		ActivityOkey game = start();
		GameBoardView view = game.getGameView();
		assertEquals(0, game.table.getTurn());
		assertEquals(15, hand(game, 0).size());
		assertEquals(names(hand(game, 0)), names(Arrays.asList(rack(view))));
		List<Object[]> drawn = drawnTexts(view);
		BoardLayout l = view.layout;
		// DrawUtils writes the indicator's number inside the left button.
		assertTrue(drawnIn(drawn, String.valueOf(game.table.getIndicator().getNumber()),
				l.leftButtonRect));
		assertTrue(drawnIn(drawn, String.valueOf(game.table.getDeck().size()), l.rightButtonRect));
		assertTrue(texts(drawn).containsAll(Arrays.asList("Sen", "Asibe", "Ayati", "Ayrettin")));
		// Each of the four corners shows the default score of 21.
		assertEquals(4, Collections.frequency(texts(drawn), "21"));
		// the right-side number boxes are as wide as the left ones and end a margin off their tile
		assertEquals(l.bottomLeftNumberRect.width(), l.bottomRightNumberRect.width(), 0);
		assertEquals(l.topRightRect.left - BoardLayout.margin, l.topRightNumberRect.right, 0);
	}

	@Test
	public void humanDiscardsBotsPlayAndHumanDraws() throws Exception {
		ActivityOkey game = start();
		GameBoardView view = game.getGameView();
		BoardLayout l = view.layout;
		GameData table = game.table;
		// drawing with 15 tiles changes nothing
		touch(view, center(l.rightButtonRect), center(l.rightButtonRect), 0);
		assertEquals(15, hand(game, 0).size());
		assertEquals(48, table.getDeck().size());

		Piece thrown = rack(view)[0];
		// Dropping slot 0 on seat 0's corner discards the tile and passes the turn to seat 1.
		touch(view, slot(l, 0), center(l.bottomRightRect), 1000);
		assertEquals(14, hand(game, 0).size());
		assertSame(thrown, PieceHelper.lastPieceAt(table, 0));
		assertNull(rack(view)[0]);
		assertEquals(1, table.getTurn());
		// drawing on another seat's turn changes nothing
		touch(view, center(l.rightButtonRect), center(l.rightButtonRect), 2000);
		assertEquals(14, hand(game, 0).size());

		// 3500 ms lets seats 1 to 3 each draw and discard, which returns the turn to seat 0.
		idle(3500);
		assertEquals(0, table.getTurn());
		assertEquals(0, view.getActivePlayer());
		for (int seat = 1; seat < 4; seat++)
			assertEquals(14, hand(game, seat).size());
		assertTrue(PieceHelper.lastPieceAt(table, 3) != null);
		// discarding with 14 tiles changes nothing
		Piece kept = rack(view)[1];
		touch(view, slot(l, 1), center(l.bottomRightRect), 5000);
		assertSame(kept, rack(view)[1]);
		assertEquals(14, hand(game, 0).size());

		// The deck's first piece is the one a tap draws, and it lands in slot 0, the slot the
		// earlier discard emptied.
		Piece drawn = (Piece) table.getDeck().get(0);
		int deck = table.getDeck().size();
		touch(view, center(l.rightButtonRect), center(l.rightButtonRect), 6000);
		assertEquals(15, hand(game, 0).size());
		assertEquals(deck - 1, table.getDeck().size());
		assertSame(drawn, rack(view)[0]);
		assertEquals(names(hand(game, 0)), names(Arrays.asList(rack(view))));

		// a rack tile dragged onto another slot changes places with it
		Piece first = rack(view)[0];
		Piece third = rack(view)[2];
		touch(view, slot(l, 0), slot(l, 2), 7000);
		assertSame(third, rack(view)[0]);
		assertSame(first, rack(view)[2]);
	}

	@Test
	public void doubleTapDiscardsAndHumanTakesSeat3sDiscard() throws Exception {
		ActivityOkey game = start();
		GameBoardView view = game.getGameView();
		BoardLayout l = view.layout;
		touch(view, slot(l, 0), slot(l, 0), 0);
		touch(view, slot(l, 0), slot(l, 0), 100);
		assertEquals(14, hand(game, 0).size());
		assertEquals(1, game.table.getTurn());

		idle(3500);
		Piece offered = PieceHelper.lastPieceAt(game.table, 3);
		// A tap on seat 3's corner takes its last discard into the first empty slot, which is slot
		// 0.
		touch(view, center(l.bottomLeftRect), center(l.bottomLeftRect), 5000);
		assertEquals(15, hand(game, 0).size());
		assertSame(offered, rack(view)[0]);
		assertTrue(hand(game, 0).contains(offered));
		assertTrue(((List) game.table.getDiscards().get(3)).isEmpty()
				|| PieceHelper.lastPieceAt(game.table, 3) != offered);
	}

	@Test
	public void gostergeChargesEveryOtherSeatOfTheLowestHolder() throws Exception {
		setting("gosterge_enabled", true);
		ActivityOkey game = start();
		PieceList seats = (PieceList) AppTest.field(game, "seats");
		for (int round = 0; round < 30; round++) {
			int[] before = new int[4];
			for (int seat = 0; seat < 4; seat++)
				before[seat] = ((Player) seats.getPieces().get(seat)).getScore();
			game.startRound(false);
			int holder = -1;
			// Counting down leaves holder at the lowest seat holding the indicator; if seats 1 and
			// 3 both hold it, holder is 1.
			for (int seat = 3; seat >= 0; seat--)
				if (hand(game, seat).contains(game.table.getIndicator()))
					holder = seat;
			for (int seat = 0; seat < 4; seat++)
				assertEquals(before[seat] - (holder < 0 || seat == holder ? 0 : 1),
						((Player) seats.getPieces().get(seat)).getScore());
			if (holder >= 0) {
				String name = ((Player) seats.getPieces().get(holder)).getPlayerName();
				assertTrue(ShadowToast.showedCustomToast(
						game.getString(R.string.gosterge_gosterildi, name), R.id.text));
				return;
			}
		}
		throw new AssertionError("no seat held the indicator in 30 rounds");
	}

	private static List<Piece> meld(Piece... pieces) {
		return new ArrayList<Piece>(Arrays.asList(pieces));
	}

	/** Four melds of 14 tiles, none of them yellow 1. */
	private static List<List<Piece>> melds() {
		List<List<Piece>> melds = new ArrayList<List<Piece>>();
		melds.add(meld(Piece.of(1, 1), Piece.of(1, 2), Piece.of(1, 3)));
		melds.add(meld(Piece.of(2, 5), Piece.of(2, 6), Piece.of(2, 7)));
		melds.add(meld(Piece.of(3, 9), Piece.of(3, 10), Piece.of(3, 11), Piece.of(3, 12)));
		melds.add(meld(Piece.of(1, 8), Piece.of(2, 8), Piece.of(3, 8), Piece.of(4, 8)));
		return melds;
	}

	private static int score(Activity game, int seat) throws Exception {
		PieceList seats = (PieceList) AppTest.field(game, "seats");
		return ((Player) seats.getPieces().get(seat)).getScore();
	}

	@Test
	public void humanFinishIsScoredAndTheNextRoundKeepsTheScores() throws Exception {
		ActivityOkey game = start();
		GameBoardView view = game.getGameView();
		BoardLayout l = view.layout;
		game.table.setIndicator(Piece.of(4, 13));
		game.table.setOkey(Piece.of(4, 1));
		Piece finisher = Piece.of(1, 13);
		List hand = hand(game, 0);
		hand.clear();
		for (List<Piece> meld : melds())
			hand.addAll(meld);
		hand.add(finisher);
		Board board = new Board(game.table.getIndicator());
		board.setSeries(melds());
		view.layoutTiles(game.table, board);
		Piece[] rack = rack(view);
		assertSame(rack[0], hand.get(0));
		assertNull(rack[3]);

		// without red 1 the first run is too short: refused
		touch(view, slot(l, 0), center(l.leftButtonRect), 0);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertSame(hand.get(0), rack(view)[0]);

		int at = Arrays.asList(rack(view)).indexOf(finisher);
		// Dropping the finisher on the indicator leaves the four melds as groups, which finishes
		// the hand and opens the result screen.
		touch(view, slot(l, at), center(l.leftButtonRect), 1000);
		Intent finish = shadowOf(game).getNextStartedActivityForResult().intent;
		EndOfGameData data = (EndOfGameData) finish.getSerializableExtra("endOfGameData");
		assertEquals(0, data.getTurn());
		assertEquals(finisher, data.getLastPiece());
		assertEquals(melds(), data.getHands().get(0));
		// The winner keeps 21 and every other seat drops by 2; after the result returns, a new
		// table starts with seat 1 to move and the scores carry over.
		int[] expected = { 21, 19, 19, 19 };
		for (int seat = 0; seat < 4; seat++) {
			assertEquals(expected[seat], score(game, seat));
			assertEquals(expected[seat], ((Player) data.getPlayers().get(seat)).getScore());
		}

		GameData ended = game.table;
		shadowOf(game).receiveResult(finish, Activity.RESULT_OK, new Intent());
		assertNotSame(ended, game.table);
		assertEquals(1, game.table.getTurn());
		for (int seat = 0; seat < 4; seat++)
			assertEquals(expected[seat], score(game, seat));
	}

	@Test
	public void botFinishIsDoubledByColourAndEndsTheGame() throws Exception {
		setting("color_double_points_enabled", true);
		setting("initial_score", "2");
		ActivityOkey game = start();
		GameBoardView view = game.getGameView();
		// black indicator: colour 2 doubles the points
		game.table.setIndicator(Piece.of(2, 13));
		game.table.setOkey(Piece.of(2, 1));
		List hand = hand(game, 1);
		hand.clear();
		for (List<Piece> meld : melds())
			hand.addAll(meld);
		game.table.getDeck().add(0, Piece.of(4, 3));
		// the human throws a tile that is not the okey
		int thrown = 0;
		// Skips slots that hold the okey, so the human's discard is never the okey.
		while (rack(view)[thrown].equals(game.table.getOkey()))
			thrown++;
		touch(view, slot(view.layout, thrown), center(view.layout.bottomRightRect), 0);
		idle(1500);

		Intent finish = shadowOf(game).getNextStartedActivityForResult().intent;
		EndOfGameData data = (EndOfGameData) finish.getSerializableExtra("endOfGameData");
		assertEquals(1, data.getTurn());
		assertEquals(14, names(flatten(data.getHands().get(1))).size());
		// Each loser drops from 2 to -2 while seat 1 goes from 2 to 2; after the result every
		// score resets to 2 and seat 1 moves first.
		int[] expected = { -2, 2, -2, -2 };
		for (int seat = 0; seat < 4; seat++)
			assertEquals(expected[seat], score(game, seat));

		shadowOf(game).receiveResult(finish, Activity.RESULT_OK, new Intent());
		for (int seat = 0; seat < 4; seat++)
			assertEquals(2, score(game, seat));
		assertEquals(1, game.table.getTurn());
	}

	private static List flatten(Object series) {
		// Concatenates the groups of one seat; names() then drops nulls, so a size of 14 means
		// every tile is shown.
		List all = new ArrayList();
		for (Object group : (List) series)
			all.addAll((List) group);
		return all;
	}

	@Test
	public void emptyDeckStartsANewRoundKeepingTheScores() throws Exception {
		ActivityOkey game = start();
		GameBoardView view = game.getGameView();
		((Player) ((PieceList) AppTest.field(game, "seats")).getPieces().get(2)).setScore(15);
		GameData ended = game.table;
		ended.getDeck().clear();
		touch(view, slot(view.layout, 0), center(view.layout.bottomRightRect), 0);
		assertNotSame(ended, game.table);
		assertEquals(15, hand(game, 1).size());
		assertTrue(ShadowToast.showedCustomToast(game.getString(R.string.pieces_exhausted_message),
				R.id.text));
		assertEquals(15, score(game, 2));
		assertEquals(21, score(game, 0));
	}

	@Test
	public void pauseSavesAndANewTableResumesTheBot() throws Exception {
		ActivityController<ActivityOkey> first = Robolectric.buildActivity(ActivityOkey.class).setup();
		idle(0);
		GameBoardView view = first.get().getGameView();
		touch(view, slot(view.layout, 0), center(view.layout.bottomRightRect), 0);
		first.pause();
		List<String> hand1 = names(hand(first.get(), 1));

		ActivityOkey second = start();
		assertEquals(1, second.table.getTurn());
		assertEquals(hand1, names(hand(second, 1)));
		idle(3500);
		assertEquals(0, second.table.getTurn());
		assertEquals(1, first.get().table.getTurn());
	}

	@Test
	public void pauseLongerThanTheBotDelayResumesTheBotsOnce() throws Exception {
		ActivityController<ActivityOkey> controller = Robolectric.buildActivity(ActivityOkey.class).setup();
		idle(0);
		final ActivityOkey game = controller.get();
		GameBoardView view = game.getGameView();
		touch(view, slot(view.layout, 0), center(view.layout.bottomRightRect), 0);
		controller.pause().stop();
		idle(1500);
		controller.restart().resume();
		assertEquals(Arrays.asList(1, 2, 3, 0), turns(() -> game.table.getTurn(), 5000));
		for (int seat = 1; seat < 4; seat++)
			assertEquals(14, hand(game, seat).size());
		touch(view, center(view.layout.rightButtonRect), center(view.layout.rightButtonRect), 9000);
		assertEquals(15, hand(game, 0).size());
	}

	@Test
	public void logSuggestionLaysTheHandOutInPairs() throws Exception {
		ActivityOkey game = start();
		List hand = hand(game, 0);
		hand.set(1, ((Piece) hand.get(0)).copy());
		hand.set(5, ((Piece) hand.get(4)).copy());
		game.logSuggestion();
		Piece[] rack = rack(game.getGameView());
		assertEquals(rack[0], rack[1]);
		assertNull(rack[2]);
		assertEquals(rack[3], rack[4]);
		assertNull(rack[5]);
		assertEquals(names(hand), names(Arrays.asList(rack)));
	}
}
