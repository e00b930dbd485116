/*
 * Shows a list of city names fetched from the server and records the tapped one as the
 * application's current city before closing. onCreate starts the request first and only afterwards
 * finds the views and creates the empty dataSet and adapter. The response callback fills dataSet,
 * switches between the list and the empty-state layout, and refreshes the adapter, so it relies on
 * the response arriving after onCreate has finished. Tapping a row sets application.current_city
 * when the entry is non-empty and then closes the screen.
 */
package syvevo.zxbs.controller.charteredBus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityActivity extends BaseActivity{
	
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;
	private ListView city_list ;
	private LinearLayout no_content;
	private List<String> dataSet;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);
		getCityList();
		initView();
		initEvent();
		initAdapter();
	}
	
	
	private void initAdapter() {
		dataSet = new ArrayList<String>();
		// The adapter wraps dataSet itself, so items later added to that list appear after
		// notifyDataSetChanged without building a new adapter.
		adapter = new ArrayAdapter<String>(this, R.layout.choose_city_list_item, R.id.current_city_name,dataSet);
		city_list.setAdapter(adapter);
	}



	private void initView() {		
		initTopBar();
		city_list = (ListView) findViewById(R.id.city_list);
		no_content = (LinearLayout) findViewById(R.id.ll_no_content);
	}
	
	
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.choose_cities));
	}
	

	private void initEvent() {
		
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A null or empty entry leaves current_city unchanged; the screen closes either
				// way.
				if(dataSet.get(position)!=null&&!"".equals(dataSet.get(position))){
					application.current_city = dataSet.get(position);
				}
				finish();
			}
		});
		
	}
	
	/**
	 * 获取城市列表
	 */
	private void getCityList() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		String url = LibApplication.SERVER_URL+"/app_lineInfo/getCityList.action";
		client.post(url,  new MyAsyncHttpResponseHandler(this,true) {

			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// pCallbackValue is read after super.onSuccess and parsed as a JSON array of
				// objects whose a1 field holds a city name; an empty value leaves the list and the
				// empty view as the layout set them.
				if(!StringUtils.isEmpty(pCallbackValue)){															
						try {
							JSONArray jsonArray = new JSONArray(pCallbackValue);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								String temp = jsonObject.getString("a1");
								dataSet.add(temp);
							}
							// Zero cities hides the list and shows ll_no_content instead.
							if(dataSet.size()>0){
								city_list.setVisibility(View.VISIBLE);
								no_content.setVisibility(View.GONE);
							}else{
								city_list.setVisibility(View.GONE);
								no_content.setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
						}
					}

				}
		});
	}
}
