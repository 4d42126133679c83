package com.zentelio.okey.surface;

/**
 * Posted by SurfaceHandler gameSpeed milliseconds after message 100.
 */
final class PauseTaskOne implements Runnable {
 private final SurfaceHandler handler;

	PauseTaskOne(final SurfaceHandler handler) {
		this.handler = handler;
	}

@Override
public final void run() {
		handler.sendEmptyMessage(101);
	}
}
