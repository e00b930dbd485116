/*
 * Base for android.app.Fragment tabs. Once the host activity exists, it caches the LibApplication
 * and forwards touches on the fragment's root view to the activity. isFinish turns true when the
 * view is destroyed, so late callbacks can check it.
 */
package syvevo.zxbs.fragment;

import syvevo.lib.LibApplication;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * 主界面各Tab(android.app.Fragment)的基类，与BaseFragmentV4相同
 */
public class BaseFragment extends Fragment {

	public LibApplication application = null;

	// 判断当前Fragment的视图是否已销毁
	public boolean isFinish = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		application = (LibApplication) getActivity().getApplication();
		initEvent();
	}

	// 将Fragment视图上的触屏事件转交给所在的Activity
	private void initEvent() {
		getView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getActivity().onTouchEvent(event);
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isFinish = true;
	}
}
