package syvevo.zxbs.component;

import syvevo.zxbs.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blog.www.guideview.d;

/**
 * @类说明: 全新验票方式
 */
public class TicketShowComponent implements d {

	private Context context;

	public TicketShowComponent(Context context) {
		this.context = context;
	}

	private String tip;

	public void setTip(String tip) {
		this.tip = tip;
	}

	@Override
	public View a(LayoutInflater inflater) {
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.ticket_show_componet_layout, null);
		TextView tipText = (TextView) layout.findViewById(R.id.tv_tip);
		tipText.setText("全新验票方式，点击开票");
		return layout;
	}

	@Override
	public int a() {
		return 4;
	}

	@Override
	public int b() {
		return 32;
	}

	@Override
	public int c() {
		return -65;
	}

	@Override
	public int d() {
		return -8;
	}

}
