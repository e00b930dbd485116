/*
 * Main-page guide step inflating main_componet_1_layout, detached from any parent, with the shared
 * anchor and fit codes.
 */
package syvevo.zxbs.component;

import syvevo.zxbs.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.blog.www.guideview.Component;

public class MainComponent1 implements Component {

	private Context context;

	public MainComponent1(Context context) {
		this.context = context;
	}

	@Override
	public View getView(LayoutInflater inflater) {
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.main_componet_1_layout, null);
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
		// -140 is the largest horizontal shift among the constant offsets in these components,
		// paired with -40 vertically, the largest vertical one as well.
		return -140;
	}

	@Override
	public int getYOffset() {
		return -40;
	}

}
