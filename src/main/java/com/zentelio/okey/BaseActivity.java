package com.zentelio.okey;

import android.app.Activity;

/**
 * Parent of the app's result screens.
 */
public class BaseActivity extends Activity {
}
