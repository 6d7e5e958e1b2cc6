/*
 * Stand-in for the Facebook SDK's app invite dialog (Facebook's sharing service can't be had here).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {
	public static final int REQUEST_CODE = 0xFB02;

	public static final class Result {
	}

	public AppInviteDialog(Activity activity) {
		super(activity, REQUEST_CODE, "com.facebook.APP_INVITE");
	}

	@Override
	protected Bundle toExtras(AppInviteContent content) {
		Bundle extras = new Bundle();
		extras.putString("app_link_url", content.applinkUrl);
		extras.putString("preview_image_url", content.previewImageUrl);
		return extras;
	}

	@Override
	protected Result newResult() {
		// Built empty here; the SDK's AppInviteDialog.Result returns the answer's bundle through
		// getData.
		return new Result();
	}
}
