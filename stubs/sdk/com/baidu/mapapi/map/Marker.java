// Stand-in for Baidu's Marker: an icon at a position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	LatLng position;
	BitmapDescriptor icon;
	float anchorX = 0.5f, anchorY = 1f;
	private float rotate;

	public LatLng getPosition() {
		return position;
	}

	public void setAnchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	/** Puts this marker above every other overlay. */
	public void setToTop() {
		if (map == null) return;
		int top = getZIndex();
		for (Overlay o : map.overlays) top = Math.max(top, o.getZIndex() + (o == this ? 0 : 1));
		setZIndex(top);
		map.overlays.remove(this);
		map.overlays.add(this);
	}
}
