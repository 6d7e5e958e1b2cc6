/*
 * Stand-in for the Facebook SDK's error (Facebook's sign-in and sharing service can't be had here).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
