/*
 * Guide step inflating guide3_component_layout, with the shared anchor and fit codes and its own
 * offsets.
 */
package syvevo.zxbs.component;

import syvevo.zxbs.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.blog.www.guideview.Component;

/**
 * @类说明: 引导页3
 */
public class GuideComponent3 implements Component {

	private Context context;

	public GuideComponent3(Context context) {
		this.context = context;
	}

	@Override
	public View getView(LayoutInflater inflater) {
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.guide3_component_layout, null);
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
		// X of 10 and Y of -10 carry the opposite signs from steps 1 and 2 (-55/-65 and 8), so
		// this step is shifted the other way on both axes.
		return 10;
	}

	@Override
	public int getYOffset() {
		return -10;
	}

}
