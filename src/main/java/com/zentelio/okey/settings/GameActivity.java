/*
 * Hosts the game view and keeps a game alive across pauses in a file. onCreate decodes the joker
 * bitmap, hands itself to the GameSurface, registers it for preference changes and tries a
 * restore. onPause writes the GameState and then the Rack, and onStart or onResume after a pause
 * reads them back, deleting the file on success. Results from the finish screen discard the save
 * and have the surface deal the next round.
 */
package com.zentelio.okey.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.zentelio.okey.R;
import com.zentelio.okey.game.GameState;
import com.zentelio.okey.surface.GameSurface;
import com.zentelio.okey.surface.Rack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class GameActivity extends Activity {

    /**
     * Null until the first onCreate decodes it.
     */
    public static Bitmap jokerBitmap = null;

    /**
     * Set in onCreate; getStateFilePath dereferences it, so onCreate must run before any save or
     * restore.
     */
    private static File stateDirectory = null;

    private static String getStateFilePath() {
        StringBuilder sb = new StringBuilder();
        String absolutePath = stateDirectory.getAbsolutePath();
        sb.append(absolutePath).append("/okey.state.1");
        return sb.toString();
    }

    /**
     * Reads the game and then the rack, in the order onPause wrote them. Any failure, including a
     * missing file, is only printed and leaves the current game in place. The file is deleted only
     * after restoreGame returns, so a failed restore keeps it for the next attempt.
     */
    private static void restoreState(GameSurface gamePlaySurface) {
        String stateFilePath = getStateFilePath();
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(stateFilePath))) {
            Object gameStateObj = ois.readObject();
            Object layoutObj = ois.readObject();
            if (gameStateObj != null) {
                gamePlaySurface.restoreGame((GameState) gameStateObj, (Rack) layoutObj);
                File stateFile = new File(stateFilePath);
                if (stateFile.exists()) stateFile.delete();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101: a round ended and the scores go on; 102: the scores report game over. The save
        // written when the finish screen opened belongs to the ended round.
        if (requestCode == 101 || requestCode == 102) {
            new File(getStateFilePath()).delete();
            ((GameSurface) findViewById(R.id.okeyView)).startRound(requestCode == 102);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateDirectory = getFilesDir();
        // The feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_okey);
        
        jokerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.joker);

        GameSurface gameSurface = findViewById(R.id.okeyView);
        // The surface opens the finish screen through this host, so its results come back to
        // onActivityResult.
        gameSurface.attachActivity(this);
        PreferenceManager.getDefaultSharedPreferences(this).
            registerOnSharedPreferenceChangeListener(gameSurface);

        restoreState(gameSurface);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        ((GameSurface) findViewById(R.id.okeyView)).setPaused(true);
        GameSurface surface = findViewById(R.id.okeyView);
        try {
            // The game is written before the rack because restoreState reads them in that order.
            try (ObjectOutputStream output = new ObjectOutputStream(
                    new FileOutputStream(getStateFilePath()))) {
                output.writeObject(surface.getGame());
                output.writeObject(surface.getLayout());
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        GameSurface surface = findViewById(R.id.okeyView);
        // onStart runs first and clears the flag, so this restores only after a pause that did not
        // stop the activity.
        if (surface.isPaused() ) {
            restoreState(surface);
        }
        ((GameSurface) findViewById(R.id.okeyView)).setPaused(false);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        GameSurface surface = findViewById(R.id.okeyView);
        // After a stop the restore happens here, and clearing the flag afterwards keeps onResume
        // from repeating it.
        if (surface.isPaused() ) {
            restoreState(surface);
        }
        ((GameSurface) findViewById(R.id.okeyView)).setPaused(false);
    }
}
