package syvevo.zxbs.component;

import syvevo.lib.utils.DensityUtils;
import syvevo.zxbs.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.blog.www.guideview.d;

/**
 * @类说明: 新用户引导2
 */
public class NewUserMainComponent2 implements d {

	private Context context;

	public NewUserMainComponent2(Context context) {
		this.context = context;
	}

	@Override
	public View a(LayoutInflater inflater) {
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.new_user_main_componet_2_layout, null);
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
		return DensityUtils.dpToPx(context, -5f);
	}

	@Override
	public int d() {
		return -31;
	}

}
