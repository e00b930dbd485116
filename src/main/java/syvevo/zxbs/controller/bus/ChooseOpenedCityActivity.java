/*
 * Loads the cities that have open lines from the server and saves the one the user picks. onCreate
 * binds the views and wires an empty list into the adapter. It then sets the click handlers and
 * only after that posts for the city list, whose reply fills that same list in place. Picking a
 * city row or the located-city row sets application.current_city, saves the city under last_city,
 * returns RESULT_OK and finishes. An empty server list shows a single tip row that the item click
 * handler ignores.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.CityListAdapter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择开通城市页面
 */
public class ChooseOpenedCityActivity extends BaseActivity {

	private TextView tv_location_city; // 定位的城市
	private ListView lv_content;
	private CityListAdapter cityAdapter;
	/**
	 * The adapter holds this very list, so the reply handler clears and refills it and then
	 * notifies, instead of building a new list.
	 */
	private ArrayList<String> dataSet;
	private SharedPreferences preferences;
	/**
	 * Key under which the chosen city is stored in the "city_shareprefe" preferences file, written
	 * by both click handlers.
	 */
	private static final String LAST_CITY_KEY = "last_city";
	private TextView tv_middle_title;
	private RelativeLayout rl_top_bar;
	private LinearLayout layout_middle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_opened_city);
		initView();
		initData();
		initEvent();
		// Must run after initData, because the reply handler writes into dataSet and notifies
		// cityAdapter, both created there.
		getCityList();
	}

	private void initView() {
		initTopBar();
		lv_content = (ListView) findViewById(R.id.lv_content);
		tv_location_city = (TextView) findViewById(R.id.tv_location_city);
		layout_middle = (LinearLayout) findViewById(R.id.layout_middle);
	}

	private void initTopBar() {
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.choose_cities));
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
	}

	private void initData() {
		dataSet = new ArrayList<String>();
		cityAdapter = new CityListAdapter(this, dataSet);
		lv_content.setAdapter(cityAdapter);
		tv_location_city.setText(application.location_city);
		// Mode 0 is Context.MODE_PRIVATE.
		preferences = getSharedPreferences("city_shareprefe", 0);
	}

	private void initEvent() {
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is cast to String, matching the String list the adapter was built on.
				String city = (String) cityAdapter.getItem(position);
				// The "no cities" tip row is not a city.
				if (city.equals(getResources().getString(R.string.choose_cities_tip))) {
					return;
				}
				application.current_city = city;
				SharPreferenceTool
						.putValue(preferences, LAST_CITY_KEY, city);
				// Set before finish so that a caller that started this page for a result sees that
				// a city was chosen.
				setResult(RESULT_OK);
				finish();
			}
		});

		// 当前定位
		layout_middle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The located city is taken as is, whether or not it appears in the server's list.
				application.current_city = application.location_city;
				SharPreferenceTool.putValue(preferences, LAST_CITY_KEY,
						application.location_city);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * 获取开通线路的城市列表
	 */
	private void getCityList() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		String url = LibApplication.SERVER_URL
				+ "/app_lineInfo/getCityList.action";
		client.post(url, new MyAsyncHttpResponseHandler(this, true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// The reply text is read after super.onSuccess; when it is null or empty, the list
				// keeps whatever it showed before.
				if (pCallbackValue != null && !"".equals(pCallbackValue)) {
					try {
						JSONArray array = new JSONArray(pCallbackValue);
						// The list is cleared first, so a repeated reply replaces the rows instead
						// of appending duplicates.
						dataSet.clear();
						for (int i = 0; i < array.length(); i++) {
							// Entries that are not objects are skipped, and a missing "a1" gives
							// an empty row. For example, [{"a1":"X"},5] yields one row, "X".
							JSONObject object = array.optJSONObject(i);
							if (object != null) {
								dataSet.add(object.optString("a1"));
							}
						}
						// With zero cities, the tip string becomes the only row, so the list is
						// never blank after a valid reply.
						if (dataSet.size() == 0) {
							dataSet.add(getResources().getString(
									R.string.choose_cities_tip));
							cityAdapter.notifyDataSetChanged();
						} else {
							cityAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
					}
				}
			}
		});

	}

}
