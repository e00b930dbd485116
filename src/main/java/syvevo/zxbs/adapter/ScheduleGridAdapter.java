package syvevo.zxbs.adapter;

import syvevo.zxbs.beans.IntercityLineScheduleBean;

import android.content.Context;

import java.util.List;

/**
 * One month of an inter-city line's calendar; the same cells as ScheduleAdapter.
 */
public class ScheduleGridAdapter extends ScheduleAdapter {

	public ScheduleGridAdapter(List<IntercityLineScheduleBean> days, Context context) {
		super(days, context);
	}
}
