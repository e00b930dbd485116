/*
 * New-user guide step inflating new_user_main_componet_2_layout with the shared anchor and fit
 * codes. Unlike the other components, its X offset is computed at call time from the stored
 * context, while its Y offset stays a raw constant.
 */
package syvevo.zxbs.component;

import syvevo.lib.util.DensityUtils;
import syvevo.zxbs.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.blog.www.guideview.Component;

/**
 * @类说明: 新用户引导2
 */
public class NewUserMainComponent2 implements Component {

	private Context context;

	public NewUserMainComponent2(Context context) {
		this.context = context;
	}

	@Override
	public View getView(LayoutInflater inflater) {
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.new_user_main_componet_2_layout, null);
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
		// The only read of the context field among these components; -5 goes through
		// DensityUtils.dip2px, so a null context passed to the constructor would surface here.
		return DensityUtils.dip2px(context, -5f);
	}

	@Override
	public int getYOffset() {
		return -31;
	}

}
