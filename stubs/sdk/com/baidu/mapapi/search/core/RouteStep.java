// Stand-in for Baidu's RouteStep: one leg of a route.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {

	protected List<LatLng> wayPoints;
	protected int distance;

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}

	public void setWayPoints(List<LatLng> wayPoints) {
		this.wayPoints = wayPoints;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
