/*
 * Stand-in for the Facebook SDK's share result (Facebook's sharing service can't be had here).
 */
package com.facebook.share;

public interface Sharer {
	final class Result {
		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}

		public String getPostId() {
			return postId;
		}
	}
}
