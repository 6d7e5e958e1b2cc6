/*
 * Stand-in for the Facebook SDK's app invite content (Facebook's sharing service can't be had here).
 */
package com.facebook.share.model;

public final class AppInviteContent {
	public final String applinkUrl;
	public final String previewImageUrl;

	private AppInviteContent(Builder builder) {
		applinkUrl = builder.applinkUrl;
		previewImageUrl = builder.previewImageUrl;
	}

	public static final class Builder {
		private String applinkUrl;
		private String previewImageUrl;

		public Builder setApplinkUrl(String value) {
			applinkUrl = value;
			return this;
		}

		public Builder setPreviewImageUrl(String value) {
			previewImageUrl = value;
			return this;
		}

		public AppInviteContent build() {
			return new AppInviteContent(this);
		}
	}
}
