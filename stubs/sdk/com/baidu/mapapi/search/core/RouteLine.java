// Stand-in for Baidu's RouteLine: a route as a list of steps.
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {

	protected List<T> steps;

	public List<T> getAllStep() {
		return steps;
	}

	public void setSteps(List<T> steps) {
		this.steps = steps;
	}

	/** Metres. */
	public int getDistance() {
		int d = 0;
		for (T s : steps) d += s.distance;
		return d;
	}
}
