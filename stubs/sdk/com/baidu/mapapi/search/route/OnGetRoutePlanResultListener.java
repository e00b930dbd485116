// Stand-in for Baidu's OnGetRoutePlanResultListener; the newer kinds have empty defaults, so
// listeners written for either SDK generation fit.
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {

	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);

	default void onGetMassTransitRouteResult(MassTransitRouteResult result) {
	}

	default void onGetIndoorRouteResult(IndoorRouteResult result) {
	}

	default void onGetBikingRouteResult(BikingRouteResult result) {
	}
}
