package syvevo.zxbs.adapter;

import android.content.Context;

import java.util.List;

/**
 * The weekday heads over a month calendar; the same cells as WeekDayAdapter.
 */
public class WeekAdapter extends WeekDayAdapter {

	public WeekAdapter(List<String> weeks, Context context) {
		super(weeks, context);
	}
}
