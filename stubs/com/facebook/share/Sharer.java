/*
 * Stand-in for the Facebook SDK's share result (Facebook's sharing service can't be had here).
 */
package com.facebook.share;

public interface Sharer {
	final class Result {
	}
}
