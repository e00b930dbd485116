package syvevo.zxbs.component;

import syvevo.zxbs.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.blog.www.guideview.d;

/**
 * @类说明: 引导页2
 */
public class GuideComponent2 implements d {

	private Context context;

	public GuideComponent2(Context context) {
		this.context = context;
	}

	@Override
	public View a(LayoutInflater inflater) {
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.guide2_component_layout, null);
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
		return 8;
	}

}
