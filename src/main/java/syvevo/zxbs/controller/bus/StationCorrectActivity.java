/*
 * Lets the user propose a corrected position for a station on a Baidu map. The station from the
 * "selectBean" extra is drawn as a marker with a name window, and when a drag ends the map centre
 * becomes the proposed point. That point is reverse-geocoded, and its address is shown in the
 * needle label. Submitting posts the proposed point, or the station's own position if the map
 * never moved, together with the description. A success response shows a dialog whose dismissal
 * finishes the activity. `onCreate` order matters: views first, then the station, which fills the
 * title and marker views, then the map, which needs the station. Listeners come last because they
 * attach to the map, geocoder and dialog created before them.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.StationBean;
import syvevo.zxbs.utils.MapUtils;
import syvevo.zxbs.utils.ScreenUtils;
import syvevo.zxbs.view.RightSlideArrowLinearLayout;
import syvevo.zxbs.view.SubmitSuccessDialog;
import syvevo.zxbs.view.TitleBarView;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONObject;

public class StationCorrectActivity extends BaseActivity {
    private MapView mapView;
    BaiduMap baiduMap;
    private BDLocation location;
    //默认缩放级别
    private static final float DEFAULT_ZOOM = 15;
    /**
     * Descriptors created for markers, collected here so `onDestroy` can recycle each one.
     */
    private List<BitmapDescriptor> markerIcons;
    private TextView handleButton;

    /**
     * Inflated but never added to the layout. It is turned into a bitmap descriptor for the info
     * window, so its text must be set before `showInfoWindow` is called.
     */
    private View markerInfoView;
    private TextView markerNameText;
    StationBean selectedStation;
    //基地址拖动view(图片-坐标显示名称)
    private ImageView needleImage;
    TextView needleNameText;
    GeoCoder geoCoder;
    //加载层
    RightSlideArrowLinearLayout loadingLayout;
    //标题栏
    TitleBarView titleBar;
    TextView numberText;
    //编辑框
    EditText descEdit;
    //提交提示弹窗
    SubmitSuccessDialog submitSuccessDialog;
    /**
     * Set in `addStationMarker`, and stays null when no station was passed.
     */
    LatLng stationLatLng;
    /**
     * Null until the first map move finishes; after that it tracks the map centre at the end of
     * each move.
     */
    LatLng needleLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_correct);
        setupWindow(false);
        initViews();
        initSelectedStation();
        initMap();
        bindListeners();
    }

    private void bindListeners() {
        baiduMap.setOnMapLoadedCallback(new MapLoadedCallback(this));
        baiduMap.setOnMarkerClickListener(new MarkerClickListener(this));
        baiduMap.setOnMapStatusChangeListener(new MapStatusChangeListener(this));
        titleBar.setOnComeBackClickListener(new CorrectBackListener(this));
        handleButton.setOnClickListener(new HandleClickListener(this));
        geoCoder.setOnGetGeoCodeResultListener(new GeoCodeResultListener(this));
        descEdit.addTextChangedListener(new CorrectDescWatcher(this));
        submitSuccessDialog.setOnDismissListener(new SubmitDismissListener(this));
    }

    private void initViews() {
        initTitleBar();
        handleButton = (TextView) findViewById(R.id.tv_handle);
        markerInfoView = LayoutInflater.from(context)
                .inflate(R.layout.layout_station_correct_view, null);
        markerNameText = (TextView) markerInfoView
                .findViewById(R.id.tv_marker_name);
        //基地址拖动view(图片-坐标显示名称)
        needleImage = (ImageView) findViewById(R.id.iv_needle);
        needleNameText = (TextView) findViewById(R.id.tv_needle_name);
        loadingLayout = (RightSlideArrowLinearLayout) findViewById(R.id.ll_loading_oval);
        numberText = (TextView) findViewById(R.id.tv_number);
        descEdit = (EditText) findViewById(R.id.edt_des);
        submitSuccessDialog = new SubmitSuccessDialog(context);
    }

    private void initTitleBar() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        // The loading state stays on unless a station is present, in which case
        // `initSelectedStation` turns it off.
        titleBar.setLoading(true);
        titleBar.applyStyle();
        setupStatusBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            adjustTitleBarMargin();
        }
    }

    private void adjustTitleBarMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        params.topMargin = ScreenUtils.getStatusBarHeight(context);
        titleBar.setLayoutParams(params);
    }

    private void initSelectedStation() {
        markerIcons = new ArrayList<>();
        // Every caller puts "selectBean" as a StationBean (A2 name, A3 lng, A4 lat).
        selectedStation = (StationBean) getIntent().getSerializableExtra("selectBean");
        if (selectedStation != null) {
            // The submit button appears only when a station exists; `HandleClickListener` also
            // returns early without one.
            handleButton.setVisibility(View.VISIBLE);
            String stationName = selectedStation.getA2();
            if (StringUtils.isEmpty(stationName)) {
                stationName = "";
            }
            titleBar.setTitles(stationName, "");
            titleBar.setLoading(false);
            markerNameText.setText(stationName);
        }
    }

    private void initMap() {
        //地图
        mapView = (MapView) findViewById(R.id.map_View);
        baiduMap = mapView.getMap();
        geoCoder = GeoCoder.newInstance();
        location = application.mLocation;
        MapUtils.initMap(mapView, baiduMap, location);
        if (selectedStation != null) {
            // The zoom is set before `addStationMarker`, because the latitude offset computed
            // there depends on the current zoom.
            MapUtils.setZoom(baiduMap, DEFAULT_ZOOM);
            addStationMarker();
        }
    }

    private void addStationMarker() {
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.map_red_needle);
        BitmapDescriptor iconMarker = BitmapDescriptorFactory.fromView(iv);
        markerIcons.add(iconMarker);

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", selectedStation);
        // Both values must parse as decimal numbers. Otherwise `parseDouble` throws
        // `NumberFormatException` during `onCreate`.
        double baiduLat = Double.parseDouble(selectedStation.getA4());
        double baiduLng = Double.parseDouble(selectedStation.getA3());
        // Assigned before the `baiduMap` null check, so submitting can still fall back to the
        // station position.
        stationLatLng = new LatLng(baiduLat, baiduLng);
        OverlayOptions option = new MarkerOptions().position(stationLatLng)
                .icon(iconMarker).extraInfo(bundle);
        ((MarkerOptions) option)
                .animateType(MarkerOptions.MarkerAnimateType.grow);
        if (baiduMap != null) {
            baiduMap.addOverlay(option);
            double latOffset = calculateLatOffset();
            // Centres the map north of the station by the zoom-dependent offset, so the marker
            // sits below the screen centre.
            LatLng correctLatLng = new LatLng(baiduLat + latOffset, baiduLng);
            MapUtils.moveTo(baiduMap, correctLatLng);
            showInfoWindow(stationLatLng);
        }
    }

    /**
     * Gives 0.0003 degrees at zoom 21 and doubles for each zoom level out. At `DEFAULT_ZOOM` 15 it
     * is 0.0003 × 2^6 = 0.0192, and at zoom 14 it is 0.0384.
     */
    final double calculateLatOffset() {
        double latOffset = 0.0003 * Math.pow(2.0,
                (21 - baiduMap.getMapStatus().zoom));
        return latOffset;
    }

    /**
     * 显示站点信息窗口
     */
    private void showInfoWindow(LatLng baiduLatLngC) {
        // Only the `passPt` and `userStation` flags are copied into the bean passed to
        // `getInfoWindowOffset`.
        StationBean bean = new StationBean();
        bean.setPassPt(selectedStation.isPassPt());
        bean.setUserStation(selectedStation.isUserStation());
        int yOffset_passPt = MapUtils.getInfoWindowOffset(this, bean);
        // The window is a snapshot of `markerInfoView` as it looks now, so later text changes need
        // another call.
        final BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(markerInfoView);
        InfoWindow infoWindow = new InfoWindow(descriptor, baiduLatLngC, yOffset_passPt, null);
        if (baiduMap != null) {
            try {
                // Exceptions from showing the window are logged and ignored, so a failure leaves
                // the map without the window.
                baiduMap.showInfoWindow(infoWindow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void submitCorrection(String lat, String lng, String id, String desc) {
        AsyncHttpClient c = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("desc", desc);
        // Posts to the station's correct endpoint, keyed by `getA1`. `CorrectSubmitCallback`
        // handles the response.
        c.post(IApplication.SERVER_URL + "/app_lineInfo/stations/" + id + "/correct",
                params, new CorrectSubmitCallback(this, this, true));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each descriptor collected in `addStationMarker` is recycled, then the geocoder and the
        // map view are released.
        if (markerIcons != null && markerIcons.size() > 0) {
            for (BitmapDescriptor markerIcon : markerIcons) {
                markerIcon.recycle();
            }
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        mapView.onDestroy();
    }

    // 地图加载完：显示站点信息窗
    static class MapLoadedCallback implements BaiduMap.OnMapLoadedCallback {
        private final StationCorrectActivity host;

        MapLoadedCallback(StationCorrectActivity host) {
            this.host = host;
        }

        @Override
        public void onMapLoaded() {
            // Shows the window again once the map has loaded. This is skipped when there is no
            // station.
            if (host.stationLatLng != null) host.showInfoWindow(host.stationLatLng);
        }
    }

    // 点站点标注：重新显示信息窗
    static class MarkerClickListener implements BaiduMap.OnMarkerClickListener {
        private final StationCorrectActivity host;

        MarkerClickListener(StationCorrectActivity host) {
            this.host = host;
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            if (host.stationLatLng != null) host.showInfoWindow(host.stationLatLng);
            return true;
        }
    }

    // 地图拖动结束：中心针所指的位置，反查地址
    static class MapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener {
        private final StationCorrectActivity host;

        MapStatusChangeListener(StationCorrectActivity host) {
            this.host = host;
        }

        @Override
        public void onMapStatusChangeStart(MapStatus status) {
        }

        @Override
        public void onMapStatusChange(MapStatus status) {
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus status) {
            // The map centre at the end of a move becomes the proposed point, which
            // `HandleClickListener` submits.
            host.needleLatLng = status.target;
            // The loading view stays visible until the reverse-geocode result arrives. It is
            // hidden for every result, errors included.
            host.loadingLayout.setVisibility(View.VISIBLE);
            host.geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(status.target));
        }
    }

    // 反查到的地址显示在针上
    static class GeoCodeResultListener implements OnGetGeoCoderResultListener {
        private final StationCorrectActivity host;

        GeoCodeResultListener(StationCorrectActivity host) {
            this.host = host;
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            host.loadingLayout.setVisibility(View.GONE);
            // On a null or failed result, the needle keeps its previous address text.
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                host.needleNameText.setText(result.getAddress());
            }
        }
    }

    static class CorrectBackListener implements TitleBarView.OnComeBackClickListener {
        private final StationCorrectActivity host;

        CorrectBackListener(StationCorrectActivity host) {
            this.host = host;
        }

        @Override
        public void onComeBackClick() {
            host.finish();
        }
    }

    // 提交纠错：针所指位置（未拖动时为站点原位置）
    static class HandleClickListener implements View.OnClickListener {
        private final StationCorrectActivity host;

        HandleClickListener(StationCorrectActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            if (host.selectedStation == null) return;
            // Falls back to the station position when the map never moved. The `selectedStation`
            // check above ensures `stationLatLng` was set in `initMap`.
            LatLng p = host.needleLatLng != null ? host.needleLatLng : host.stationLatLng;
            host.submitCorrection(String.valueOf(p.latitude), String.valueOf(p.longitude),
                    host.selectedStation.getA1(), host.descEdit.getText().toString());
        }
    }

    // 描述字数
    static class CorrectDescWatcher implements TextWatcher {
        private final StationCorrectActivity host;

        CorrectDescWatcher(StationCorrectActivity host) {
            this.host = host;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the current length against 100; for example, 37 characters show "37/100".
            host.numberText.setText(s.length() + "/100");
        }
    }

    static class SubmitDismissListener implements DialogInterface.OnDismissListener {
        private final StationCorrectActivity host;

        SubmitDismissListener(StationCorrectActivity host) {
            this.host = host;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Any dismissal, automatic after success or by the user, closes the activity.
            host.finish();
        }
    }

    // 纠错结果：a1 "1" 成功
    static class CorrectSubmitCallback extends MyAsyncHttpResponseHandler {
        private final StationCorrectActivity host;

        CorrectSubmitCallback(StationCorrectActivity host, Context context, boolean isShow) {
            super(context, isShow);
            this.host = host;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            try {
                // Parses the inherited `pCallbackValue` as JSON. A parse failure or any `a1` value
                // other than "1" falls through to the data-exception toast.
                if ("1".equals(new JSONObject(pCallbackValue).optString("a1"))) {
                    host.submitSuccessDialog.showAndAutoDismiss();
                    return;
                }
            } catch (Exception e) {
            }
            ToastUtil.doToast(host, host.getString(R.string.data_exception));
        }
    }
}
