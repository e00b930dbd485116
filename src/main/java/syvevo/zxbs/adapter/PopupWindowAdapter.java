package syvevo.zxbs.adapter;

import android.content.Context;

import java.util.List;

/**
 * Station names in a popup list, one 45dp row each; the same rows as BusAgePickAdapter.
 */
public class PopupWindowAdapter extends BusAgePickAdapter {

	public PopupWindowAdapter(List<String> dataSet, Context context) {
		super(context, dataSet);
	}
}
