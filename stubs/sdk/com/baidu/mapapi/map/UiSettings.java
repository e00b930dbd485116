// Stand-in for Baidu's UiSettings: keeps the switches it is given.
package com.baidu.mapapi.map;

public class UiSettings {

	private boolean compass = true, rotate = true, overlooking = true;

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotate = enabled;
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
		overlooking = enabled;
	}
}
