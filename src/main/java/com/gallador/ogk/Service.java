package com.gallador.ogk;

import android.content.Intent;
import android.os.Bundle;

/**
 * A part of the game that ServicesManager keeps for the life of the process. init runs once, when
 * the service is added; the other hooks follow the activity's lifecycle and do nothing unless a
 * service overrides them.
 */
public abstract class Service {

	public void init() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onDestroy() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onStart() {
	}

	public void onStop() {
	}
}
