/*
 * Run after its delay, it only sends empty message 102 back to the SurfaceHandler it was built
 * with.
 */
package com.zentelio.okey.surface;

/**
 * Posted by SurfaceHandler gameSpeed milliseconds after message 101.
 */
final class PlaySeatTwoTask implements Runnable {
	    private final SurfaceHandler handler;

	PlaySeatTwoTask(final SurfaceHandler handler) {
		this.handler = handler;
	}

	    @Override
	    public final void run() {
		handler.sendEmptyMessage(102);
	}
}
