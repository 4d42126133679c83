/*
 * Run after its delay, it only sends empty message 101 back to the SurfaceHandler it was built
 * with.
 */
package com.zentelio.okey.surface;

/**
 * Posted by SurfaceHandler gameSpeed milliseconds after message 100.
 */
final class PlaySeatOneTask implements Runnable {
 private final SurfaceHandler handler;

	PlaySeatOneTask(final SurfaceHandler handler) {
		this.handler = handler;
	}

@Override
public final void run() {
		handler.sendEmptyMessage(101);
	}
}
