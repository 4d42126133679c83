/*
 * Application object that holds app-wide state: it loads GamePreferences once in onCreate and owns
 * a single-stream SoundPool loaded with the game's sounds. Activities reach the preferences by
 * casting getApplication and calling getPreferences, which returns null before onCreate runs.
 */
package com.zentelio.okey;

import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zentelio.okey.model.GamePreferences;

import java.util.HashMap;
import java.util.Map;

public class OkeyApplication extends Application {
	private GamePreferences preferences = null;
	private SoundPool soundPool;
	private Map soundIds = new HashMap();
	
	public final GamePreferences getPreferences() {
		return preferences;
	}
	
	/**
	 * soundId must be a sound ID returned by SoundPool.load. The volume is the music stream's fraction
	 * of its maximum, e.g. 6 of 15 plays at 0.4.
	 */
	public final void playSound(int soundId) {
		if(preferences.isSoundEnabled()) {
			AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float volume = actualVolume / maxVolume;
			// Equal left and right volume, priority 1, no loop and normal playback rate.
			soundPool.play(soundId, volume, volume, 1, 0, 1f);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = new GamePreferences();
		// Preferences are loaded first because playSound reads them on every call.
		preferences.load(this);
		AppLog.debug("OkeyApplication", preferences.toString());
		// Load the sounds
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPool.load(this, R.raw.tileput, 1);
		soundPool.load(this, R.raw.tileput, 2);
		soundPool.load(this, R.raw.tileput4, 3);
		soundPool.load(this, R.raw.tileput4, 4);
		soundPool.load(this, R.raw.winner, 5);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
