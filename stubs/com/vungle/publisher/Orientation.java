/*
 * Stand-in for the Vungle SDK's ad orientation (an ad service that can't be had here).
 */
package com.vungle.publisher;

public enum Orientation {
	autoRotate, matchVideo
}
