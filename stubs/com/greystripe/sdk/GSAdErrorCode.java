/*
 * Stand-in for the Greystripe SDK's fetch errors (an ad service that can't be had here).
 */
package com.greystripe.sdk;

public enum GSAdErrorCode {
	NO_NETWORK
}
