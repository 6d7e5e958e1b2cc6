/*
 * Stand-in for the Facebook SDK's game request dialog (Facebook's sharing service can't be had
 * here).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

public final class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
	public static final int REQUEST_CODE = 0xFB03;

	public static final class Result {
	}

	public GameRequestDialog(Activity activity) {
		super(activity, REQUEST_CODE, "com.facebook.GAME_REQUEST");
	}

	@Override
	protected Bundle toExtras(GameRequestContent content) {
		Bundle extras = new Bundle();
		extras.putString("title", content.title);
		extras.putString("message", content.message);
		extras.putString("data", content.data);
		extras.putString("to", content.to);
		extras.putString("action_type", content.actionType == null ? null : content.actionType.name());
		return extras;
	}

	@Override
	protected Result newResult() {
		// Built empty here; the SDK's result gives the request id and its recipients through
		// getters.
		return new Result();
	}
}
