/*
 * Shows the settings from R.xml.preferences full screen over the common background; GameSurface
 * reads the stored values when it is told of a change and when it deals a round.
 */
package com.zentelio.okey.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.zentelio.okey.R;

public class Preferences extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getListView().setBackgroundResource(R.drawable.commonbg)	;
		// A cache color hint of 0 keeps the list transparent over the background while scrolling.
		getListView().setCacheColorHint(0);
		getListView().setDivider(null);
		getListView().setPadding(0, 0, 0, 0);
		
		addPreferencesFromResource(R.xml.preferences);
	}
}
