/*
 * Stand-in for the Facebook SDK's share dialog (Facebook's sharing service can't be had here).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog extends FacebookDialogBase<ShareLinkContent, Sharer.Result> {
	public static final int REQUEST_CODE = 0xFB01;

	public ShareDialog(Activity activity) {
		super(activity, REQUEST_CODE, "com.facebook.SHARE");
	}

	@Override
	protected Bundle toExtras(ShareLinkContent content) {
		Bundle extras = new Bundle();
		extras.putString("title", content.contentTitle);
		extras.putString("description", content.contentDescription);
		extras.putString("link", String.valueOf(content.contentUrl));
		extras.putString("picture", String.valueOf(content.imageUrl));
		return extras;
	}

	@Override
	protected Sharer.Result newResult() {
		// Built empty here; the SDK's Sharer.Result carries the new post's id through getPostId.
		return new Sharer.Result();
	}
}
