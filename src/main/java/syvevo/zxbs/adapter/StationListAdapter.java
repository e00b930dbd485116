package syvevo.zxbs.adapter;

import android.content.Context;

import java.util.List;

/**
 * The stations of a line; the same rows as StationAdapter.
 */
public class StationListAdapter extends StationAdapter {

	public StationListAdapter(Context context, List<?> stations) {
		super(context, stations);
	}

	/** Same as setOnItemClickListener. */
	public void setListener(OnItemClickListener listener) {
		setOnItemClickListener(listener);
	}
}
