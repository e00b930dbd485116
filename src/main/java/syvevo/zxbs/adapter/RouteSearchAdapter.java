package syvevo.zxbs.adapter;

import syvevo.zxbs.beans.RouteSearchBean;

import android.content.Context;

import java.util.List;

/**
 * Route search rows; the same rows as SearchNearbyRouteAdapter.
 */
public class RouteSearchAdapter extends SearchNearbyRouteAdapter {

	public RouteSearchAdapter(Context context, List<RouteSearchBean> list) {
		super(context, list);
	}

	/** A tap on a route row, by position. */
	public interface AreaItemClickListener extends RouteAdapter.AreaItemClickListener {
	}
}
