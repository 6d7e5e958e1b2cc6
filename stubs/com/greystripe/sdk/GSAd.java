/*
 * Stand-in for the Greystripe SDK's ad type (an ad service that can't be had here).
 */
package com.greystripe.sdk;

public interface GSAd {
	boolean isAdReady();
}
