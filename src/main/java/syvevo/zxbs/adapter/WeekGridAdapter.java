package syvevo.zxbs.adapter;

import android.content.Context;

import java.util.List;

/**
 * The weekday heads over a month calendar; the same cells as WeekDayAdapter.
 */
public class WeekGridAdapter extends WeekDayAdapter {

	public WeekGridAdapter(List<String> weeks, Context context) {
		super(weeks, context);
	}
}
