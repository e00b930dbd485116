/*
 * Guide step that inflates ticket_show_componet_layout, fills its tv_tip label with fixed text and
 * returns the shared anchor and fit codes with offsets -65 and -8.
 */
package syvevo.zxbs.component;

import syvevo.zxbs.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blog.www.guideview.Component;

/**
 * @类说明: 全新验票方式
 */
public class TicketShowComponent implements Component {

	private Context context;

	public TicketShowComponent(Context context) {
		this.context = context;
	}

	private String tip;

	public void setTip(String tip) {
		this.tip = tip;
	}

	@Override
	public View getView(LayoutInflater inflater) {
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.ticket_show_componet_layout, null);
		// findViewById returns null if the layout has no tv_tip, and the next line would then
		// throw NullPointerException.
		TextView tipText = (TextView) layout.findViewById(R.id.tv_tip);
		// The label text is a fixed literal set on each getView call.
		tipText.setText("全新验票方式，点击开票");
		return layout;
	}

	@Override
	public int getAnchor() {
		return 4;
	}

	@Override
	public int getFitPosition() {
		return 32;
	}

	@Override
	public int getXOffset() {
		return -65;
	}

	@Override
	public int getYOffset() {
		return -8;
	}

}
