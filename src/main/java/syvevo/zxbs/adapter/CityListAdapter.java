package syvevo.zxbs.adapter;

import android.content.Context;

import java.util.List;

/**
 * One text row per string; the same rows as BusAgePickAdapter.
 */
public class CityListAdapter extends BusAgePickAdapter {

	public CityListAdapter(Context context, List<String> dataSet) {
		super(context, dataSet);
	}
}
