// Stand-in for Baidu's BaiduMap: keeps the overlays, status, info window, location layer and
// listeners it is given, answers from them, and reports load, status changes and clicks.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMyLocationClickListener {
		boolean onMyLocationClick();
	}

	private static final float MAX_ZOOM = 21f, MIN_ZOOM = 4f;

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private final UiSettings uiSettings = new UiSettings();
	private LatLng target = new LatLng(39.914935, 116.403119);
	private float zoom = 12f;
	InfoWindow infoWindow;
	private boolean loaded, myLocationEnabled, trafficEnabled;
	private MyLocationConfiguration locationConfiguration;
	private MyLocationData locationData;
	private OnMapLoadedCallback loadedCallback;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnMapStatusChangeListener statusChangeListener;
	private OnMyLocationClickListener myLocationClickListener;
	OnMapTouchListener touchListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		View shown = window.view;
		if (shown == null) {
			ImageView image = new ImageView(view.getContext());
			image.setImageBitmap(window.bitmap.getBitmap(view.getContext()));
			final InfoWindow.OnInfoWindowClickListener listener = window.listener;
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) listener.onInfoWindowClick();
				}
			});
			shown = image;
		}
		window.shown = shown;
		view.showWindow(shown);
	}

	public void hideInfoWindow() {
		if (infoWindow != null && infoWindow.shown != null) view.removeView(infoWindow.shown);
		infoWindow = null;
	}

	public MapStatus getMapStatus() {
		LatLngBounds bound = null;
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			bound = new LatLngBounds.Builder().include(fromScreen(0, 0)).include(fromScreen(view.getWidth(), view.getHeight())).build();
		}
		return new MapStatus(target, zoom, bound);
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update == null) return;
		if (update.bounds != null) {
			LatLngBounds b = update.bounds;
			target = b.getCenter();
			int w = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
			int h = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
			double dx = Math.abs(mercX(b.northeast.longitude) - mercX(b.southwest.longitude));
			double dy = Math.abs(mercY(b.northeast.latitude) - mercY(b.southwest.latitude));
			double fit = Math.min(dx > 0 ? w / (256 * dx) : Double.MAX_VALUE, dy > 0 ? h / (256 * dy) : Double.MAX_VALUE);
			zoom = fit == Double.MAX_VALUE ? zoom : (float) (Math.log(fit) / Math.log(2));
		}
		if (update.target != null) target = update.target;
		if (!Float.isNaN(update.zoom)) zoom = update.zoom;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		view.requestLayout();
		final MapStatus status = getMapStatus();
		// All three status callbacks are posted together, once per update, whereas Baidu's map
		// reports them as the view actually moves.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (statusChangeListener != null) {
					statusChangeListener.onMapStatusChangeStart(status);
					statusChangeListener.onMapStatusChange(status);
					statusChangeListener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Moves at once with no animation, unlike Baidu's, which animates the change over time.
		setMapStatus(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		// Read only by tap(); no location layer is drawn, unlike Baidu's map.
		myLocationEnabled = enabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		// Only stored and reported back by isTrafficEnabled; no traffic layer is drawn, unlike
		// Baidu's map.
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	/** The SDK's own spelling. */
	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		// Stored but never read here, so its mode and icon take no effect, unlike Baidu's map,
		// which applies them.
		locationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		// Used only to hit-test taps; the point is not drawn, unlike Baidu's map, which shows it
		// on the location layer when enabled.
		locationData = data;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
		myLocationClickListener = listener;
	}

	// ---- called by MapView ----

	void laidOut() {
		if (loaded) return;
		loaded = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (loadedCallback != null) loadedCallback.onMapLoaded();
			}
		});
	}

	void dragStart() {
		if (statusChangeListener != null) statusChangeListener.onMapStatusChangeStart(getMapStatus());
	}

	void dragBy(float dx, float dy) {
		double w = world();
		target = fromMerc(mercX(target.longitude) + dx / w, mercY(target.latitude) + dy / w);
		view.requestLayout();
		if (statusChangeListener != null) statusChangeListener.onMapStatusChange(getMapStatus());
	}

	void dragEnd() {
		if (statusChangeListener != null) statusChangeListener.onMapStatusChangeFinish(getMapStatus());
	}

	/** A tap: the topmost visible marker under it, else my location, else the map point. */
	void tap(float x, float y) {
		float density = view.getResources().getDisplayMetrics().density;
		Marker hit = null;
		for (Overlay o : overlays) {
			if (!(o instanceof Marker) || !o.isVisible()) continue;
			Marker m = (Marker) o;
			float[] p = toScreen(m.getPosition());
			int[] size = m.icon == null ? new int[] {0, 0} : m.icon.size(view.getContext());
			float w = Math.max(size[0], 24 * density), h = Math.max(size[1], 24 * density);
			float left = p[0] - w * m.anchorX, top = p[1] - h * m.anchorY;
			if (x >= left && x <= left + w && y >= top && y <= top + h && (hit == null || m.getZIndex() >= hit.getZIndex())) hit = m;
		}
		if (hit != null) {
			if (markerClickListener != null) markerClickListener.onMarkerClick(hit);
			return;
		}
		if (myLocationEnabled && locationData != null && myLocationClickListener != null) {
			float[] p = toScreen(new LatLng(locationData.latitude, locationData.longitude));
			if (Math.hypot(p[0] - x, p[1] - y) <= 16 * density && myLocationClickListener.onMyLocationClick()) return;
		}
		if (mapClickListener != null) mapClickListener.onMapClick(fromScreen(x, y));
	}

	float[] toScreen(LatLng p) {
		double w = world();
		return new float[] {(float) ((mercX(p.longitude) - mercX(target.longitude)) * w + view.getWidth() / 2f),
				(float) ((mercY(p.latitude) - mercY(target.latitude)) * w + view.getHeight() / 2f)};
	}

	LatLng fromScreen(float x, float y) {
		double w = world();
		return fromMerc(mercX(target.longitude) + (x - view.getWidth() / 2f) / w, mercY(target.latitude) + (y - view.getHeight() / 2f) / w);
	}

	private double world() {
		return 256 * Math.pow(2, zoom);
	}

	private static double mercX(double lng) {
		return (lng + 180) / 360;
	}

	private static double mercY(double lat) {
		double r = Math.toRadians(Math.max(-85, Math.min(85, lat)));
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2;
	}

	private static LatLng fromMerc(double x, double y) {
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}
}
