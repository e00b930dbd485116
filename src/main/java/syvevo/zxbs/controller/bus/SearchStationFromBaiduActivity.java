/*
 * Lets the user type a place name and pick a matching station in application.current_city. Each
 * text change posts the trimmed query. A reply is shown only if it still equals the box's current
 * text, so late replies for older input are dropped. A list pick, or the synthetic
 * current-location entry, goes through backWith, which returns it to the caller and finishes. When
 * opened from CustomIndividualLineActivity, stations whose A5 is not "0" are left out.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.HomePageStationSearchAdapter;
import syvevo.zxbs.beans.StationSearchBean;
import syvevo.zxbs.fragment.RouteFragment;
import syvevo.zxbs.view.SyvevoEditTextView;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 站点搜索：输入地点，列出匹配的站点；选起点时可选当前位置。
 * The pick goes back as extra "Bean" with RESULT_CODE5, which HomepageStationSearchActivity passes on.
 */
public class SearchStationFromBaiduActivity extends BaseActivity {
    public static final int RESULT_CODE5 = 5;
    private SyvevoEditTextView tv_address;
    private TextView tv_current_location;
    private ListView lvw_stations;
    /**
     * Backs the adapter and is refilled in place (clear, then add), so the adapter always keeps
     * the same list reference.
     */
    private List<StationSearchBean> dataSet = new ArrayList<StationSearchBean>();
    private HomePageStationSearchAdapter mAdapter;
    // 来自自定义线路时只列出A5为"0"的站点
    private String comeFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_station_from_baidu);
        comeFrom = getIntent().getStringExtra("comeFrom");
        RelativeLayout rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        ((TextView) findViewById(R.id.tv_middle_title)).setText(application.current_city);
        tv_address = (SyvevoEditTextView) findViewById(R.id.tv_address);
        tv_current_location = (TextView) findViewById(R.id.tv_current_location);
        lvw_stations = (ListView) findViewById(R.id.lvw_stations);
        mAdapter = new HomePageStationSearchAdapter(this, dataSet);
        lvw_stations.setAdapter(mAdapter);
        // 只有选择起点时显示“当前位置”
        if (!RouteFragment.TYPE_VALUE.equals(getIntent().getStringExtra(RouteFragment.CLICK_TYPE))) {
            // A missing CLICK_TYPE extra also hides the entry, because equals(null) is false.
            tv_current_location.setVisibility(View.GONE);
        }

        rl_top_bar.setOnTouchListener(new ComeBackListener());
        tv_current_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a synthetic entry flagged as the current position. A1 is the label, A2
                // the longitude and A3 the latitude, read from application.mLatLng at the moment
                // of the tap.
                StationSearchBean bean = new StationSearchBean();
                bean.setCurrPosition(true);
                bean.setA1(getResources().getString(R.string.current_location));
                bean.setA2("" + application.mLatLng.longitude);
                bean.setA3("" + application.mLatLng.latitude);
                backWith(bean);
            }
        });
        lvw_stations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the bean from dataSet at the tapped position; dataSet is the same list the
                // adapter shows.
                backWith(dataSet.get(position));
            }
        });
        tv_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String queryStr = s.toString().trim();
                // An empty query sends no request and just blanks the list.
                if (queryStr.length() == 0) {
                    dataSet.clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A request goes out on each edit; replies to earlier text are thrown away in
                    // onSuccess.
                    doGetStations(queryStr);
                }
            }
        });
    }

    /**
     * Puts bean under "Bean", sets RESULT_CODE5 and closes, so the caller receives it in its
     * activity-result callback.
     */
    private void backWith(StationSearchBean bean) {
        Intent intent = new Intent();
        intent.putExtra("Bean", bean);
        setResult(RESULT_CODE5, intent);
        finish();
    }

    // 按名称查询站点
    private void doGetStations(final String queryStr) {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        // Uses the same city that is shown in the title, so results belong to the city the user
        // sees.
        params.put("cityName", application.current_city);
        params.put("stationName", queryStr);
        client.post(LibApplication.SERVER_URL + "/app_stationMap/queryStationsByStation.action", params,
                new MyAsyncHttpResponseHandler(this, false) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        // 只显示与输入框当前内容对应的结果
                        if (StringUtils.isEmpty(pCallbackValue) || !queryStr.equals(tv_address.getText().toString().trim())) {
                            // For example, the user types "ab" then "abc". If the "ab" reply
                            // arrives later, its queryStr no longer equals "abc", so it returns
                            // without touching the list.
                            return;
                        }
                        List<StationSearchBean> list = JsonUtils.jsonToArray(pCallbackValue,
                                new TypeToken<ArrayList<StationSearchBean>>() {
                                }.getType());
                        // Cleared only after a matching reply, so earlier results stay visible
                        // while a request is pending.
                        dataSet.clear();
                        if (list != null) {
                            for (StationSearchBean bean : list) {
                                // Every bean is kept unless the caller is
                                // CustomIndividualLineActivity; then only A5 equal to "0" passes,
                                // and a null A5 is dropped.
                                if (!"CustomIndividualLineActivity".equals(comeFrom) || "0".equals(bean.getA5())) {
                                    dataSet.add(bean);
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }
}
