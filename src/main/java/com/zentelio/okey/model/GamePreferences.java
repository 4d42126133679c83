/*
 * Mirrors the app's default shared preferences in fields that carry defaults. load reads every
 * value and registers this object for changes, and any later change re-reads them all. load must
 * run once before any change arrives, because onSharedPreferenceChanged reuses the Context that
 * load cached. The getters return the values from the latest load.
 */
package com.zentelio.okey.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;

public final class GamePreferences implements OnSharedPreferenceChangeListener {

	private int initialScore = 21;
	private boolean gostergeEnabled = false;
	private boolean colorDoublePointsEnabled = false;
	private int botPlayDelay = 1000;
	private boolean soundEnabled = false;
	private boolean animationsDisabled = false;
	private String player0Name = "Sen";
	private String player1Name = "Asibe";
	private String player2Name = "Ayati";
	private String player3Name = "Ayrettin";
	private float screenHeightToPieceHeightRatio = 7f;
	private boolean hilightOkey = false;
	private boolean dropOnDoubleClick = true;

	public final int getInitialScore() {
		return initialScore;
	}

	private Context cachedContext;

	/**
	 * Initial score, game speed and piece size are stored as strings and parsed here, so a
	 * non-numeric string throws NumberFormatException. A missing key falls back to the field's
	 * current value.
	 */
	public final void load(Context context) {
		this.cachedContext = context;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		initialScore = Integer.parseInt(preferences.getString("initial_score",
				String.valueOf(initialScore)));
		gostergeEnabled = preferences.getBoolean("gosterge_enabled", false);
		colorDoublePointsEnabled = preferences.getBoolean(
				"color_double_points_enabled", false);
		botPlayDelay = Integer.valueOf(preferences.getString("game_speed",
				String.valueOf(botPlayDelay)));
		soundEnabled = preferences.getBoolean("sound_enabled", false);
		// Reset to false on every load, whatever is stored.
		animationsDisabled = false;
		player0Name = preferences.getString("human_player_name", "Sen");
		this.player1Name = preferences.getString("p1_name",
				"Asibe");
		this.player2Name = preferences.getString("p2_name",
				"Ayati");
		this.player3Name = preferences.getString("p3_name",
				"Ayrettin");
		screenHeightToPieceHeightRatio = Float.valueOf(preferences.getString(
				"piece_size", String.valueOf(screenHeightToPieceHeightRatio)));
		this.hilightOkey = preferences.getBoolean("hilight_okey", false);
		this.dropOnDoubleClick = preferences.getBoolean("drop_on_double_click",
				true);
		// Android keeps only a weak reference to preference listeners, so this object must stay
		// referenced elsewhere to keep receiving changes.
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	public final boolean isGostergeEnabled() {
		return gostergeEnabled;
	}

	public final boolean isColorDoublePointsEnabled() {
		return colorDoublePointsEnabled;
	}

	public final int getBotPlayDelay() {
		return botPlayDelay;
	}

	public final boolean isSoundEnabled() {
		return soundEnabled;
	}

	public final String getPlayer0Name() {
		return player0Name;
	}

	public final String getPlayer1Name() {
		return player1Name;
	}

	public final String getPlayer2Name() {
		return player2Name;
	}

	public final String getPlayer3Name() {
		return player3Name;
	}

	public final float getScreenHeightToPieceHeightRatio() {
		return screenHeightToPieceHeightRatio;
	}

	public final boolean isHilightOkey() {
		return hilightOkey;
	}

	public final boolean isDropOnDoubleClick() {
		return dropOnDoubleClick;
	}

	@Override
	public final void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Reloads every field no matter which key changed.
		load(cachedContext);
		if ("language".equals(key)) {
		}
	}

	@Override
	public final String toString() {
		return "OkeyPreferences [initialScore=" + initialScore
				+ ", gostergeEnabled=" + gostergeEnabled
				+ ", colorDoublePointsEnabled=" + colorDoublePointsEnabled
				+ ", botPlayDelay=" + botPlayDelay + ", soundEnabled="
				+ soundEnabled + ", animationsDisabled=" + animationsDisabled
				+ ", player0Name=" + player0Name + ", player1Name="
				+ player1Name + ", player2Name=" + player2Name
				+ ", player3Name=" + player3Name
				+ ", screenHeightToPieceHeightRatio="
				+ screenHeightToPieceHeightRatio + ", hilightOkey="
				+ hilightOkey + ", cachedContext=" + cachedContext + "]";
	}

}
