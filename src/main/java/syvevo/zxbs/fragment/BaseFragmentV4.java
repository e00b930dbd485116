/*
 * Base support Fragment that, once its activity exists, stores the LibApplication and forwards
 * touches on its view to the activity. isFinish is cleared then and set in onDestroyView, so code
 * can check whether the view still exists.
 */
package syvevo.zxbs.fragment;

import syvevo.lib.LibApplication;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragmentV4 extends Fragment {

	public LibApplication application = null;

	// 判断当前Fragment的视图是否已销毁
	public boolean isFinish = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast needs the app's Application class to be a LibApplication, otherwise it throws
		// ClassCastException.
		application = (LibApplication) getActivity().getApplication();
		isFinish = false;
		initEvent();
	}

	// 将Fragment视图上的触屏事件转交给所在的Activity
	private void initEvent() {
		// getView() is null unless a subclass's onCreateView returns a view, since this class's
		// onCreateView only calls the framework default.
		getView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getActivity().onTouchEvent(event);
				// Returning false lets the view handle the event as usual after the activity has
				// seen it.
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
