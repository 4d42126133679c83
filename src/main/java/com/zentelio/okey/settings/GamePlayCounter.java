/*
 * Counts played games as a decimal string under "GamePlayCounter" in the private
 * "OkeySharedPreferences" file; each call reads the count, adds one and writes it back.
 */
package com.zentelio.okey.settings;

import android.content.Context;
import android.content.SharedPreferences;

public final class GamePlayCounter {

	private static String counterKey = "GamePlayCounter";
	
	public static void incrementPlayCount(Context context) {
		
		String value = getSharedPreferenceValue(context, counterKey);
		int count = 0;
		// A missing key counts as 0, so the first call stores "1"; a non-numeric stored value
		// throws NumberFormatException.
		if(value != null)
			count = Integer.valueOf(value);
		count = count + 1;
		setSharedPreferenceValue(context, counterKey, String.valueOf(count));
	}
	
	private static String getSharedPreferenceValue(Context context, String key) {
		return context.getSharedPreferences("OkeySharedPreferences", Context.MODE_PRIVATE).getString(key, null);
	}
	
	private static void setSharedPreferenceValue(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("OkeySharedPreferences", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	
}
