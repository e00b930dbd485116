// Stand-in for Baidu's RoutePlanSearch: hands its listener, on the main thread, one route that runs
// straight through the nodes given (a step per leg, distances along the great circle).
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutePlanSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Baidu's RoutePlanSearch asks its route service for a road route, but this stub answers with
	 * one straight leg between each pair of consecutive nodes, from start through the pass-by
	 * points to end.
	 */
	public boolean drivingSearch(DrivingRoutePlanOption option) {
		List<PlanNode> nodes = new ArrayList<PlanNode>();
		nodes.add(option.from);
		if (option.passBy != null) nodes.addAll(option.passBy);
		nodes.add(option.to);
		final DrivingRouteResult result = new DrivingRouteResult();
		DrivingRouteLine line = new DrivingRouteLine();
		List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
		for (int i = 1; i < nodes.size(); i++) steps.add(new DrivingRouteLine.DrivingStep());
		if (steps(nodes, line, steps)) result.routeLines = Arrays.asList(line);
		else result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onGetDrivingRouteResult(result);
			}
		});
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult();
		WalkingRouteLine line = new WalkingRouteLine();
		List<WalkingRouteLine.WalkingStep> steps = new ArrayList<WalkingRouteLine.WalkingStep>();
		steps.add(new WalkingRouteLine.WalkingStep());
		if (steps(Arrays.asList(option.from, option.to), line, steps)) result.routeLines = Arrays.asList(line);
		else result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onGetWalkingRouteResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	/** Fills the line with a step per leg; false when a node has no location. */
	private static <T extends RouteStep> boolean steps(List<PlanNode> nodes, RouteLine<T> line, List<T> steps) {
		for (PlanNode n : nodes) {
			if (n == null || n.getLocation() == null) return false;
		}
		for (int i = 0; i < steps.size(); i++) {
			LatLng a = nodes.get(i).getLocation(), b = nodes.get(i + 1).getLocation();
			steps.get(i).setWayPoints(Arrays.asList(a, b));
			steps.get(i).setDistance((int) Math.round(DistanceUtil.getDistance(a, b)));
		}
		line.setSteps(steps);
		return true;
	}
}
