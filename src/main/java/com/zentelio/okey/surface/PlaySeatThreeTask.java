/*
 * Run after its delay, it only sends empty message 103 back to the SurfaceHandler it was built
 * with.
 */
package com.zentelio.okey.surface;

/**
 * Posted by SurfaceHandler gameSpeed milliseconds after message 102.
 */
final class PlaySeatThreeTask implements Runnable {
	    private final SurfaceHandler handler;

	PlaySeatThreeTask(final SurfaceHandler handler) {
		this.handler = handler;
	}

	   @Override
	   public final void run() {
		handler.sendEmptyMessage(103);
	}
}
