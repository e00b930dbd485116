/*
 * Shows the routes between a start and an end station from the launching Intent, fetched from the
 * server page by page, and lets the user request a custom line. onCreate reads both stations,
 * builds the views, time options and adapter, binds listeners and requests page 0.
 * RouteSearchResponseHandler fills the shared routes list. When the server marks the last page, it
 * turns off pull-up, adds the "all loaded" footer and calls loadLines, whose handler appends
 * applying custom lines and shows the empty layout if nothing was found. currentPage is moved by
 * the refresh listener and rolled back by the handler when that page fails. Returning with
 * RESULT_OK from the enroll or custom-line screen reloads from page 0.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.CustomLineSearchBean;
import syvevo.zxbs.beans.RouteSearchBean;
import syvevo.zxbs.beans.RouteSearchBeanList;
import syvevo.zxbs.beans.StationSearchBean;
import syvevo.zxbs.utils.ScreenUtils;
import syvevo.zxbs.view.TimePickerDialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class BusSearchResultActivity2 extends BaseActivity {
	LibApplication app;
	syvevo.zxbs.adapter.RouteSearchAdapter routeAdapter;
	/**
	 * The same list instance is handed to the adapter, so the handlers change it in place and then
	 * call notifyDataSetChanged.
	 */
	List<RouteSearchBean> routes;
	
	PullToRefreshListView routeList;
	private LayoutInflater inflater;
	/**
	 * Inflated once and reused; it is attached only on the last page and detached whenever page 0
	 * reloads, so it never appears twice.
	 */
	View footerView;
	private TextView moreText;
	RelativeLayout emptyLayout;
	/**
	 * Zero-based index of the most recently requested page; pull-up raises it before the request,
	 * and pull-down and successful returns reset it to 0.
	 */
	protected int currentPage = 0;
	/**
	 * Default page size, sent whenever loadRoutes is called with a pageSize of 0.
	 */
	int pageSize = 10;
	private TextView customButton;
	
	StationSearchBean startStation;
	StationSearchBean endStation;
	
	private RelativeLayout topBar; //顶部导航栏
	
	private List<String> hourOptions; // 小时选项
	private List<String> minuteOptions; // 分钟选项
	/**
	 * Created lazily on the first showTimePicker call and reused afterwards.
	 */
	TimePickerDialog timePicker; // 时间选择器对话框
	
	/**
	 * Shared by the enroll-detail and custom-line screens, so a RESULT_OK from either one reloads
	 * the list in onActivityResult.
	 */
	protected static final int REQUEST_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_search_result2);
		app = (LibApplication)this.getApplication();
		
		// loadRoutes reads both stations without a null check, so the caller must supply both
		// extras; loadLines tolerates either one being missing.
		startStation = (StationSearchBean)this.getIntent().getSerializableExtra("startBean");
		endStation = (StationSearchBean)this.getIntent().getSerializableExtra("endBean");
		
		initViews();
		initTimeOptions();
		initAdapter();
		bindListeners();
		
		// pageSize 0 selects the default of 10; isFirst is true only for this first request.
		loadRoutes(currentPage,0,true);
	}

	private void initViews() {
		initTopBar();
		
		routeList = (PullToRefreshListView)findViewById(R.id.lvw_routes);
		emptyLayout = (RelativeLayout)findViewById(R.id.rl_empty_data);
		customButton = (TextView)findViewById(R.id.tv_do_custom);		
		
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; it stays detached until the response handler adds it as a
		// list footer.
		footerView = inflater.inflate(R.layout.listview_footer, null);
		moreText = (TextView) footerView.findViewById(R.id.more);
		moreText.setText(getResources().getString(R.string.load_full));
		moreText.setTextColor(ContextCompat.getColor(context, R.color.text_tip));
		// 设置空内容提示
		TextView emptyTipText = (TextView)findViewById(R.id.tv_empty_tip);
		emptyTipText.setText(getString(R.string.no_route) + "\n" + getString(R.string.just_enroll_route));
		ImageView emptyTipImg = (ImageView)findViewById(R.id.iv_empty_tip);
		emptyTipImg.setImageResource(R.drawable.route_enmpty);
	}

	/**
	 * 初始化头部导航栏
	 */
	private void initTopBar() {
		// 初始化顶部导航栏
		TextView middleTitle = (TextView)findViewById(R.id.tv_middle_title);
		middleTitle.setText(getResources().getString(R.string.search_result));
		
		topBar = (RelativeLayout)findViewById(R.id.rl_top_bar);
	}
	
	/**
	 * 初始化时间options
	 */
	private void initTimeOptions() {
		// Only morning hours (06 to 08) and evening hours (17 to 20) can be picked.
		hourOptions = new ArrayList<>();
		hourOptions.add("06");
		hourOptions.add("07");
		hourOptions.add("08");
		hourOptions.add("17");
		hourOptions.add("18");
		hourOptions.add("19");
		hourOptions.add("20");
		
		minuteOptions = new ArrayList<>();
		// The loop builds twelve five-minute steps from 00 to 55. Values below 10 get a leading
		// zero: i=1 gives "05", and i=2 gives "10".
		for(int i=0; i<12; i++){
			if((i*5)<10){
				minuteOptions.add("0"+(i*5));
			}else{
				minuteOptions.add(""+(i*5));
			}
		}
	}
	
	/**
	 * 初始化adapter
	 */
	private void initAdapter() {
		routes = new ArrayList<>();
		routeAdapter = new syvevo.zxbs.adapter.RouteSearchAdapter(context, routes);
		routeList.setAdapter(routeAdapter);
	}
	
	/**
	 * 绑定事件监听器
	 */
	private void bindListeners() {
		topBar.setOnTouchListener(new ComeBackListener());		
		
		routeList.setOnItemClickListener(new RouteItemClickListener(this));
		routeList.setOnRefreshListener(new RouteRefreshListener(this));	
		customButton.setOnClickListener(new DoCustomClickListener(this));
	}

	/**
	 * 显示定制时间start
	 */
	final void showTimePicker(){
		if(timePicker == null){
			timePicker = new TimePickerDialog(this, "", "");
		}
			
        // 显示对话框
		timePicker.show();
		// Listeners and wheel data are set again on every call, so the reused dialog always calls
		// back into this activity.
		timePicker.setConfirmListener(new TimeConfirmListener(this));
		timePicker.setCancelListener(new TimeCancelListener(this));
		// 指定滚轮显示的数据
		timePicker.setWheelData(hourOptions, minuteOptions, 1, 1);
		Window dialogWindow = timePicker.getWindow(); 
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is sized to 80% of the screen width and 45% of its height; for example, a
        // 1080x1920 screen gives 864 by 864.
        lp.width = (int) (ScreenUtils.getScreenWidth((Context)this) * 0.8);
        lp.height = (int) (ScreenUtils.getScreenHeight(this) * 0.45);
        dialogWindow.setAttributes(lp);
	}

	/**
	 * The currentPage parameter shadows the field; the value sent is also stored in the response
	 * handler for its later checks. For example, loadRoutes(2, 0, false) sends pageSize "10" and
	 * currentPage "2".
	 */
	public void loadRoutes(int currentPage,int pageSize, Boolean isFirst) {
		//请求服务器
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("sName", startStation.getName());
		params.put("sLat", startStation.getLat());
		params.put("sLon", startStation.getLon());
		params.put("eName", endStation.getName());
		params.put("eLat", endStation.getLat());
		params.put("eLon", endStation.getLon());
		params.put("cityName", app.current_city);
		// The direction flag is always "1" in this request.
		params.put("comeOrBack", "1");
		if(pageSize == 0){
			params.put("pageSize", this.pageSize + "");
		}else{
			params.put("pageSize", pageSize + "");
		}
		params.put("currentPage", String.valueOf(currentPage));
		
		// The handler receives the requested page so it can decide whether to clear the list and
		// whether to roll back currentPage.
		client.post(LibApplication.SERVER_URL+"/app_lineInfo/queryLineAndUserAppListByPage.action", 
		params, new RouteSearchResponseHandler(this, context, isFirst, currentPage));
	}
	
	/**
	 * Called only by RouteSearchResponseHandler after the last route page. Coordinates are sent as
	 * "lon,lat" with longitude first, and missing stations are simply left out.
	 */
	final void loadLines() {
		//准备参数
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		if(startStation != null) {
			params.put("startAddr", startStation.getName());
			params.put("startLonAndLat", startStation.getLon()+","+startStation.getLat());
		}
		if(endStation != null) {
			params.put("endAddr", endStation.getName());
			params.put("endLonAndLat", endStation.getLon()+","+endStation.getLat());
		}
		params.put("cityName", app.current_city);
		
		client.post(IApplication.SERVER_URL+"/app_lineInfo/getApplicationLineList.action", 
				params, new ApplicationLineResponseHandler(this, this, true));
	}
	
	/**
	 * 将CustomLineSearchBean类型转成RouteSearchBean
	 * @param customList
	 */
	private List<RouteSearchBean> convertToRoutes(List<CustomLineSearchBean> customList) {
		List<RouteSearchBean> list = new ArrayList<RouteSearchBean>();
		
		if(customList != null) {
			for(CustomLineSearchBean b : customList) {
				RouteSearchBean route = new RouteSearchBean();
				route.setLineId(b.getLineId());
				route.setStartStation(b.getStartStation());
				route.setStartTime(b.getStartTime());
				route.setPrice(b.getPrice());
				route.setAboardStation(b.getAboardStation());
				route.setGetOffStation(b.getGetOffStation());
				route.setDistance(b.getDistance());
				route.setEstimateTime(b.getEstimateTime());
				route.setEnrollNum(b.getEnrollNum());
				route.setLineState(b.getLineState());
				route.setRouteType("2");
				
				list.add(route);
			}
		}
		
		return list;
	}
	
	/***
	 * 接收定制成功返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			// Only a successful result reloads; the list restarts at page 0 without isFirst.
			if(resultCode == RESULT_OK) {
				currentPage = 0;
				loadRoutes(currentPage, 0 ,false);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 点击线路：班线（"1"）去订票，定制线路（"2"）去报名详情，报名后返回时刷新
	 */
	static class RouteItemClickListener implements AdapterView.OnItemClickListener {
		final BusSearchResultActivity2 host;

		RouteItemClickListener(BusSearchResultActivity2 host) {
			this.host = host;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 下拉刷新列表的头占第0行
			RouteSearchBean route = host.routes.get(position - 1);
			Intent intent;
			// Type "1" opens booking with a1 and a9, type "2" opens enroll detail and waits for a
			// result, and any other type does nothing.
			if ("1".equals(route.getRouteType())) {
				intent = new Intent(host, ChooseToBookActivity2.class);
				intent.putExtra("lineBaseId", route.getA1());
				intent.putExtra("slineId", route.getA9());
				host.startActivity(intent);
			} else if ("2".equals(route.getRouteType())) {
				intent = new Intent(host, EnrollRouteDetailActivity.class);
				intent.putExtra("lineId", route.getA1());
				host.startActivityForResult(intent, REQUEST_CODE);
			}
		}
	}

	/**
	 * 下拉从第一页重新加载，上拉加载下一页
	 */
	static class RouteRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		final BusSearchResultActivity2 host;

		RouteRefreshListener(BusSearchResultActivity2 host) {
			this.host = host;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting to 0 makes the response handler clear the list before adding the new rows.
			host.currentPage = 0;
			host.loadRoutes(host.currentPage, 0, false);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Raised before the response arrives; RouteSearchResponseHandler lowers it again if
			// this page fails.
			host.currentPage++;
			host.loadRoutes(host.currentPage, 0, false);
		}
	}

	/**
	 * 去定制：先选时间
	 */
	static class DoCustomClickListener implements View.OnClickListener {
		final BusSearchResultActivity2 host;

		DoCustomClickListener(BusSearchResultActivity2 host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// No request is sent here; the custom-line form opens only after a time is confirmed.
			host.showTimePicker();
		}
	}

	/**
	 * 选好时间：打开定制线路表单，定制成功返回时刷新
	 */
	static class TimeConfirmListener implements TimePickerDialog.TimeDialogSubmitInterface {
		final BusSearchResultActivity2 host;

		TimeConfirmListener(BusSearchResultActivity2 host) {
			this.host = host;
		}

		@Override
		public void dialogSubmitCallback(String time) {
			host.timePicker.dismiss();
			Intent intent = new Intent(host, CustomIndividualLineActivity.class);
			// Both stations and the chosen time string are passed on, and the form is opened for a
			// result so that success reloads this list.
			intent.putExtra("startBean", host.startStation).putExtra("endBean", host.endStation).putExtra("workTime", time);
			host.startActivityForResult(intent, REQUEST_CODE);
		}
	}

	/**
	 * 取消选择时间
	 */
	static class TimeCancelListener implements TimePickerDialog.TimeDialogCancelInterface {
		final BusSearchResultActivity2 host;

		TimeCancelListener(BusSearchResultActivity2 host) {
			this.host = host;
		}

		@Override
		public void dialogCancelCallback() {
			host.timePicker.dismiss();
		}
	}

	/**
	 * 一页线路：第0页先清空列表；行按本页类型标记；没有更多时显示“已全部加载”，并接着加上报名中的定制线路
	 */
	static class RouteSearchResponseHandler extends MyAsyncHttpResponseHandler {
		final BusSearchResultActivity2 host;
		final int page;

		RouteSearchResponseHandler(BusSearchResultActivity2 host, Context context, Boolean isFirst, int page) {
			super(context, isFirst);
			this.host = host;
			this.page = page;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			// The pull indicator is stopped in every outcome, including bad data.
			host.routeList.onRefreshComplete();
			// An empty callback value is treated the same as an unparsable one: both give no
			// result.
			RouteSearchBeanList result = StringUtils.isEmpty(pCallbackValue) ? null
					: JsonUtils.jsonToEntity(pCallbackValue, RouteSearchBeanList.class);
			if (result == null) {
				ToastUtil.doToast(host, host.getString(R.string.data_exception));
				// The rollback happens only if currentPage still equals this page, so a later
				// pull-down is not overwritten. For example, page 3 failing while currentPage is 3
				// sets it to 2, but if currentPage is already 0 it stays 0.
				if (page > 0 && host.currentPage == page) {
					host.currentPage = page - 1;
				}
				return;
			}
			ListView lv = host.routeList.getRefreshableView();
			// Page 0 replaces the whole list and drops the footer, which can then be added again.
			if (page == 0) {
				host.routes.clear();
				lv.removeFooterView(host.footerView);
			}
			if (result.getList() != null) {
				for (RouteSearchBean route : result.getList()) {
					// Every row on this page gets the page-level a1 as its route type, which is
					// the value the click listener branches on.
					route.setRouteType(result.getA1());
				}
				host.routes.addAll(result.getList());
			}
			host.routeAdapter.notifyDataSetChanged();
			// The list is shown here; ApplicationLineResponseHandler may hide it again if no rows
			// exist at all.
			host.routeList.setVisibility(View.VISIBLE);
			host.emptyLayout.setVisibility(View.GONE);
			// An a3 of "0" marks the last page: pull-up is disabled, the footer is shown and
			// applying custom lines are appended. Any other value keeps both pull directions
			// enabled.
			if ("0".equals(result.getA3())) {
				host.routeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				lv.addFooterView(host.footerView, null, false);
				host.loadLines();
			} else {
				host.routeList.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			host.routeList.onRefreshComplete();
			// A network failure rolls back the page the same way as bad data does.
			if (page > 0 && host.currentPage == page) {
				host.currentPage = page - 1;
			}
		}
	}

	/**
	 * 报名中的定制线路：转成线路加在列表后面；一条线路也没有时显示空内容和去定制
	 */
	static class ApplicationLineResponseHandler extends MyAsyncHttpResponseHandler {
		final BusSearchResultActivity2 host;

		ApplicationLineResponseHandler(BusSearchResultActivity2 host, Context context, boolean isShow) {
			super(context, isShow);
			this.host = host;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			if (StringUtils.isNotEmpty(pCallbackValue)) {
				List<CustomLineSearchBean> lines = JsonUtils.jsonToArray(pCallbackValue,
						new TypeToken<List<CustomLineSearchBean>>() {}.getType());
				// Custom lines are appended after the route rows; the next page-0 reload clears
				// both.
				host.routes.addAll(host.convertToRoutes(lines));
				host.routeAdapter.notifyDataSetChanged();
			}
			// The empty layout is shown only here, after the last route page and the custom lines
			// have both been added.
			if (host.routes.isEmpty()) {
				host.routeList.setVisibility(View.GONE);
				host.emptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
