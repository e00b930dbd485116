package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.BusLineAdapter;
import syvevo.zxbs.adapter.StationNameAdapter;
import syvevo.zxbs.beans.BusOnlineModel;
import syvevo.zxbs.view.SyvevoEditTextView;
import syvevo.zxbs.view.SelectPopupWindow;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * Lists bus lines of lineType 3 for the current city, five per page, optionally filtered by a
 * station name. The activity is its own pull-down and pull-up listener.
 */
public class OfficialRecruitActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	PullToRefreshListView listView;
	LinearLayout noContentLayout;
	int currentPage;
	List<String> stationNames;
	ArrayList<BusOnlineModel> lines;
	BusLineAdapter lineAdapter;
	StationNameAdapter stationAdapter;
	ListView stationListView;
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

	String stationName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.official_recruit_layout);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		initViews();
		initAdapters();
		bindListeners();
		// Both requests are asynchronous, so the city list and the first page of lines can arrive
		// in either order.
		loadCities();
		currentPage = 0;
		loadLines(currentPage, false, 0, null);
	}

	private void bindListeners() {
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new LineItemClickListener(this));
		topBar.setOnTouchListener(new TopBarTouchListener());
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
		cityView.setText(CityConfig.cityName);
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

	/**
	 * A size of 0 asks for the default pageSize of 5. Any other size asks for that many lines in
	 * one page. For example, after three pages (15 lines), a reload asks for page 0 with pageSize
	 * 15, so the list keeps its length.
	 */
	final void loadLines(int currentPage, boolean isPullUp, int size,
			String stationName) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		if (size == 0)
			params.put("pageSize", pageSize + "");
		else
			params.put("pageSize", size + "");
		// The station filter is sent only when it is neither null nor empty.
		if (!"".equals(stationName) && stationName != null)
			params.put("stationName", stationName);
		params.put("currentPage", String.valueOf(currentPage));
		params.put("lineType", "3");
		// The city is read when the request is made, so a changed CityConfig.cityName applies to
		// the next load.
		params.put("cityName", CityConfig.cityName);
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
			if (resultCode == RESULT_OK)
				loadLines(0, false, lines.size(), stationName);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts at page 0 and keeps the current station filter.
		currentPage = 0;
		loadLines(currentPage, true, 0, stationName);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page counter is advanced before the request is sent.
		currentPage++;
		loadLines(currentPage, true, 0, stationName);

	}
}
