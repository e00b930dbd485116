/*
 * Builds a PanoramaView as the fragment's whole view and points it at the station passed as
 * "selectBean". The panorama is set only when both coordinates are non-empty; otherwise the view
 * is returned without a location. The view is destroyed together with the fragment's view.
 */
package syvevo.zxbs.fragment;

import syvevo.zxbs.beans.StationBean;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.lbsapi.panoramaview.PanoramaView;

import org.apache.commons.lang3.StringUtils;

/**
 * 站点全景图(参数selectBean)，与BaiduPanoramaActivity相同：a4为纬度，a3为经度
 */
public class PanoramaFragment extends Fragment {
	private PanoramaView mPanoView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mPanoView = new PanoramaView(getActivity());
		mPanoView.setShowTopoLink(true);
		StationBean selectBean = getArguments() == null ? null
				: (StationBean) getArguments().getSerializable("selectBean");
		if ((selectBean != null) && (!StringUtils.isEmpty(selectBean.getA4()))
				&& (!StringUtils.isEmpty(selectBean.getA3()))) {
			// Passes (a3, a4), so the longitude goes first; a non-numeric string throws
			// NumberFormatException here.
			mPanoView.setPanorama(Double.parseDouble(selectBean.getA3()), Double.parseDouble(selectBean.getA4()));
			mPanoView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
		}
		return mPanoView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mPanoView.destroy();
	}
}
