/*
 * Stand-in for the Facebook SDK's game request dialog (Facebook's sharing service can't be had
 * here).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
	public static final int REQUEST_CODE = 0xFB03;

	public static final class Result {
		private final String requestId;
		private final List<String> recipients;

		public Result(String requestId, List<String> recipients) {
			this.requestId = requestId;
			this.recipients = recipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return recipients;
		}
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
	protected Result toResult(Intent data) {
		ArrayList<String> recipients = data.getStringArrayListExtra("to");
		return new Result(data.getStringExtra("request"), recipients == null ? new ArrayList<String>() : recipients);
	}
}
