package com.zentelio.okey.surface;

/**
 * Posted by SurfaceHandler gameSpeed milliseconds after message 101.
 */
final class PauseTaskTwo implements Runnable {
	    private final SurfaceHandler handler;

	PauseTaskTwo(final SurfaceHandler handler) {
		this.handler = handler;
	}

	    @Override
	    public final void run() {
		handler.sendEmptyMessage(102);
	}
}
