/*
 * Adds nothing to MyInitiateRouteAdapter and only passes the context, list and type through to the
 * parent constructor.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.beans.InitiateRouteBean;

import android.content.Context;

import java.util.List;

/**
 * Initiated-route rows; the same rows as MyInitiateRouteAdapter.
 */
public class RouteListAdapter extends MyInitiateRouteAdapter {

	public RouteListAdapter(Context context, List<InitiateRouteBean> list, int type) {
		super(context, list, type);
	}
}
