package com.zentelio.okey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zentelio.okey.settings.Preferences;

/**
 * The start screen of the app.
 */
public class ActivityDashboard extends Activity {
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dashboard);
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    // Returning true lets the menu show, but no items are added to it.
    return true;
  }

  /**
   * Button event handler.
   *
   * @param view
   *          The View that triggered this handler.
   */
  public void onCloseProgram(final View view) {
    // Ends the whole process, not just this activity.
    System.exit(0);
  }

  /**
   * Button event handler.
   *
   * @param view
   *          The View that triggered this handler.
   */
  public void onHelpButtonClicked(final View view) {
  }

  /**
   * Button event handler.
   *
   * @param view
   *          The View that triggered this handler.
   */
  public void onSettingsClicked(final View view) {
    startActivity(new Intent(this, Preferences.class));
  }

  /**
   * Starts a new single player game.
   *
   * @param view
   *          The View that triggered this handler.
   */
  public void onStartSinglePlayerButtonClicked(final View view) {
    startActivity(new Intent(this, ActivityOkey.class));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Returns false for every item, so default handling goes ahead.
    return false;
  }
}
