/*
 * Stand-in for Google Play services' exception of that name (Play services can't be had here).
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
	public GooglePlayServicesRepairableException(String message) {
		super(message);
	}
}
