/*
 * Lets the user pick a bus station by moving a Baidu map: the map's center point is turned into a
 * street name, and that name is posted to the server to fetch nearby stations, which fill the list
 * below the map. Once the map loads, it centers on the device location and queries by the device's
 * street if the current city equals the located city; otherwise it geocodes the city name, centers
 * there and reverse-geocodes that point. The firstLoad flag is shared by the touch listener, the
 * map-move handler and the HTTP callback, so map moves start street lookups only after the first
 * station response or a user touch. Tapping a row or the confirm button returns the chosen
 * StationSearchBean under "Bean" and finishes; tapping the address field opens a search screen
 * whose result code 5 is passed straight back.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.HomePageStationSearchAdapter;
import syvevo.zxbs.beans.StationSearchBean;
import syvevo.zxbs.utils.ScreenUtil;
import syvevo.zxbs.view.SyvevoEditTextView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class HomepageStationSearchActivity extends BaseActivity {
    /**
     * Request code for the search screen started from the address field; onActivityResult only
     * acts on replies carrying it.
     */
    private static final int REQUEST_CODE3 = 3;
    /**
     * Result code set together with the chosen station under the "Bean" extra, both for a row
     * click and for the confirm button.
     */
    public static final int RESULT_CODE0 = 0;
    private TextView tv_right_title, tv_middle_title;
    private SyvevoEditTextView tv_address;
    private ImageView img_relocation, img_location;
    private ListView lvw_stations;
    /**
     * Backing list of the adapter; responses clear and refill this same list so the adapter's
     * reference stays valid, and the confirm button reads index 0 of it.
     */
    private List<StationSearchBean> dataSet;
    private HomePageStationSearchAdapter mAdapter;
    /**
     * Inflated once in initViews and reused as the content of every info window shown over the
     * my-location marker.
     */
    private View my_view;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private GeoCoder mSearch = null; // 搜索模块
    private RelativeLayout rl_top_bar;
    /**
     * Set only by a successful forward geocode of the current city; the relocate button prefers it
     * over the device position.
     */
    private LatLng currCityLatLng;

    // 是否是第一次进行对位置的加载
    private boolean firstLoad = true;

    // 是否是从添加自定义线路界面过来的
    private String comeFrom;
    private InfoWindow mInfoWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage_station_search);
        // 获取要进入的界面
        comeFrom = getIntent().getStringExtra("comeFrom");
        // Order matters: initAdapter needs lvw_stations from initViews, and initEvents registers
        // listeners on mBaiduMap and mSearch, so those must exist before it runs.
        initViews();
        initBaiduMap();
        initSearch();
        initAdapter();
        initEvents();
    }

    // 初始化 搜索对象
    private void initSearch() {
        // Created once here and released in onDestroy; its result listener is attached in
        // initEvents.
        mSearch = GeoCoder.newInstance();
    }

    private void initViews() {
        initTopBar();
        tv_address = (SyvevoEditTextView) findViewById(R.id.tv_address);

        img_relocation = (ImageView) findViewById(R.id.img_relocation);
        lvw_stations = (ListView) findViewById(R.id.lvw_stations);
        img_location = (ImageView) findViewById(R.id.img_location);
        // Inflated without a parent because it is only handed to an InfoWindow, never added to
        // this layout.
        my_view = ((LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.locate_my_annotation, null);
    }

    private void initTopBar() {
        rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
        tv_right_title = (TextView) findViewById(R.id.tv_right_title);
        // The title shows application.current_city, the same city sent as cityName in every
        // station query.
        tv_middle_title.setText(application.current_city);
        tv_right_title.setText(getResources().getString(R.string.bus_confirm));
    }

    // 初始化百度地图 设置地图标注
    private void initBaiduMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);

        // The existing layout params object is edited in place so the map fills the width and
        // takes 30% of screen height, e.g. 1920 px tall gives 576 px.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMapView.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = (int) (ScreenUtil.getHight(this) * 0.3);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.getUiSettings().setCompassEnabled(false);
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        /**
         * 隐藏logo和缩放控件
         */
        int count = mMapView.getChildCount();
        // Walks the map view's direct children and makes every ImageView and ZoomControls child
        // invisible.
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ImageView || child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
            if (child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
        }
        // 地图缩放等级
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
        // Zoom level 16 is set before any centering, so later center changes keep this scale.
        mBaiduMap.setMapStatus(msu);

        // 配置定位图层显示方式,默认的覆盖物---标注
        // 定位类型
        MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL mode with direction shown and a null custom marker, so the layer draws its
        // default location marker.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));

        // 设置当前位置
        BDLocation mLocation = application.mLocation;

        // Without a stored location the layer gets no data and no my-location marker appears.
        if (mLocation != null) {
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder().accuracy(mLocation.getRadius())
                    .latitude(mLocation.getLatitude()).longitude(mLocation.getLongitude()).build();

            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);
        }
    }

    private void initAdapter() {
        dataSet = new ArrayList<StationSearchBean>();
        mAdapter = new HomePageStationSearchAdapter(this, dataSet);
        lvw_stations.setAdapter(mAdapter);
    }

    private void initEvents() {
        // 设置返回点击事件
        rl_top_bar.setOnTouchListener(new ComeBackListener());
        // 处理确定按钮
        tv_right_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the list is empty; otherwise it returns the first station,
                // not a highlighted row.
                if (dataSet != null && dataSet.size() > 0) {
                    StationSearchBean selectBean = dataSet.get(0);
                    Intent intent = new Intent();
                    intent.putExtra("Bean", selectBean);
                    setResult(RESULT_CODE0, intent);
                    finish();
                }
            }
        });
        // 处理定位按钮的点击事件
        img_relocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recenters on the geocoded city center when one exists, else on
                // application.mLatLng.
                if (currCityLatLng != null) {
                    setMapCenterPoint(currCityLatLng);
                } else {
                    setMapCenterPoint(application.mLatLng);
                }
            }
        });
        // 处理listview 的点击事件
        lvw_stations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes dataSet directly because the adapter was built on this same
                // list. finish() does not end the method, so the event below is still logged.
                StationSearchBean selectBean = dataSet.get(position);
                Intent intent = new Intent();
                intent.putExtra("Bean", selectBean);
                setResult(RESULT_CODE0, intent);
                finish();
                // 统计
                MobclickAgent.onEvent(HomepageStationSearchActivity.this, "map_select_event", "map search");
            }
        });
        // 跳转到百度地图搜索
        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes comeFrom on so the search screen receives the same source as this one.
                Intent intent = new Intent(HomepageStationSearchActivity.this, SearchStationFromBaiduActivity.class);
                intent.putExtra("comeFrom", comeFrom);
                startActivityForResult(intent, REQUEST_CODE3);
                // 统计 手动操作搜索
                MobclickAgent.onEvent(HomepageStationSearchActivity.this, "search_station_event",
                        "manual operation search");
            }
        });

        // 地图加载完成后的
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // A null or empty current city skips everything, so no station query runs and the
                // list stays empty.
                String currentCity = application.current_city;
                String locaCity = application.location_city;
                if (currentCity != null && !"".equals(currentCity)) {
                    // 当前的城市和位置城市相同
                    if (currentCity.equals(locaCity)) {
                        // Queries by the stored location's street right away instead of waiting
                        // for a map move, which firstLoad would still block.
                        setMapCenterPoint(application.mLatLng);
                        if (application.mLocation != null) {
                            String address = application.mLocation.getStreet();
                            doGetMapBusStationInfo(address);
                        }
                    } else {
                        // The city name serves as both city and address, giving a point inside the
                        // city; the result arrives in onGetGeoCodeResult.
                        mSearch.geocode(new GeoCodeOption().city(application.current_city).address(
                                application.current_city));
                    }
                }
            }
        });

        mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
            @Override
            public boolean onMyLocationClick() {
                if (mBaiduMap != null) {
                    // Anchors the shared my_view at application.mLatLng, offset by -15 on the y
                    // axis; returning false leaves the click unconsumed.
                    mInfoWindow = new InfoWindow(my_view, application.mLatLng, -15);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                }

                return false;
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng point) {
                // Any tap on the map closes the info window opened from the location marker.
                if (mBaiduMap!=null) {
                    mBaiduMap.hideInfoWindow();
                }
            }
        });

        // A touch on the map means later moves come from the user, so street lookups may start.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                firstLoad = false;
            }
        });

        // 地图状态发生改变时
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus status) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                // target is the map center after the move, the point the station list should
                // describe.
                LatLng latLng = status.target;
                // Map moves start a reverse geocode only after firstLoad is cleared, by a
                // successful station response or a touch on the map. Until then, moving the map to its
                // starting point does not start a second street lookup.
                if (!firstLoad && mSearch != null) {
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                }
                // 显示上下跳动效果
                showLocationImageAnimator();
            }

            @Override
            public void onMapStatusChange(MapStatus status) {
            }
        });

        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Failed or null results are ignored, so the list keeps its previous stations.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // 当前地址的街道
                    String queryStr = result.getAddressDetail().street;
                    doGetMapBusStationInfo(queryStr);
                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // The point is reverse-geocoded directly here because firstLoad is still true
                    // at this stage and the map-move handler would skip it.
                    currCityLatLng = result.getLocation();
                    if (currCityLatLng != null) {
                        setMapCenterPoint(currCityLatLng);
                        if (mSearch != null) {
                            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(currCityLatLng));
                        }
                    }
                }
            }
        });
    }

    /**
     * 显示上下移动动画
     */
    private void showLocationImageAnimator() {
        // Animates the pin's y from its current value up by DensityUtils.dip2px(this, 20.0f) and
        // back to the start over 400 ms.
        float locationY = img_location.getY();
        ObjectAnimator.ofFloat(img_location, "y", locationY, locationY - DensityUtils.dip2px(this, 20.0f), locationY)
                .setDuration(400).start();
    }

    /**
     * 定位到那个位置
     * 
     * @param latLng
     */
    public void setMapCenterPoint(LatLng latLng) {
        // Animated rather than instant, so onMapStatusChangeFinish fires when the move ends.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
        mBaiduMap.animateMapStatus(u);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_CODE3:
            // Only result code 5 is forwarded, with the search screen's Intent, and this screen
            // closes; any other code leaves the user here.
            if (resultCode == 5) {
                setResult(resultCode, data);
                finish();
            }
            break;

        default:
            break;
        }

    }

    // 请求附近的站点信息
    private void doGetMapBusStationInfo(String queryStr) {
        // Sends cityName and stationName as POST parameters; the street name from geocoding or the
        // stored location becomes stationName.
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        // 城市
        params.put("cityName", application.current_city);
        params.put("stationName", queryStr);
        client.post(LibApplication.SERVER_URL + "/app_stationMap/queryStationsByStation.action", params,
                new MyAsyncHttpResponseHandler(this, true) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // pCallbackValue, a field inherited from MyAsyncHttpResponseHandler, is
                        // read only after super.onSuccess has run.
                        super.onSuccess(statusCode, headers, responseBody);
                        if (!StringUtils.isEmpty(pCallbackValue)) {
                            Type type = new TypeToken<ArrayList<StationSearchBean>>() {
                            }.getType();
                            List<StationSearchBean> list = JsonUtils.jsonToArray(pCallbackValue, type);
                            // An empty or unparsed reply leaves the current rows untouched; only a
                            // non-empty list replaces them.
                            if (list != null && list.size() > 0) {
                                dataSet.clear();
                                // 如果是来自自定义线路，只保留A5为"0"的站点
                                if ("CustomIndividualLineActivity".equals(comeFrom)) {
                                    List<StationSearchBean> stations = new ArrayList<>();
                                    for (StationSearchBean bean : list) {
                                        if ("0".equals(bean.getA5())) {
                                            stations.add(bean);
                                        }
                                    }
                                    dataSet.addAll(stations);
                                } else {
                                    dataSet.addAll(list);
                                }

                                // The adapter is notified only after the list has been refilled.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // Cleared by any successful response, even one with no stations. A touch on
                        // the map also clears it.
                        if (firstLoad) {
                            firstLoad = false;
                        }
                    }
                });

    }

    @Override
    public void onPause() {
        super.onPause();
        // activity 暂停时同时暂停地图控件
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // activity 恢复时同时恢复地图控件
        mMapView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时关闭定位图层
        if (mBaiduMap != null) {
            // The location layer is switched off before the map view is destroyed and its field
            // cleared.
            mBaiduMap.setMyLocationEnabled(false);
            // activity 销毁时同时销毁地图控件
            mMapView.onDestroy();
            mMapView = null;
        }
        if (mSearch != null) {
            // mSearch is nulled after destroy so the null checks in the map callbacks skip any
            // later reverse geocode.
            mSearch.destroy();
            mSearch = null;
        }
    }

}
