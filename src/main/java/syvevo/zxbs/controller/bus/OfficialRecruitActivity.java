/*
 * Lists bus lines for the city shown in the top bar, five per page with pull-to-refresh,
 * optionally narrowed by a station name typed into the search field. City names come from a
 * separate request and fill a popup list; picking one sets application.current_city and reloads
 * from page 0. Each line request passes its page and search text to its own reply handler. That
 * handler replaces the list for page 0, appends for later pages, and drops replies whose search
 * text is no longer current. Opening a line, or logging in before starting a new one, comes back
 * through REQUEST_REFRESH and reloads as many rows as were shown.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.BusLineAdapter;
import syvevo.zxbs.adapter.StationNameAdapter;
import syvevo.zxbs.beans.BusOnlineModel;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.parseData.GetBusLineListJson;
import syvevo.zxbs.utils.ViewUtil;
import syvevo.zxbs.view.SyvevoEditTextView;
import syvevo.zxbs.view.SelectPopupWindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class OfficialRecruitActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	PullToRefreshListView listView;
	LinearLayout noContentLayout;
	/**
	 * Page of the last line request; every reload resets it to 0, and it is stepped back when a
	 * later page fails.
	 */
	int currentPage;
	/**
	 * Holds city names: CityListResponseHandler fills it, and a tap on one sets the current city.
	 */
	List<String> stationNames;
	ArrayList<BusOnlineModel> lines;
	BusLineAdapter lineAdapter;
	StationNameAdapter stationAdapter;
	ListView stationListView;
	/**
	 * A reply shorter than this ends paging: the "all loaded" footer appears and pull-up is
	 * switched off.
	 */
	private final int pageSize = 5;
	View footerView;
	private LayoutInflater inflater;
	private RelativeLayout topBar;
	private TextView titleView;
	TextView cityView;
	SelectPopupWindow selectorView;
	private TextView submitView;
	LinearLayout mainLayout;
	TextView lineCountView;
	private SyvevoEditTextView searchView;

	private static final int REQUEST_REFRESH = 1;

	/**
	 * Current search text; every line request sends it, and a reply is used only if this still
	 * matches.
	 */
	String stationName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.official_recruit_layout);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		initViews();
		initAdapters();
		bindListeners();
		loadCities();
		currentPage = 0;
		loadLines(currentPage, false, 0, null);
	}

	private void bindListeners() {
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new LineItemClickListener(this));
		topBar.setOnTouchListener(new ComeBackListener());
		cityView.setOnClickListener(new RightTitleClickListener(this));
		stationListView.setOnItemClickListener(new StationItemClickListener(
				this));
		submitView.setOnClickListener(new SubmitClickListener(this));
		searchView.addTextChangedListener(new SearchTextWatcher(this));
	}

	private void initAdapters() {
		lines = new ArrayList<BusOnlineModel>();
		lineAdapter = new BusLineAdapter(lines, this);
		listView.setAdapter(lineAdapter);
		cityView.setText(application.current_city);
		titleView.setText(getResources().getString(R.string.bus_zm_line));
	}

	private void initViews() {
		submitView = (TextView) findViewById(R.id.tv_submit);
		listView = (PullToRefreshListView) findViewById(R.id.pv_list_view);
		initTopBar();
		noContentLayout = (LinearLayout) findViewById(R.id.main_ll_no_content);
		footerView = inflater.inflate(R.layout.listview_footer, null);
		TextView footerText = (TextView) footerView.findViewById(R.id.more);
		footerText.setText(getResources().getString(R.string.load_full));
		footerText.setTextColor(getResources().getColor(R.color.text_tip));

		stationListView = new ListView(this);
		stationListView.setSelector(R.drawable.list_background);
		stationListView.setCacheColorHint(Color.parseColor("#00000000"));
		stationListView.setBackgroundColor(getResources().getColor(
				R.color.white));
		stationNames = new ArrayList<String>();
		stationAdapter = new StationNameAdapter(this, stationNames);
		stationListView.setAdapter(stationAdapter);

		mainLayout = (LinearLayout) findViewById(R.id.ll_main);
		lineCountView = (TextView) findViewById(R.id.tv_line_nums);
		searchView = (SyvevoEditTextView) findViewById(R.id.aetv_search);
	}

	private void initTopBar() {
		topBar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		titleView = (TextView) findViewById(R.id.tv_middle_title);
		cityView = (TextView) findViewById(R.id.tv_right_title);
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	final void loadLines(int currentPage, boolean isPullUp, int size,
			String stationName) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		// A size of 0 means the normal page size. A non-zero size reloads that many rows in one
		// page-0 request; for example, with 12 rows on show, the return from a line asks for
		// pageSize 12.
		if (size == 0)
			params.put("pageSize", pageSize + "");
		else
			params.put("pageSize", size + "");
		// Null or empty search text sends no stationName, so every line in the city is listed.
		if (!"".equals(stationName) && stationName != null)
			params.put("stationName", stationName);
		params.put("currentPage", String.valueOf(currentPage));
		params.put("lineType", "3");
		// The city is read when the request is made, so a changed current_city applies to the
		// next load.
		params.put("cityName", application.current_city);
		// The handler's dialog flag is the inverse of isPullUp, so pulls and typing pass false;
		// the handler also keeps this request's page and search text.
		LineListResponseHandler response = new LineListResponseHandler(this,
				this, !isPullUp, currentPage, size, stationName);
		client.post(LibApplication.SERVER_URL
				+ "/app_lineInfo/getLineList.action", params, response);
	}

	private void loadCities() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		CityListResponseHandler response = new CityListResponseHandler(this,
				this, false);
		client.post(LibApplication.SERVER_URL
				+ "/app_lineInfo/getCityList.action", response);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_REFRESH:
			// Reloads lines.size() rows so the list keeps its length on return; currentPage is
			// left as it was.
			if (resultCode == RESULT_OK)
				loadLines(0, false, lines.size(), stationName);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage = 0;
		loadLines(currentPage, true, 0, stationName);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before the request; on failure the handler steps it back so the next pull-up
		// retries the same page.
		currentPage++;
		loadLines(currentPage, true, 0, stationName);

	}

	/** 线路点击：打开报名页（列表第0行是下拉刷新的头） */
	static class LineItemClickListener implements AdapterView.OnItemClickListener {
		private final OfficialRecruitActivity host;

		LineItemClickListener(OfficialRecruitActivity host) {
			this.host = host;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows past lines.size() are footers and are ignored too.
			if (position < 1 || position > host.lines.size()) return;
			Intent intent = new Intent(host, EnrollOnlineActivity.class);
			intent.putExtra("busline_id", host.lines.get(position - 1).getBusLineId());
			host.startActivityForResult(intent, REQUEST_REFRESH);
		}
	}

	/** 右上角城市：弹出/收起城市列表，最高为屏幕的三分之一 */
	static class RightTitleClickListener implements View.OnClickListener {
		private final OfficialRecruitActivity host;

		RightTitleClickListener(OfficialRecruitActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			if (host.selectorView != null && host.selectorView.isShowing()) {
				host.selectorView.dismiss();
				return;
			}
			// The height is the smaller of the city list's full height and a third of the screen;
			// for example, a 1920-pixel display caps it at 640.
			int height = Math.min(ViewUtil.getListViewHeightBasedOnChildren(host.stationListView),
					host.getWindowManager().getDefaultDisplay().getHeight() / 3);
			// A new popup is built each time it opens, always wrapping the same stationListView.
			host.selectorView = new SelectPopupWindow(host.stationListView, ViewGroup.LayoutParams.MATCH_PARENT, height);
			host.selectorView.showAtLocation(host.mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/** 选中城市：重新加载第一页 */
	static class StationItemClickListener implements AdapterView.OnItemClickListener {
		private final OfficialRecruitActivity host;

		StationItemClickListener(OfficialRecruitActivity host) {
			this.host = host;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String city = host.stationNames.get(position);
			// The city is stored on the application, where loadLines reads it for every request.
			host.application.current_city = city;
			host.cityView.setText(city);
			host.currentPage = 0;
			// The current search text is kept, so the new city is searched for the same station
			// name.
			host.loadLines(0, false, 0, host.stationName);
			if (host.selectorView != null) host.selectorView.dismiss();
		}
	}

	/** 发起线路：未登录先登录 */
	static class SubmitClickListener implements View.OnClickListener {
		private final OfficialRecruitActivity host;

		SubmitClickListener(OfficialRecruitActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// A null userInfor sends the user to login first; a RESULT_OK from login reloads the
			// lines through REQUEST_REFRESH.
			if (IApplication.userInfor == null) {
				Intent intent = new Intent(host, LoginActivity.class);
				intent.putExtra("EnrollOnlineActivity", "OfficialRecruitActivity");
				host.startActivityForResult(intent, REQUEST_REFRESH);
			} else {
				host.startActivity(new Intent(host, CustomIndividualLineActivity.class));
			}
		}
	}

	/** 按站名搜索 */
	static class SearchTextWatcher implements TextWatcher {
		private final OfficialRecruitActivity host;

		SearchTextWatcher(OfficialRecruitActivity host) {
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
			// Every edit starts a page-0 load; LineListResponseHandler drops replies for earlier
			// text, so only the latest text fills the list.
			host.stationName = s.toString();
			host.currentPage = 0;
			host.loadLines(0, true, 0, host.stationName);
		}
	}

	/** 线路列表：第0页替换，之后追加；不足一页时到底 */
	static class LineListResponseHandler extends MyAsyncHttpResponseHandler {
		private final OfficialRecruitActivity host;
		private final int page;
		private final String stationName;

		LineListResponseHandler(OfficialRecruitActivity host, Context context, boolean showDialog, int page,
				int size, String stationName) {
			super(context, showDialog);
			this.host = host;
			this.page = page;
			this.stationName = stationName;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			host.listView.onRefreshComplete();
			// Uses StringUtils.equals so two nulls match; a stale reply has still stopped the
			// spinner on the line above.
			if (!StringUtils.equals(stationName, host.stationName)) return;
			if (StringUtils.isEmpty(pCallbackValue)) return;
			List<BusOnlineModel> list = new GetBusLineListJson(pCallbackValue).parseBusLineJson();
			ListView refreshableView = host.listView.getRefreshableView();
			if (page == 0) {
				host.lines.clear();
				// Every page-0 reply removes the footer and turns pull-up back on; a short page
				// below puts both back.
				refreshableView.removeFooterView(host.footerView);
				host.listView.setMode(PullToRefreshBase.Mode.BOTH);
				if (list == null || list.size() == 0) {
					host.lineCountView.setText("0");
					host.lineAdapter.notifyDataSetChanged();
					host.listView.setVisibility(View.GONE);
					host.noContentLayout.setVisibility(View.VISIBLE);
					return;
				}
			}
			if (list != null && list.size() > 0) {
				host.lines.addAll(list);
				// The count label takes getLineNums from the first row of each non-empty page.
				host.lineCountView.setText(list.get(0).getLineNums());
				host.lineAdapter.notifyDataSetChanged();
				host.listView.setVisibility(View.VISIBLE);
				host.noContentLayout.setVisibility(View.GONE);
				// Example: a page of 3 lines (fewer than 5) adds the footer; a full page of 5
				// keeps pull-up on for the next page.
				if (list.size() < host.pageSize) {
					refreshableView.addFooterView(host.footerView, null, false);
					host.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				// An empty page after page 0 ends paging the same way.
				refreshableView.addFooterView(host.footerView, null, false);
				host.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			host.listView.onRefreshComplete();
			// Steps back only while this failed page is still the current one, so the next pull-up
			// asks for it again.
			if (page > 0 && host.currentPage == page) host.currentPage--;
		}
	}

	/** 城市列表：[{a1: 城市名}] */
	static class CityListResponseHandler extends MyAsyncHttpResponseHandler {
		private final OfficialRecruitActivity host;

		CityListResponseHandler(OfficialRecruitActivity host, Context context, boolean showDialog) {
			super(context, showDialog);
			this.host = host;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			if (StringUtils.isEmpty(pCallbackValue)) return;
			try {
				JSONArray array = new JSONArray(pCallbackValue);
				// Each reply replaces the whole city list rather than adding to it.
				host.stationNames.clear();
				for (int i = 0; i < array.length(); i++) {
					host.stationNames.add(array.getJSONObject(i).getString("a1"));
				}
				host.stationAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
			}
		}
	}
}
