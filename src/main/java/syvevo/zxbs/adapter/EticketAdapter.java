package syvevo.zxbs.adapter;

import syvevo.zxbs.beans.EticketBean;

import android.content.Context;

import java.util.List;

/**
 * E-ticket rows; the same rows as EticketTabulationAdapter.
 */
public class EticketAdapter extends EticketTabulationAdapter {

	public EticketAdapter(List<EticketBean> eticketBeans, Context context) {
		super(eticketBeans, context);
	}
}
