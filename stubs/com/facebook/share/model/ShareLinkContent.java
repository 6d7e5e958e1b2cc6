/*
 * Stand-in for the Facebook SDK's link share content (Facebook's sharing service can't be had here).
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
	/**
	 * The SDK's class gives these through getters such as getContentTitle; this stub exposes
	 * public fields instead.
	 */
	public final String contentTitle;
	public final String contentDescription;
	public final Uri contentUrl;
	public final Uri imageUrl;

	private ShareLinkContent(Builder builder) {
		contentTitle = builder.contentTitle;
		contentDescription = builder.contentDescription;
		contentUrl = builder.contentUrl;
		imageUrl = builder.imageUrl;
	}

	public static final class Builder {
		private String contentTitle;
		private String contentDescription;
		private Uri contentUrl;
		private Uri imageUrl;

		public Builder setContentTitle(String value) {
			contentTitle = value;
			return this;
		}

		public Builder setContentDescription(String value) {
			contentDescription = value;
			return this;
		}

		public Builder setContentUrl(Uri value) {
			contentUrl = value;
			return this;
		}

		public Builder setImageUrl(Uri value) {
			imageUrl = value;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
