/*
 * Robolectric tests for the dashboard, the settings screen, the two end-of-game screens and the
 * support ArrayMap. Activities are built with Robolectric, their views are found by id or by
 * walking the view tree, and private fields are read through field(), which ActivityOkeyTest also
 * uses. Results and started activities are checked through Robolectric shadows.
 */
package com.zentelio.okey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.EditTextPreference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.collection.ArrayMap;

import com.zentelio.okey.controller.BoardView;
import com.zentelio.okey.game.TileHand;
import com.zentelio.okey.model.EndOfGameData;
import com.zentelio.okey.model.Piece;
import com.zentelio.okey.model.Player;
import com.zentelio.okey.settings.GameFinishedActivity;
import com.zentelio.okey.settings.Preferences;
import com.zentelio.okey.surface.BoardView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start, its dashboard, settings and result screens, and ArrayMap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AppTest {

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the owner's runtime class, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static List<Button> buttons(View view, List<Button> found) {
		// Depth-first, so buttons come in layout order; the tests depend on that order, with index
		// 0 opening the table.
		if (view instanceof Button)
			found.add((Button) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				buttons(((ViewGroup) view).getChildAt(i), found);
		return found;
	}

	private static List<Button> dashboardButtons(Activity dashboard) {
		return buttons(dashboard.findViewById(android.R.id.content), new ArrayList<Button>());
	}

	@Test
	public void appStartsWithPreferencesSoundsAndDashboard() throws Exception {
		// The defaults give seat 1's name and an initial score of 21, and the dashboard has four
		// buttons, each with a label.
		Activity dashboard = Robolectric.setupActivity(ActivityDashboard.class);
		OkeyApplication app = (OkeyApplication) dashboard.getApplication();
		assertEquals("Asibe", app.getPreferences().getPlayer1Name());
		assertEquals(21, app.getPreferences().getInitialScore());
		List<Button> buttons = dashboardButtons(dashboard);
		assertEquals(4, buttons.size());
		for (Button button : buttons)
			assertTrue(button.getText().length() > 0);

		// sound 5 is the winner sound, the fifth that onCreate loads
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("sound_enabled", true).commit();
		app.playSound(5);
		assertTrue(shadowOf((android.media.SoundPool) field(app, "soundPool"))
				.wasResourcePlayed(R.raw.winner));
	}

	@Test
	public void dashboardButtonsOpenTheTableAndTheSettings() {
		Activity dashboard = Robolectric.setupActivity(ActivityDashboard.class);
		List<Button> buttons = dashboardButtons(dashboard);
		buttons.get(0).performClick();
		assertEquals(ActivityOkey.class.getName(),
				shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		buttons.get(1).performClick();
		assertEquals(Preferences.class.getName(),
				shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		buttons.get(2).performClick();
		// The third button starts no activity.
		assertNull(shadowOf(dashboard).getNextStartedActivity());
	}

	@Test
	public void settingsHoldEveryKeyAndReachTheAppsPreferences() {
		Preferences settings = Robolectric.setupActivity(Preferences.class);
		for (String key : Arrays.asList("initial_score", "game_speed", "piece_size",
				"gosterge_enabled", "color_double_points_enabled", "sound_enabled", "hilight_okey",
				"drop_on_double_click", "human_player_name", "p1_name", "p2_name", "p3_name"))
			assertNotNull(key, settings.findPreference(key));
		((EditTextPreference) settings.findPreference("p1_name")).setText("Deniz");
		((EditTextPreference) settings.findPreference("initial_score")).setText("30");
		OkeyApplication app = (OkeyApplication) settings.getApplication();
		assertEquals("Deniz", app.getPreferences().getPlayer1Name());
		assertEquals(30, app.getPreferences().getInitialScore());
	}

	/**
	 * An EndOfGameData as ActivityOkey puts it, for the winner's seat.
	 */
	private static Intent endOfGame(int winner) {
		List players = new ArrayList();
		for (String name : Arrays.asList("Sen", "Asibe", "Ayati", "Ayrettin"))
			players.add(new Player().setPlayerName(name).setScore(21));
		List hands = new ArrayList();
		// Each seat's hand is a single run of three color-1 tiles starting at seat + 1, so seat
		// 2's numbers are 3, 4 and 5 and every hand differs.
		for (int seat = 0; seat < 4; seat++) {
			List<List<Piece>> hand = new ArrayList<List<Piece>>();
			hand.add(new ArrayList<Piece>(Arrays.asList(Piece.of(1, seat + 1),
					Piece.of(1, seat + 2), Piece.of(1, seat + 3))));
			hands.add(hand);
		}
		EndOfGameData data = new EndOfGameData();
		data.setTurn(winner);
		data.setLastPiece(Piece.of(2, 9));
		data.setHands(hands);
		data.setPlayers(players);
		return new Intent(RuntimeEnvironment.getApplication(), FinishGameActivity.class)
				.putExtra("endOfGameData", data);
	}

	@Test
	public void finishScreenShowsTheWinnerAndReturnsNotRestarted() throws Exception {
		// Expected color of the winner picture for each seat, read from pixel (1, 1) of its
		// background bitmap.
		int[] colours = { 0xff1e5ac8, 0xff2e9e44, 0xff8e3cb0, 0xffe07a10 };
		for (int seat = 0; seat < 4; seat++) {
			Intent intent = endOfGame(seat);
			FinishGameActivity finish = Robolectric.buildActivity(FinishGameActivity.class, intent)
					.setup().get();
			ImageView picture = (ImageView) finish.findViewById(R.id.winnerViewPicture);
			assertEquals(colours[seat],
					((BitmapDrawable) picture.getBackground()).getBitmap().getPixel(1, 1));
			BoardView board = (BoardView) finish.findViewById(R.id.boardview_player0);
			EndOfGameData data = (EndOfGameData) intent.getSerializableExtra("endOfGameData");
			assertEquals(data.getHands().get(seat), field(board, "rows"));
			assertEquals(data.getLastPiece(), field(board, "heldTile"));
			// Seat 0's screen is closed with its first button and the others with Back; both must
			// give RESULT_OK with Game_Restarted false, which the default of true would hide.
			if (seat == 0)
				buttons(finish.findViewById(android.R.id.content), new ArrayList<Button>()).get(0)
						.performClick();
			else
				finish.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK));
			assertTrue(finish.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(finish).getResultCode());
			assertFalse(shadowOf(finish).getResultIntent().getBooleanExtra("Game_Restarted", true));
		}
	}

	@Test
	public void gameFinishedScreenTitlesTheEndAndShowsTheHand() throws Exception {
		TileHand hand = new TileHand();
		hand.addMeld(new ArrayList(Arrays.asList(com.zentelio.okey.game.Piece.red(1),
				com.zentelio.okey.game.Piece.red(2), com.zentelio.okey.game.Piece.red(3))));
		// A winner index of -1 sends no hand, so the board shows nothing; 0 is the human, and 2
		// uses the winner name passed in.
		int[] winners = { -1, 0, 2 };
		String[] titles = { "Taşlar bitti, yeni el başlıyor.", "Tebrikler, eli siz bitirdiniz!",
				"Eli Ayati bitirdi." };
		for (int i = 0; i < winners.length; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(),
					GameFinishedActivity.class).putExtra("winnerIndex", winners[i]);
			if (winners[i] >= 0)
				intent.putExtra("boardModel", hand).putExtra("winnerName", "Ayati");
			Activity finished = Robolectric.buildActivity(GameFinishedActivity.class, intent)
					.setup().get();
			assertEquals(titles[i], ((TextView) finished.findViewById(R.id.gamefinished_title))
					.getText().toString());
			Object shown = field(finished.findViewById(R.id.boardView), "tileHand");
			if (winners[i] < 0)
				assertNull(shown);
			else
				assertEquals(hand.getMelds(), ((TileHand) shown).getMelds());
		}
	}

	@Test
	public void arrayMapKeepsKeysOfEqualHashAndTheNullKey() {
		ArrayMap map = new ArrayMap();
		// "Aa" and "BB" share a hash code
		map.put("Aa", 1);
		map.put("BB", 2);
		map.put(null, 3);
		map.put("x", 4);
		// Putting "BB" again replaces its value instead of adding an entry, so the size stays 4,
		// with the null key counted.
		map.put("BB", 5);
		assertEquals(4, map.size());
		assertEquals(1, map.get("Aa"));
		assertEquals(5, map.get("BB"));
		assertEquals(3, map.get(null));
		assertTrue(map.containsKey(null));
		assertFalse(map.containsKey("Ab"));
		assertEquals(1, map.remove("Aa"));
		assertFalse(map.containsKey("Aa"));
		assertEquals(5, map.get("BB"));
		assertEquals(3, map.remove(null));
		assertNull(map.get(null));
		assertEquals(2, map.size());
		// growing past the first array keeps every entry
		for (int i = 0; i < 20; i++)
			map.put("k" + i, i);
		for (int i = 0; i < 20; i++)
			assertEquals(i, map.get("k" + i));
		// The 2 entries left after the removals plus 20 new keys give 22.
		assertEquals(22, map.size());
	}
}
