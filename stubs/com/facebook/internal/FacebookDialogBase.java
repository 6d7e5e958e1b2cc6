/*
 * Stand-in for the Facebook SDK's dialogs (Facebook's sharing service can't be had here). A dialog
 * opens its screen for result with the content's fields as extras; the screen answers RESULT_OK,
 * RESULT_OK with "error", or RESULT_CANCELED.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
	private final Activity activity;
	private final int requestCode;
	private final String action;

	protected FacebookDialogBase(Activity activity, int requestCode, String action) {
		this.activity = activity;
		this.requestCode = requestCode;
		this.action = action;
	}

	protected abstract Bundle toExtras(CONTENT content);

	protected abstract RESULT newResult();

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
		((CallbackManager.Registry) callbackManager).register(requestCode, new CallbackManager.ResultHandler() {
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else if (data != null && data.hasExtra("error")) {
					callback.onError(new FacebookException(data.getStringExtra("error")));
				} else {
					callback.onSuccess(newResult());
				}
			}
		});
	}

	public void show(CONTENT content) {
		Intent screen = new Intent(action).setPackage("com.facebook.katana").putExtras(toExtras(content));
		activity.startActivityForResult(screen, requestCode);
	}
}
