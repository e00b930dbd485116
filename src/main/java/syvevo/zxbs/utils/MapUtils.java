/*
 * Helpers for a Baidu MapView. setupMap hides image and zoom-control children, turns off the
 * compass and the rotate and overlook gestures, then shows the given location on the location
 * layer. The other methods move or zoom the map, test whether a point is visible, convert GPS
 * points and give info-window offsets. Offsets are fixed pixel values chosen by screen density,
 * and several methods are aliases that forward to one implementation.
 */
package syvevo.zxbs.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * 百度地图的公共操作(与RouteMapActivity中的做法相同)
 */
public class MapUtils {

	/** 隐藏百度logo和缩放按钮，关闭指南针、旋转和俯视，开启定位图层并显示当前位置 */
	public static void setupMap(MapView mapView, BaiduMap baiduMap, BDLocation location) {
		// Only direct children are scanned. Each ImageView or ZoomControls among them becomes
		// INVISIBLE, which still keeps its layout space.
		for (int i = 0; i < mapView.getChildCount(); i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ImageView || child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		UiSettings settings = baiduMap.getUiSettings();
		settings.setCompassEnabled(false);
		settings.setRotateGesturesEnabled(false);
		settings.setOverlookingGesturesEnabled(false);
		showMyLocation(mapView, baiduMap, location);
	}

	public static void initMap(MapView mapView, BaiduMap baiduMap, BDLocation location) {
		setupMap(mapView, baiduMap, location);
	}

	public static void initMapView(MapView mapView, BaiduMap baiduMap, BDLocation location) {
		setupMap(mapView, baiduMap, location);
	}

	/** 在定位图层上显示location(为空时只开启图层) */
	public static void showMyLocation(MapView mapView, BaiduMap baiduMap, BDLocation location) {
		// The layer is enabled even when location is null, so location data set later can show up.
		baiduMap.setMyLocationEnabled(true);
		if (location != null) {
			// Accuracy is taken from the fix radius; no direction is set.
			baiduMap.setMyLocationData(new MyLocationData.Builder().accuracy(location.getRadius())
					.latitude(location.getLatitude()).longitude(location.getLongitude()).build());
		}
	}

	/** GPS坐标转百度坐标 */
	public static LatLng convertCoordinate(LatLng gps) {
		return BaiduMapTools.convertGpstoBaidu(gps);
	}

	public static LatLng convertToBaidu(LatLng gps) {
		return BaiduMapTools.convertGpstoBaidu(gps);
	}

	public static LatLng gpsToBaidu(LatLng gps) {
		return BaiduMapTools.convertGpstoBaidu(gps);
	}

	/** 地图中心移到latLng */
	public static void moveTo(BaiduMap baiduMap, LatLng latLng) {
		// Animated, unlike setZoom, which applies the new status at once.
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
	}

	public static void setZoom(BaiduMap baiduMap, float zoom) {
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
	}

	/** latLng是否在当前可见范围内 */
	public static boolean isInView(BaiduMap baiduMap, LatLng latLng) {
		LatLngBounds bound = baiduMap.getMapStatus().bound;
		// A null bound counts as not visible.
		return bound != null && bound.contains(latLng);
	}

	/** 车辆信息窗口在标记上方的偏移(像素，负数)，按屏幕密度取值 */
	public static int getBusInfoOffset(Context context) {
		// Density brackets are checked from the top down: above 3 gives -95, exactly 3 gives -85,
		// between 2 and 3 gives -70, exactly 2 gives -65, between 1.5 and 2 gives -50, and 1.5 or
		// less gives -30. For example, density 2.625 returns -70.
		float dpi = context.getResources().getDisplayMetrics().density;
		if (dpi > 3) {
			return -95;
		} else if (dpi == 3) {
			return -85;
		} else if (dpi > 2) {
			return -70;
		} else if (dpi == 2) {
			return -65;
		} else if (dpi > 1.5) {
			return -50;
		}
		return -30;
	}

	/** 站点信息窗口在标记上方的偏移(像素，负数)，按屏幕密度取值；各站点标记大小相同 */
	public static int getStationInfoOffset(Context context, Object station) {
		// Uses the same kind of ladder with its own values. From 2 up to but not including 3 gives
		// -60, exactly 1.5 gives -25, and below 1.5 gives -20. station is never read, so every
		// station gets the same offset.
		float dpi = context.getResources().getDisplayMetrics().density;
		if (dpi > 3) {
			return -95;
		} else if (dpi == 3) {
			return -85;
		} else if (dpi >= 2) {
			return -60;
		} else if (dpi > 1.5) {
			return -50;
		} else if (dpi == 1.5) {
			return -25;
		}
		return -20;
	}

	/**
	 * This method and the next two are aliases of getStationInfoOffset.
	 */
	public static int getInfoWindowOffset(Context context, Object station) {
		return getStationInfoOffset(context, station);
	}

	public static int getStationWindowOffset(Context context, Object station) {
		return getStationInfoOffset(context, station);
	}

	public static int getMarkerOffset(Context context, Object station) {
		return getStationInfoOffset(context, station);
	}
}
