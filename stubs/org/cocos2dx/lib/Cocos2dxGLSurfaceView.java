/*
 * Stand-in for the Cocos2d-x engine's GL surface view, which is not part of this project. There is
 * no renderer: the view is plain black, and queued events run in order on one thread that stands in
 * for the engine's GL thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView extends View {
	private static final ExecutorService glThread = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "GLThread");
		thread.setDaemon(true);
		return thread;
	});
	private static Cocos2dxGLSurfaceView instance;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		setFocusableInTouchMode(true);
		instance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return instance;
	}

	public void queueEvent(Runnable runnable) {
		glThread.execute(runnable);
	}

	/**
	 * The engine hands the back and menu keys to the game, which is not here: they are consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
