/*
 * Shows a station's photos in a vertical scrolling column built in code. Once the activity exists,
 * the id of the "selectBean" argument is posted to the server. Each element of the returned JSON
 * array then adds an ImageView whose picture is loaded from that element's a1 through the shared
 * ImageLoader. Without an argument, nothing is requested.
 */
package syvevo.zxbs.fragment;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.zxbs.beans.StationBean;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 站点实景图(参数selectBean，a1为站点id)：从服务器取该站点的图片地址，依次显示
 */
public class PictureFragment extends Fragment {
	private LinearLayout content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scrollView = new ScrollView(getActivity());
		content = new LinearLayout(getActivity());
		content.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(content);
		// content is kept as a field so the network reply can add images after this method has
		// returned.
		return scrollView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		StationBean station = getArguments() == null ? null
				: (StationBean) getArguments().getSerializable("selectBean");
		if (station != null) {
			doGetStationImages(station.getA1());
		}
	}

	/** 站点图片：返回数组，每项a1为图片地址 */
	private void doGetStationImages(String stationId) {
		RequestParams params = new RequestParams();
		params.put("stationId", stationId);
		AsyHttpUtils.getAsyClient().post(LibApplication.SERVER_URL + "/app_lineInfo/getStationImages.action",
				params, new MyAsyncHttpResponseHandler(getActivity(), false) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// isAdded stops a reply that arrives after the fragment has been detached,
						// when getActivity() would return null.
						if (!isAdded() || StringUtils.isEmpty(pCallbackValue)) {
							return;
						}
						try {
							JSONArray array = new JSONArray(pCallbackValue);
							for (int i = 0; i < array.length(); i++) {
								ImageView imageView = new ImageView(getActivity());
								// Adjusting bounds with full width and wrap_content height lets
								// each picture keep its own aspect ratio.
								imageView.setAdjustViewBounds(true);
								imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
								content.addView(imageView, new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								ImageLoader.getInstance().displayImage(array.getJSONObject(i).optString("a1"), imageView);
							}
						} catch (JSONException e) {
							// A malformed reply stops at the element that fails; images already
							// added stay on screen.
							e.printStackTrace();
						}
					}
				});
	}
}
