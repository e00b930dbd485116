package syvevo.zxbs.adapter;

import syvevo.zxbs.beans.EticketBean;

import android.content.Context;

import java.util.List;

/**
 * E-ticket rows; the same rows as EticketTabulationAdapter.
 */
public class TicketListAdapter extends EticketTabulationAdapter {

	public TicketListAdapter(List<EticketBean> eticketBeans, Context context) {
		super(eticketBeans, context);
	}
}
