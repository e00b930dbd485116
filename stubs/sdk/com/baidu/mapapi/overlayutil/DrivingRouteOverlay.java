// Stand-in for the map SDK's DrivingRouteOverlay helper: draws a driving route as one line.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {

	private final BaiduMap map;
	private DrivingRouteLine route;
	private Overlay line;

	public DrivingRouteOverlay(BaiduMap map) {
		this.map = map;
	}

	public void setData(DrivingRouteLine route) {
		this.route = route;
	}

	private List<LatLng> points() {
		List<LatLng> points = new ArrayList<LatLng>();
		if (route != null && route.getAllStep() != null) {
			for (DrivingRouteLine.DrivingStep step : route.getAllStep()) {
				if (step.getWayPoints() != null) points.addAll(step.getWayPoints());
			}
		}
		return points;
	}

	public final void addToMap() {
		removeFromMap();
		List<LatLng> points = points();
		if (map != null && points.size() >= 2) line = map.addOverlay(new PolylineOptions().points(points).width(10).color(0xAA00B000));
	}

	public final void removeFromMap() {
		if (line != null) line.remove();
		line = null;
	}

	public void setVisible(boolean visible) {
		if (line != null) line.setVisible(visible);
	}

	public void zoomToSpan() {
		List<LatLng> points = points();
		if (map == null || points.isEmpty()) return;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng p : points) builder.include(p);
		map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}
}
