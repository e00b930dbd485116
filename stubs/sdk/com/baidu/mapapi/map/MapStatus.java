// Stand-in for Baidu's MapStatus: the map's centre, zoom and visible bounds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {

	public final LatLng target;
	public final float zoom;
	public final float rotate = 0f;
	public final float overlook = 0f;
	/** The area on screen; null before the map is laid out. */
	public final LatLngBounds bound;

	MapStatus(LatLng target, float zoom, LatLngBounds bound) {
		this.target = target;
		this.zoom = zoom;
		this.bound = bound;
	}
}
