/*
 * Stand-in for the Facebook SDK's game request content (Facebook's sharing service can't be had
 * here).
 */
package com.facebook.share.model;

public final class GameRequestContent {
	/**
	 * The SDK's ActionType also has TURN; this stub offers only SEND and ASKFOR.
	 */
	public enum ActionType { SEND, ASKFOR }

	public final String title;
	public final String message;
	public final String data;
	public final String to;
	public final ActionType actionType;

	private GameRequestContent(Builder builder) {
		title = builder.title;
		message = builder.message;
		data = builder.data;
		to = builder.to;
		actionType = builder.actionType;
	}

	public static final class Builder {
		private String title;
		private String message;
		private String data;
		private String to;
		private ActionType actionType;

		public Builder setTitle(String value) {
			title = value;
			return this;
		}

		public Builder setMessage(String value) {
			message = value;
			return this;
		}

		public Builder setData(String value) {
			data = value;
			return this;
		}

		public Builder setTo(String value) {
			to = value;
			return this;
		}

		public Builder setActionType(ActionType value) {
			actionType = value;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
