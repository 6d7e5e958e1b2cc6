package com.gallador.ogk;

/**
 * Runs work on the engine's GL thread or on the UI thread, through the implementation that the
 * activity sets.
 */
public abstract class ThreadHelper {

	private static ThreadHelper impl;

	public static void setImpl(ThreadHelper helper) {
		impl = helper;
	}

	public static void callOnGLThread(Runnable runnable) {
		impl.runOnGLThread(runnable);
	}

	public static void callOnUIThread(Runnable runnable) {
		impl.runOnUIThread(runnable);
	}

	public static void postDelayedOnGLThread(Runnable runnable, long delayMillis) {
		impl.runOnGLThreadDelayed(runnable, delayMillis);
	}

	protected abstract void runOnGLThread(Runnable runnable);

	protected abstract void runOnUIThread(Runnable runnable);

	protected abstract void runOnGLThreadDelayed(Runnable runnable, long delayMillis);
}
