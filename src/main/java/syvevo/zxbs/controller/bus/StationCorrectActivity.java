package syvevo.zxbs.controller.bus;

import syvevo.lib.util.AsyHttpUtils;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.BusDetailsBean;
import syvevo.zxbs.beans.StationBean;
import syvevo.zxbs.utils.MapUtils;
import syvevo.zxbs.utils.ScreenUtils;
import syvevo.zxbs.view.RightSlideArrowLinearLayout;
import syvevo.zxbs.view.SubmitSuccessDialog;
import syvevo.zxbs.view.TitleBarView;

import android.os.Build;
import android.os.Bundle;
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
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class StationCorrectActivity extends BaseActivity {
    private MapView mapView;
    BaiduMap baiduMap;
    private BDLocation location;
    //默认缩放级别
    private static final float DEFAULT_ZOOM = 15;
    private List<BitmapDescriptor> markerIcons;
    private TextView handleButton;

    private View markerInfoView;
    private TextView markerNameText;
    BusDetailsBean.StationsBean selectedStation;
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
    LatLng stationLatLng;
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
        selectedStation = (BusDetailsBean.StationsBean) getIntent().getSerializableExtra("selectBean");
        if (selectedStation != null) {
            handleButton.setVisibility(View.VISIBLE);
            String stationName = selectedStation.getName();
            if (org.apache.a.a.ae.a((CharSequence) stationName)) {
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
        location = locationHolder.location;
        MapUtils.initMap(mapView, baiduMap, location);
        if (selectedStation != null) {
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
        double baiduLat = selectedStation.getBaiduLat();
        double baiduLng = selectedStation.getBaiduLng();
        stationLatLng = new LatLng(baiduLat, baiduLng);
        OverlayOptions option = new MarkerOptions().position(stationLatLng)
                .icon(iconMarker).extraInfo(bundle);
        ((MarkerOptions) option)
                .animateType(MarkerOptions.MarkerAnimateType.grow);
        if (baiduMap != null) {
            baiduMap.addOverlay(option);
            double latOffset = calculateLatOffset();
            LatLng correctLatLng = new LatLng(baiduLat + latOffset, baiduLng);
            MapUtils.moveTo(baiduMap, correctLatLng);
            showInfoWindow(stationLatLng);
        }
    }

    final double calculateLatOffset() {
        double latOffset = 0.0003 * Math.pow(2.0,
                (21 - baiduMap.getMapStatus().zoom));
        return latOffset;
    }

    /**
     * 显示站点信息窗口
     */
    private void showInfoWindow(LatLng baiduLatLngC) {
        StationBean bean = new StationBean();
        bean.setIsPassPt(selectedStation.isPassPt());
        bean.setUserStation(selectedStation.isUserStation());
        int yOffset_passPt = MapUtils.getInfoWindowOffset(this, bean);
        final BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(markerInfoView);
        InfoWindow infoWindow = new InfoWindow(descriptor, baiduLatLngC, yOffset_passPt, null);
        if (baiduMap != null) {
            try {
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
        c.post(IApplication.SERVER_URL + "/app_lineInfo/stations/" + id + "/correct",
                params, new CorrectSubmitCallback(this, this, true));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (markerIcons != null && markerIcons.size() > 0) {
            for (BitmapDescriptor markerIcon : markerIcons) {
                markerIcon.recycle();
            }
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
    }

}
