// Stand-in for Baidu's GeoCoder: answers from the places added with addPlace (a test or the start
// adds them): an address gives the place of that address, street, district or city; a point gives
// the nearest place's address. Results reach the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

	private static final List<ReverseGeoCodeResult> places = new ArrayList<ReverseGeoCodeResult>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	/** Adds a known place; the address is the full one, e.g. city + district + street. */
	public static synchronized void addPlace(String city, String district, String street, String address, LatLng location) {
		ReverseGeoCodeResult p = new ReverseGeoCodeResult();
		p.addressDetail = new ReverseGeoCodeResult.AddressComponent();
		p.addressDetail.city = city;
		p.addressDetail.district = district;
		p.addressDetail.street = street;
		p.address = address;
		p.location = location;
		places.add(p);
	}

	public static synchronized void clearPlaces() {
		places.clear();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		synchronized (GeoCoder.class) {
			for (ReverseGeoCodeResult p : places) {
				ReverseGeoCodeResult.AddressComponent a = p.addressDetail;
				if (option.city != null && !option.city.equals(a.city)) continue;
				String q = option.address;
				if (q != null && (q.equals(p.address) || q.equals(a.street) || q.equals(a.district) || q.equals(a.city))) {
					result.error = SearchResult.ERRORNO.NO_ERROR;
					result.location = p.location;
					break;
				}
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onGetGeoCodeResult(result);
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		double best = Double.MAX_VALUE;
		synchronized (GeoCoder.class) {
			for (ReverseGeoCodeResult p : places) {
				double d = DistanceUtil.getDistance(option.location, p.location);
				if (option.location != null && d < best) {
					best = d;
					result.error = SearchResult.ERRORNO.NO_ERROR;
					result.location = option.location;
					result.address = p.address;
					result.addressDetail = p.addressDetail;
				}
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
