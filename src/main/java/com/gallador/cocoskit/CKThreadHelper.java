package com.gallador.cocoskit;

import android.os.Handler;
import android.os.Looper;

import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.ThreadHelper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * GL work goes to the engine's surface view queue; UI work to the current activity. A delayed GL
 * call waits on the UI thread, then joins the GL queue.
 */
public class CKThreadHelper extends ThreadHelper {
	private final Handler mUIHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void runOnGLThread(Runnable runnable) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
	}

	@Override
	protected void runOnUIThread(Runnable runnable) {
		ActivityLocator.getActivity().runOnUiThread(runnable);
	}

	@Override
	protected void runOnGLThreadDelayed(final Runnable runnable, long delayMillis) {
		mUIHandler.postDelayed(new Runnable() {
			public void run() {
				runOnGLThread(runnable);
			}
		}, delayMillis);
	}
}
