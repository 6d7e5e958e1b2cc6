/*
 * Stand-in for the Vungle SDK's ad settings (an ad service that can't be had here). Unset values
 * fall back to the global settings when an ad plays.
 */
package com.vungle.publisher;

public class AdConfig {
	Boolean incentivized, backButtonImmediatelyEnabled, immersiveMode, soundEnabled;
	Orientation orientation;

	public void setIncentivized(boolean value) {
		incentivized = value;
	}

	public void setBackButtonImmediatelyEnabled(boolean value) {
		backButtonImmediatelyEnabled = value;
	}

	public void setImmersiveMode(boolean value) {
		immersiveMode = value;
	}

	public void setSoundEnabled(boolean value) {
		soundEnabled = value;
	}

	public void setOrientation(Orientation value) {
		orientation = value;
	}

	public boolean isIncentivized() {
		return Boolean.TRUE.equals(incentivized);
	}

	public boolean isBackButtonImmediatelyEnabled() {
		return !Boolean.FALSE.equals(backButtonImmediatelyEnabled);
	}

	public boolean isImmersiveMode() {
		return Boolean.TRUE.equals(immersiveMode);
	}

	public boolean isSoundEnabled() {
		return !Boolean.FALSE.equals(soundEnabled);
	}

	public Orientation getOrientation() {
		return orientation == null ? Orientation.matchVideo : orientation;
	}

	AdConfig over(AdConfig global) {
		AdConfig merged = new AdConfig();
		merged.incentivized = incentivized != null ? incentivized : global.incentivized;
		merged.backButtonImmediatelyEnabled = backButtonImmediatelyEnabled != null ? backButtonImmediatelyEnabled : global.backButtonImmediatelyEnabled;
		merged.immersiveMode = immersiveMode != null ? immersiveMode : global.immersiveMode;
		merged.soundEnabled = soundEnabled != null ? soundEnabled : global.soundEnabled;
		merged.orientation = orientation != null ? orientation : global.orientation;
		return merged;
	}
}
