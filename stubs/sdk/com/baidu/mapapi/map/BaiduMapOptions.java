// Stand-in for Baidu's BaiduMapOptions: the gesture settings a MapView starts with.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

	boolean rotateGestures = true;
	boolean overlookingGestures = true;

	public BaiduMapOptions rotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
		return this;
	}

	public BaiduMapOptions overlookingGesturesEnabled(boolean enabled) {
		overlookingGestures = enabled;
		return this;
	}
}
