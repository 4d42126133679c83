/*
 * Static logging gate over android.util.Log: each method forwards to Log only when logLevel is at
 * or below its fixed threshold.
 */
package com.zentelio.okey;

import android.util.Log;

public final class AppLog {
	public static int logLevel = Log.DEBUG;

	public static final void debug(String tag, String msg) {
		if(logLevel<=1)
			Log.d(tag, msg);
	}
	
	public static final void warn(String tag, String msg) {
		if(logLevel<=3)
			Log.w(tag, msg);
	}

	public static final void error(String tag, String msg, Exception ex) {
		if(logLevel<=4)
			Log.e(tag, msg, ex);
	}
}
