/*
 * Drives GameActivity's table under Robolectric. start builds and resumes the activity, and the
 * helpers turn rack slots, the deck, the middle, the discard zone and seat 3's pile into surface
 * points that touch drags between at given times. Some tests swap the dealt game for a prepared
 * GameState and Rack through restoreGame. They then read the scores, the toasts and the for-result
 * activity that a finished round starts. comeBack returns from that finish screen, after which the
 * surface holds a new GameState.
 */
package com.zentelio.okey.surface;

import static com.zentelio.okey.ActivityOkeyTest.drawnTexts;
import static com.zentelio.okey.ActivityOkeyTest.idle;
import static com.zentelio.okey.ActivityOkeyTest.names;
import static com.zentelio.okey.ActivityOkeyTest.setting;
import static com.zentelio.okey.ActivityOkeyTest.touch;
import static com.zentelio.okey.ActivityOkeyTest.turns;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import com.zentelio.okey.R;
import com.zentelio.okey.game.BoardSolver;
import com.zentelio.okey.game.GameState;
import com.zentelio.okey.game.Piece;
import com.zentelio.okey.game.Scores;
import com.zentelio.okey.game.TileHand;
import com.zentelio.okey.settings.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The GameActivity table as its launcher entry starts it; touches go through
 * GameSurface.onTouchEvent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GameActivityTest {

	/**
	 * Set by start, which every test calls first.
	 */
	private ActivityController<GameActivity> controller;
	private GameSurface surface;

	private void start() {
		// setup() carries the activity through create, start, resume and visible, so the surface
		// has its size before the helpers read it.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		idle(0);
		surface = (GameSurface) controller.get().findViewById(R.id.okeyView);
	}

	private float[] slot(int index) {
		Rack rack = surface.getLayout();
		int h = surface.getHeight();
		// Aims at the centre of column index%10, assuming the rack fills the lower half with each
		// row a quarter of the height tall. For example, index 13 gives x at 3.5 slot widths and y
		// at h/2 + h/4 + 10.
		return new float[] { (index % 10) * rack.getSlotWidth() + rack.getSlotWidth() / 2,
				h / 2 + (index >= 10 ? h / 4 : 0) + 10 };
	}

	private float[] middle(float shift) {
		Rack rack = surface.getLayout();
		// Centres a tile-high strip vertically in the upper half; shift moves the point by that
		// many slot widths from the horizontal centre.
		int top = (surface.getHeight() / 2 - rack.getSlotHeight()) / 2;
		return new float[] { surface.getWidth() / 2 + shift * rack.getSlotWidth(),
				top + rack.getSlotHeight() / 2 };
	}

	private float[] deck() {
		// Half a slot right of the centre.
		return middle(0.5f);
	}

	private float[] discardZone() {
		// Near the top right corner, 90% across and 10% down.
		return new float[] { surface.getWidth() * 0.9f, surface.getHeight() * 0.1f };
	}

	private float[] pile3() {
		Rack rack = surface.getLayout();
		// Half a slot left of the quarter width and half a tile below the quarter height.
		return new float[] { surface.getWidth() / 4 - rack.getSlotWidth() / 2,
				surface.getHeight() / 4 + rack.getSlotHeight() / 2 };
	}

	private int[] scores() {
		// Cloned so that a snapshot stays fixed while play changes the scores.
		return surface.getGame().getScores().getScores().clone();
	}

	/** A rack of the surface's size holding the tiles from slot 0 on. */
	private Rack rack(List<Piece> tiles) {
		// The top sits at half the height, so its slots lie where slot aims.
		return new Rack(surface.getHeight() / 2, surface.getWidth(), surface.getHeight() / 2, tiles);
	}

	/** Tiles of distinct values that are not the okey, each twice when paired. */
	private static List<Piece> tiles(Piece okey, int count, boolean paired) {
		List<Piece> tiles = new ArrayList<Piece>();
		for (int number = 1; tiles.size() < count; number++) {
			// Walks colour 1 through numbers 1 to 13, then colour 2, and so on: number 14 becomes
			// colour 2, number 1.
			Piece piece = new Piece((number - 1) % 13 + 1, (number - 1) / 13 + 1);
			// Skips the okey's value, so no tile acts as the okey by accident.
			if (BoardSolver.sameTile(piece, okey))
				continue;
			tiles.add(piece);
			// With paired set, the list grows by two per value, so an even count stops exactly: 14
			// gives seven pairs.
			if (paired)
				tiles.add(new Piece(piece.getNumber(), piece.getColor()));
		}
		return tiles;
	}

	/** Comes back from the finish screen as Android brings a stopped activity back. */
	private void comeBack() {
		// The finish screen's intent is read before the lifecycle moves on.
		Intent finished = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		controller.pause().stop().restart();
		// Delivers a cancelled result to the restarted activity, as closing the finish screen
		// would.
		shadowOf(controller.get()).receiveResult(finished, Activity.RESULT_CANCELED, null);
		controller.resume();
		idle(0);
	}

	@Test
	public void roundDealsAndShowsTheTable() {
		start();
		GameState game = surface.getGame();
		Rack rack = surface.getLayout();
		assertEquals(15, rack.getPieceCount());
		// The rack holds the same tiles as seat 0's dealt hand.
		assertEquals(names(game.firstPlayer().getHand()), names(rack.getPieces()));
		List<String> texts = new ArrayList<String>();
		for (Object[] drawn : drawnTexts(surface))
			texts.add((String) drawn[0]);
		assertTrue(texts.contains(String.valueOf(game.getIndicator().getNumber())));
		// 48 is the deck size after dealing, the same count checked after a new game below.
		assertTrue(texts.contains("48"));
		// Each label puts the seat's score in brackets before its name; 21 is the starting score
		// here.
		assertTrue(texts.containsAll(Arrays.asList("(21)  Ben", "(21)  Oyuncu 1", "(21)  Oyuncu 2",
				"(21)  Oyuncu 3")));
		// on a tall canvas the side labels' paths still run past the end of their text
		final List<Float> room = new ArrayList<Float>();
		TileRenderer.drawPlayerLabels(new Canvas(Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawTextOnPath(String text, Path path, float h, float v, Paint paint) {
				// Records the path length left after the horizontal offset and the text width.
				room.add(new PathMeasure(path, false).getLength() - h - paint.measureText(text));
			}
		}, 0, new String[] { "Ben", "Oyuncu 1", "Oyuncu 2", "Oyuncu 3" }, new int[4], 1280, 800);
		// Only the two side labels are drawn on paths.
		assertEquals(2, room.size());
		assertTrue(room.toString(), Collections.min(room) >= 0);
	}

	@Test
	public void humanTurnThenBotsThenDrawAndTake() {
		start();
		GameState game = surface.getGame();
		Rack rack = surface.getLayout();
		Piece thrown = rack.pieceAt(0);
		// Dragging slot 0 to the discard zone throws the tile onto seat 0's pile and passes the
		// turn to seat 1.
		touch(surface, slot(0), discardZone(), 0);
		assertNull(rack.pieceAt(0));
		assertSame(thrown, game.peekPile(0));
		assertEquals(1, game.getTurn());
		// Tapping the deck off-turn only shows the waiting toast.
		touch(surface, deck(), deck(), 100);
		assertEquals("Diğer Oyuncuları Bekleyiniz .", ShadowToast.getTextOfLatestToast());

		// Within 2000 ms the three bots each play and the turn returns to seat 0, with seat 3's
		// throw on its pile.
		idle(2000);
		assertEquals(0, game.getTurn());
		assertTrue(game.peekPile(3) != null);
		Piece kept = rack.pieceAt(1);
		// Seat 0 holds 14 tiles and has not drawn, so the throw is refused and the tile stays in
		// place.
		touch(surface, slot(1), discardZone(), 3000);
		assertEquals(surface.getResources().getString(R.string.hand_stone),
				ShadowToast.getTextOfLatestToast());
		assertSame(kept, rack.pieceAt(1));

		int deckSize = game.deckSize();
		// Drawing into emptied slot 0 takes one tile off the deck and brings the hand back to 15.
		touch(surface, deck(), slot(0), 4000);
		assertEquals(deckSize - 1, game.deckSize());
		assertTrue(rack.pieceAt(0) != null);
		assertEquals(15, rack.getPieceCount());
		// A drag between rack slots moves only that tile.
		touch(surface, slot(2), slot(17), 5000);
		assertSame(kept, rack.pieceAt(1));
		assertNull(rack.pieceAt(2));
		assertTrue(rack.pieceAt(17) != null);

		touch(surface, slot(17), discardZone(), 6000);
		idle(2000);
		Piece offered = game.peekPile(3);
		// Taking seat 3's throw from its pile fills emptied slot 2.
		touch(surface, pile3(), slot(2), 9000);
		assertSame(offered, rack.pieceAt(2));
		assertEquals(15, rack.getPieceCount());
	}

	@Test
	public void humanFinishIsScoredAndAGameOverStartsANewGame() {
		// A starting score of 8 means one finish worth 8 ends the game.
		setting("initial_score", "8");
		start();
		GameState game = new GameState();
		game.startGame();
		game.setScores(new Scores(8));
		Piece okey = game.getOkey();
		// Seven pairs fill slots 0 to 13 and the okey sits in slot 14, fifteen tiles.
		List<Piece> tiles = tiles(okey, 14, true);
		tiles.add(okey);
		surface.restoreGame(game, rack(tiles));

		// Dragging slot 0's tile to the middle is refused with this toast, the hand stays at 15
		// and no finish screen starts.
		touch(surface, slot(0), middle(0), 0);
		assertEquals("El Bitmeden Okey Atamazsınız.", ShadowToast.getTextOfLatestToast());
		assertEquals(15, surface.getLayout().getPieceCount());
		assertNull(shadowOf(controller.get()).peekNextStartedActivityForResult());

		// seven pairs (+2) finished with the okey (doubled): 8 points
		touch(surface, slot(14), middle(0), 1000);
		// Seats 1 to 3 each lose 8 from 8, while seat 0 keeps its score.
		assertTrue(Arrays.equals(new int[] { 8, 0, 0, 0 }, scores()));
		ShadowActivity.IntentForResult finish = shadowOf(controller.get())
				.peekNextStartedActivityForResult();
		// The test expects 102 for seat 0's finish, and 101 for a bot's finish or a round without
		// a winner.
		assertEquals(102, finish.requestCode);
		assertEquals(0, finish.intent.getIntExtra("winnerIndex", -1));
		assertEquals("Ben", finish.intent.getStringExtra("winnerName"));
		TileHand hand = (TileHand) finish.intent.getSerializableExtra("boardModel");
		// The finish screen gets the 14 melded tiles, the okey having been thrown.
		assertEquals(names(tiles.subList(0, 14)), names(flatten(hand.getMelds())));
		// The play counter in shared preferences counts this finished game.
		assertEquals("1", controller.get().getSharedPreferences("OkeySharedPreferences",
				Context.MODE_PRIVATE).getString("GamePlayCounter", null));

		// With three seats at zero the game is over, so coming back starts a new one with every
		// seat at 8.
		comeBack();
		assertNotSame(game, surface.getGame());
		assertTrue(Arrays.equals(new int[] { 8, 8, 8, 8 }, scores()));
		assertEquals(15, surface.getLayout().getPieceCount());
		assertEquals(48, surface.getGame().deckSize());
		// The ended game's save file is gone.
		assertFalse(new File(controller.get().getFilesDir(), "okey.state.1").exists());
	}

	private static List flatten(List melds) {
		List all = new ArrayList();
		for (Object meld : melds)
			all.addAll((List) meld);
		return all;
	}

	@Test
	public void botFinishIsDoubledByColourAndTheNextRoundKeepsTheScores() {
		setting("color_double_points_enabled", true);
		start();
		GameState game;
		// Deals again until the indicator's colour is 1 or 2.
		do {
			game = new GameState();
			game.startGame();
		} while (game.getIndicator().getColor() > 2);
		game.setScores(new Scores(21));
		Piece okey = game.getOkey();
		// seat 1 holds runs in the three colours that are not the okey's, and a group
		int[] colors = new int[3];
		// Collects the three colours other than the okey's, in rising order.
		for (int color = 1, i = 0; color <= 4; color++)
			if (color != okey.getColor())
				colors[i++] = color;
		// Runs 1-3 in the first two colours and 1-4 in the third, plus the four 10s, or the four
		// 11s when the okey is a 10: fourteen tiles.
		List<Piece> melds = new ArrayList<Piece>();
		for (int i = 0; i < 3; i++)
			for (int number = 1; number <= (i == 2 ? 4 : 3); number++)
				melds.add(new Piece(number, colors[i]));
		for (int color = 1; color <= 4; color++)
			melds.add(new Piece(okey.getNumber() == 10 ? 11 : 10, color));
		game.getPlayer(1).getHand().clear();
		game.getPlayer(1).getHand().addAll(melds);
		game.getPlayer(1).setInitialBoard(okey);
		assertTrue(game.getPlayer(1).getBoard().getFreeTiles().isEmpty());
		// the tiles seat 1 may take or draw fit none of its melds
		List<Piece> loose = Arrays.asList(new Piece(7, colors[0]), new Piece(8, colors[1]));
		// The first colour's 7 goes on seat 0's pile and the second colour's 8 back to the deck;
		// neither extends a run or fits the group.
		game.discard(0, loose.get(0));
		game.returnToDeck(loose.get(1));
		// Seat 0 keeps 14 tiles after its throw, so the turn belongs to seat 1.
		surface.restoreGame(game, rack(new ArrayList<Piece>(game.firstPlayer().getHand().subList(0, 14))));

		idle(1000);
		// Seat 1 finishes, and the other three each lose 4 from 21.
		assertTrue(Arrays.equals(new int[] { 17, 21, 17, 17 }, scores()));
		ShadowActivity.IntentForResult finish = shadowOf(controller.get())
				.peekNextStartedActivityForResult();
		assertEquals(101, finish.requestCode);
		assertEquals(1, finish.intent.getIntExtra("winnerIndex", -1));
		// The finish screen carries the bot's own melds list.
		assertSame(game.getPlayer(1).getBoard().getMelds(),
				((TileHand) finish.intent.getSerializableExtra("boardModel")).getMelds());

		comeBack();
		assertNotSame(game, surface.getGame());
		// No seat reached zero, so the next round keeps the scores.
		assertTrue(Arrays.equals(new int[] { 17, 21, 17, 17 }, scores()));
		assertEquals(15, surface.getLayout().getPieceCount());
	}

	@Test
	public void deckRunningOutEndsTheRoundWithoutAWinner() {
		start();
		GameState game = surface.getGame();
		// Empties the deck before the rack is restored.
		while (game.deckSize() > 0)
			game.drawTile();
		surface.restoreGame(game, rack(new ArrayList<Piece>(game.firstPlayer().getHand().subList(0, 14))));
		// Seat 0's draw from the empty deck ends the round, and winnerIndex -1 marks it as having
		// no winner.
		touch(surface, deck(), slot(0), 0);
		ShadowActivity.IntentForResult finish = shadowOf(controller.get())
				.peekNextStartedActivityForResult();
		assertEquals(-1, finish.intent.getIntExtra("winnerIndex", 0));
		assertEquals(101, finish.requestCode);
	}

	@Test
	public void gostergeChargesTheOtherSeatsOfABotHolder() {
		setting("gosterge_enabled", true);
		start();
		for (int round = 0; round < 30; round++) {
			int[] before = scores();
			surface.startRound(false);
			// Only a bot holding the indicator, a holder above 0, costs each of the other three
			// seats 1 point.
			int holder = surface.getGame().findHolder();
			for (int seat = 0; seat < 4; seat++)
				assertEquals(before[seat] - (holder > 0 && seat != holder ? 1 : 0), scores()[seat]);
			if (holder > 0) {
				assertTrue(ShadowToast.showedToast("Oyuncu " + holder + " gösterge."));
				return;
			}
		}
		// Reached only if no bot held the indicator in 30 rounds.
		throw new AssertionError("no bot held the indicator in 30 rounds");
	}

	@Test
	public void pauseSavesAndResumeRestoresAndTheBotPlaysOn() {
		start();
		touch(surface, slot(0), discardZone(), 0);
		GameState before = surface.getGame();
		controller.pause();
		// While the activity is paused the bot does not play, so the turn stays at 1.
		idle(2000);
		assertEquals(1, before.getTurn());
		// Resume shows the toast and restores a new GameState from the save, still at seat 1's
		// turn.
		controller.resume();
		assertEquals("Oyun Devam Ediyor.", ShadowToast.getTextOfLatestToast());
		assertNotSame(before, surface.getGame());
		assertEquals(1, surface.getGame().getTurn());
		idle(2000);
		// The bots then play on to seat 0, whose hand stays at 14 from its throw.
		assertEquals(0, surface.getGame().getTurn());
		assertEquals(14, surface.getLayout().getPieceCount());
	}

	@Test
	public void pauseShorterThanGameSpeedLetsEachBotPlayOnce() {
		start();
		touch(surface, slot(0), discardZone(), 0);
		idle(100);
		controller.pause();
		idle(100);
		controller.resume();
		// turns records the turn values seen over 3000 ms, so a bot playing twice or being skipped
		// after the short pause would change the list.
		assertEquals(Arrays.asList(1, 2, 3, 0), turns(() -> surface.getGame().getTurn(), 3000));
		assertEquals(14, surface.getLayout().getPieceCount());
		touch(surface, deck(), slot(0), 4000);
		// The draw is accepted, which shows that seat 0 really holds the turn.
		assertEquals(15, surface.getLayout().getPieceCount());
	}
}
