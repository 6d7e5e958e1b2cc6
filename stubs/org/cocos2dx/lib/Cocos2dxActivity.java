/*
 * Stand-in for the Cocos2d-x engine's activity, which is not part of this project. It only puts
 * the engine's surface view in the window, so that the game's Java side can run without the engine.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new Cocos2dxGLSurfaceView(this));
	}
}
