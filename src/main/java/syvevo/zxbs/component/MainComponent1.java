package syvevo.zxbs.component;

import syvevo.zxbs.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.blog.www.guideview.d;

public class MainComponent1 implements d {

	private Context context;

	public MainComponent1(Context context) {
		this.context = context;
	}

	@Override
	public View a(LayoutInflater inflater) {
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.main_componet_1_layout, null);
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
		return -140;
	}

	@Override
	public int d() {
		return -40;
	}

}
