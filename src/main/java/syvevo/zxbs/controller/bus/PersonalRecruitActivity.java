/*
 * Shows bus-line recruitment in two swipeable pull-to-refresh lists, filtered by a city chosen
 * from a popup: the user's own recruitments and other users' lines, which can be searched by
 * station name. The int flag names the active tab and indexes three parallel lists (list views,
 * adapters, model lists), so every request and reply works on one slot. doGetRecruitLineList posts
 * a page request; its reply replaces the slot on page 0 or appends on later pages, and a short
 * page marks the end with a footer and turns off pull-up. Tapping an item on the other-lines tab
 * reaches the Handler, which asks for confirmation and calls busOnlineEnroll, or opens login when
 * no user is set; a successful enroll or login reloads the loaded rows.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.BusAgePickAdapter;
import syvevo.zxbs.adapter.PersonalRecruitmentAdapter;
import syvevo.zxbs.beans.BusOnlineModel;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.parseData.GetBusLineListJson;
import syvevo.zxbs.controller.parseData.GetEnrollInfoJson;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.utils.ViewUtil;
import syvevo.zxbs.view.SyvevoEditTextView;
import syvevo.zxbs.view.FragmentIndicator;
import syvevo.zxbs.view.SelectPopupWindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import org.json.JSONObject;

/**
 * Both list views register this activity as their refresh listener, so the pull callbacks act on
 * the tab named by flag, not on the refreshView argument.
 */
public class PersonalRecruitActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private RelativeLayout rl_top_bar;
	// 城市列表
	private ListView city_list;
	/**
	 * The same list object is held by cityAdapter, so it is refilled in place and followed by
	 * notifyDataSetChanged instead of being replaced.
	 */
	private ArrayList<String> dataSet; // 数据源
	private BusAgePickAdapter cityAdapter;
	/**
	 * Null until the city title is first tapped; a new window is built on each opening.
	 */
	private SelectPopupWindow cityListPopupWindow;
	private LayoutInflater inflater;

	private TextView tv_middle_title; // 中间title
	private TextView tv_right_title;

	private FragmentIndicator mIndicator; // 下划线
	private ViewPager vPager;
	/**
	 * Null until the search bar is first edited; it is sent as stationName only while flag is 1.
	 */
	protected String queryStr; // 查询关键词

	private ArrayList<PullToRefreshListView> refreshListViews; // 数据view
	/**
	 * 状态:0,1,分别代表:我的班车招募，其它路班车招募
	 */
	private int flag;
	/**
	 * Each inner list is the same object given to the adapter at the same index, so it is cleared
	 * and appended in place and never replaced.
	 */
	private ArrayList<List<BusOnlineModel>> busOnlineModelLists; //班车招募列表
	private ArrayList<PersonalRecruitmentAdapter> adapters; // 数据适配器
	private LinearLayout no_content; // 无数据
	private SyvevoEditTextView aetv_search; // 搜索条
	private LinearLayout ll_main; // 主界面
	/**
	 * Also the end-of-data threshold: a reply with fewer rows than this is treated as the last
	 * page.
	 */
	private static final int PAGESIZE = 5; // 每页条目数
	private View[] footViews; // 每个列表各自的底部视图
	private static final int ITEM_CLICKED = 1; // 点击条目
	/**
	 * Zero-based page of the active tab: reset to 0 on every reload, raised by pull-up, and
	 * lowered again when that pull-up request fails.
	 */
	private int currentPage; // 查询的当前页
	

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ITEM_CLICKED) {
				final BusOnlineModel mod = (BusOnlineModel) msg.obj;
				// A null model with a logged-in user does nothing; a missing user opens login
				// whatever the model is.
				if (mod != null && IApplication.userInfor != null) {
					final DialogUtil dialogUtil = new DialogUtil(
							PersonalRecruitActivity.this,
							null,
							getResources().getString(R.string.is_enroll),
							getResources().getString(R.string.cancel),
							getResources().getString(R.string.click_ok));
					dialogUtil.show();
					dialogUtil
							.setSubmitListener(new DialogUtil.DialogSubmitInterface() {
								@Override
								public void dialogSubmitCallback() {
									String line_id = mod.getBusLineId();
									// The enroll request runs asynchronously, so the dialog is
									// closed at once without waiting for its reply.
									busOnlineEnroll(line_id);
									dialogUtil.dismiss();
								}
							});
					dialogUtil
							.setCancelListener(new DialogUtil.DialogCancelInterface() {
								@Override
								public void dialogCancelCallback() {
									dialogUtil.dismiss();
								}
							});
				} else if (IApplication.userInfor == null) {
					Intent intent = new Intent(PersonalRecruitActivity.this,
							LoginActivity.class);
					intent.putExtra("EnrollOnlineActivity",
							"PersonalRecruitActivity");
					// Request code 1 is matched in onActivityResult, which reloads the list when
					// login returns RESULT_OK.
					startActivityForResult(intent, 1);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_recruit_layout);
		// The order matters: initViewPage needs vPager and mIndicator from initView, and initEvent
		// needs refreshListViews from initViewPage.
		currentPage = 0;
		initView();
		initViewPage();
		initData();
		initEvent();
		// doGetRecruitLineList reads flag to choose its URL, so setting it to 0 first sends the
		// first request to the own-recruitment endpoint.
		flag = 0;
		doGetRecruitLineList(currentPage, 0, false, null);
		getCityList();

	}

	private void initData() {
	}

	private void initView() {
		initTopBar();
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		mIndicator = (FragmentIndicator) findViewById(R.id.indicator);
		mIndicator.init(R.string.my_recruitment, R.string.other_recruitment);
		no_content = (LinearLayout) findViewById(R.id.main_ll_no_content);
		vPager = (ViewPager) findViewById(R.id.vPager);
		// Reads the shared current city; picking a city in the popup writes the same field.
		tv_right_title.setText(application.current_city);
		aetv_search = (SyvevoEditTextView) findViewById(R.id.aetv_search);
		// 初始化城市列表
		city_list = new ListView(this);
		city_list.setSelector(R.drawable.list_background);
		// Fully transparent ARGB colour, so scrolling shows the list background rather than a
		// cache fill.
		city_list.setCacheColorHint(Color.parseColor("#00000000"));
		city_list.setBackgroundColor(getResources().getColor(R.color.white3));
		dataSet = new ArrayList<String>();
		cityAdapter = new BusAgePickAdapter(PersonalRecruitActivity.this, dataSet);
		city_list.setAdapter(cityAdapter);
	}

	/**
	 * 初始化数据Viw
	 */
	private void initViewPage() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		refreshListViews = new ArrayList<PullToRefreshListView>();
		busOnlineModelLists = new ArrayList<List<BusOnlineModel>>();
		adapters = new ArrayList<PersonalRecruitmentAdapter>();
		// Each list has its own footer view. It is attached when a list runs out of pages and
		// removed on a first-page reload.
		footViews = new View[2];
		// A view can have only one parent, so each list gets its own inflated footer.
		for (int i = 0; i < footViews.length; i++) {
			View footView = inflater.inflate(R.layout.listview_footer, null);
			TextView more = (TextView) footView.findViewById(R.id.more);
			more.setText(getResources().getString(R.string.load_full));
			more.setTextColor(getResources().getColor(R.color.text_tip));
			footViews[i] = footView;
		}
		// Index 0 holds my recruitments and index 1 holds other lines, matching the pager order;
		// adapter i receives list i and its own index.
		for (int i = 0; i < 2; i++) {
			busOnlineModelLists.add(new ArrayList<BusOnlineModel>());
		}
		for (int i = 0; i < 2; i++) {
			adapters.add(new PersonalRecruitmentAdapter(busOnlineModelLists
					.get(i), PersonalRecruitActivity.this, i));
		}
		// Only the other-lines adapter receives the handler, so only that tab can start the enroll
		// or login flow.
		adapters.get(1).setHandler(handler);
		PullToRefreshListView listView = (PullToRefreshListView) inflater
				.inflate(R.layout.listview_layout, null);
		// BOTH allows pull-down to reload page 0 and pull-up to fetch the next page; a short last
		// page switches the list to PULL_FROM_START.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapters.get(0));
		listView.setOnRefreshListener(this);
		refreshListViews.add(listView);
		PullToRefreshListView plv = (PullToRefreshListView) inflater.inflate(
				R.layout.listview_layout, null);
		plv.setMode(PullToRefreshBase.Mode.BOTH);
		plv.setAdapter(adapters.get(1));
		plv.setOnRefreshListener(this);
		refreshListViews.add(plv);
		// The pager holds the same list of views, so pager position, tab index and flag all share
		// one numbering.
		vPager.setAdapter(new LineListViewPageAdapter(refreshListViews));

		currentPage = 0;
		// 初始化字体颜色
		setFragmentIndicator(0);
		vPager.setCurrentItem(0);
	}

	/**
	 * 设置顶部的Indicator
	 */
	private void setFragmentIndicator(int i) {
		mIndicator.setIndicator(i);
	}

	private void initEvent() {
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		for (PullToRefreshListView v : refreshListViews) {
			v.setOnItemClickListener(new listOnItemClickListener());
		}
		vPager.setOnPageChangeListener(new listPageChangeListener());
		mIndicator
				.setOnIndicatorListener(new FragmentIndicator.OnIndicatorListener() {
					@Override
					public void onIndicator(View v, int which) {
						// The indicator only moves the pager; the flag change and reload happen in
						// onPageSelected.
						switch (which) {
						case 0:
							currentPage = 0;
							vPager.setCurrentItem(0);
							break;
						case 1:
							currentPage = 0;
							vPager.setCurrentItem(1);
							break;
						default:
							break;
						}
					}
				});
		// 选择城市
		tv_right_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowManager wm = getWindowManager();
				// Caps the popup at a third of the display height. With a 1920-pixel display the
				// cap is 640, so a list measuring 900 gets 640 and one measuring 300 keeps 300.
				int height = wm.getDefaultDisplay().getHeight() / 3;
				int totalHeight = ViewUtil.getListViewHeightBasedOnChildren(city_list);
				if(totalHeight >= height){
					totalHeight=height;
				}
				// A second tap while the popup is open closes it; otherwise a new popup is made
				// with the current height.
				if (cityListPopupWindow != null && cityListPopupWindow.isShowing()) {
					cityListPopupWindow.dismiss();
				} else {
					cityListPopupWindow = new SelectPopupWindow(city_list, ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
					cityListPopupWindow.showAtLocation(ll_main,
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		// 选中城市的点击事件
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String city = (String) cityAdapter.getItem(position);
				application.current_city = city;
				tv_right_title.setText(city);
				// Changing city restarts the active tab from page 0 and keeps the current search
				// text.
				currentPage = 0;
				doGetRecruitLineList(currentPage, 0, false, queryStr);
				// The list is visible only inside the popup, so the window already exists when an
				// item is clicked.
				cityListPopupWindow.dismiss();
			}
		});
		// 搜索事件
		aetv_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, so each keystroke sends a silent page-0 reload; on tab 0 the
				// text is not added to the request.
				queryStr = s.toString();
				currentPage = 0;
				doGetRecruitLineList(currentPage, 0, true, queryStr);
			}
		});
	}

	/**
	 * @Title: initTopBar
	 * @Description: 初始化ToP
	 */
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_right_title = (TextView) findViewById(R.id.tv_right_title);

		tv_middle_title
				.setText(getResources().getString(R.string.bus_tranin_line));
	}

	/**
	 * @Title: getCityList
	 * @Description: 获取所有城市列表
	 */
	private void getCityList() {
		// Posts with no parameters; the reply is a JSON array whose objects each give one entry
		// from key a1.
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		client.post(LibApplication.SERVER_URL
				+ "/app_lineInfo/getCityList.action",
				new MyAsyncHttpResponseHandler(
						PersonalRecruitActivity.this, false) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// An empty body changes nothing, so the previous city list stays.
						if (!StringUtils.isEmpty(pCallbackValue)) {
							JSONArray array;
							try {
								array = new JSONArray(pCallbackValue);
								// The list is cleared only after the array parses, so a body that
								// is not a JSON array keeps the old entries.
								dataSet.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									dataSet.add(object.getString("a1"));
								}
								// An empty array leaves the tip text as the only item, so the
								// popup never shows an empty list.
								if(dataSet.size()==0){
									dataSet.add(getResources().getString(R.string.choose_cities_tip));
								}
								cityAdapter.notifyDataSetChanged();
							} catch (JSONException e) {
							}
						}
					}
				});
	}

	/**
	 * 查询班车招募线路列表
	 */
	private void doGetRecruitLineList(int page, int pageSize, boolean slient,
			String search) {
		// page is zero-based; pageSize 0 means PAGESIZE, while a larger value lets callers refetch
		// every loaded row in one page-0 request; search is used only on tab 1.
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();

		// 每页条目数和当前页数
		if (pageSize == 0) {
			params.put("pageSize", "" + PAGESIZE);
		} else {
			params.put("pageSize", "" + pageSize);
		}
		params.put("currentPage", String.valueOf(page));
		// 城市信息
		params.put("cityName", application.current_city);
		// flag is only ever 0 or 1 in this class, so one branch always sets the URL.
		String url = null;
		if (1 == flag) {
			// A null or empty search leaves out stationName, so the server receives no station
			// filter.
			if (search != null && !"".equals(search)) {
				params.put("stationName", search);
			}
			url = LibApplication.SERVER_URL
					+ "/app_lineInfo/getUserZMline.action";
		} else if (flag == 0) {
			url = LibApplication.SERVER_URL
					+ "/app_lineInfo/queryMySelfZMline.action";
		}
		// Captures the tab at send time so the callbacks can end the right list's refresh
		// animation and spot a tab switch.
		final int tab = flag;
		client.post(url, params, new MyAsyncHttpResponseHandler(
				PersonalRecruitActivity.this, !slient) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// flag picks the same slot in refreshListViews, adapters and busOnlineModelLists.
				// 0 is my recruitment and 1 is other lines. A reply for a tab left meanwhile is
				// dropped.
				refreshListViews.get(tab).onRefreshComplete();
				if (tab != flag) return;
				if (!StringUtils.isEmpty(pCallbackValue)) {
					GetBusLineListJson getBusLineListJson = new GetBusLineListJson(
							pCallbackValue);
					try {
						// A tab-0 reply is also read as a JSON object: a2 supplies the count in
						// tab 1's title, and a1 equal to "0" shows the not-logged-in empty state
						// and skips list parsing, leaving the model list as it was.
						if (flag == 0) {
							JSONObject jsonObject = new JSONObject(
									pCallbackValue);
							String a1 = jsonObject.optString("a1");
							String a2 = jsonObject.optString("a2");
							mIndicator.setTitle(1, getResources().getString(
									R.string.other_recruit)
									+ a2
									+ getResources().getString(
											R.string.recruit_nums));
							if ("0".equals(a1)) {
								ToastUtil.doToast(PersonalRecruitActivity.this,
										getResources()
												.getString(R.string.not_login));
								refreshListViews.get(flag).setVisibility(
										View.GONE);
								no_content.setVisibility(View.VISIBLE);
								adapters.get(flag).notifyDataSetChanged();
								return;
							}
						}
					} catch (JSONException e) {
					}

					// A body that does not parse as a JSON object skips that block and is still
					// parsed as a list.
					List<BusOnlineModel> list = null;
					if (1 == flag) {
						list = getBusLineListJson.parsePersonalBusLineJson();
						if (list != null && list.size() > 0) {
							// The other-lines title takes its count from the first row's
							// getLineNums, or "0" when the reply is null or empty, on any page.
							mIndicator.setTitle(
									1,
									getResources().getString(
											R.string.other_recruit)
											+ list.get(0).getLineNums()
											+ getResources().getString(
													R.string.recruit_nums));
						} else {
							mIndicator.setTitle(
									1,
									getResources().getString(
											R.string.other_recruit)
											+ "0"
											+ getResources().getString(
													R.string.recruit_nums));
						}
					} else if (flag == 0) {
						list = getBusLineListJson.parseMyPersonalBusLineJson();
					}

					// Page 0 replaces the slot: the old rows are cleared, an empty reply shows
					// no_content and stops, and a non-empty one restores BOTH and removes any
					// footer left from the previous load.
					if (page == 0) {
						busOnlineModelLists.get(flag).clear();
						if (list == null || list.size() == 0) {
							refreshListViews.get(flag).setVisibility(View.GONE);
							no_content.setVisibility(View.VISIBLE);
							adapters.get(flag).notifyDataSetChanged();
							return;
						}
						refreshListViews.get(flag).setVisibility(View.VISIBLE);
						no_content.setVisibility(View.GONE);
						if (adapters.get(flag) != null) {
							adapters.get(flag).notifyDataSetChanged();
						}
						refreshListViews.get(flag).setMode(PullToRefreshBase.Mode.BOTH);
						ListView refreshableView = refreshListViews.get(flag)
								.getRefreshableView();
						refreshableView.removeFooterView(footViews[flag]);
					}
					// Rows are appended to the shared model list. With PAGESIZE 5, a page of 3
					// adds the footer and stops pull-up, while a page of 5 keeps BOTH so the next
					// pull-up asks for page+1; a 12-row reload keeps BOTH as well.
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							busOnlineModelLists.get(flag).add(list.get(i));
						}
						if (1 == flag) {
							// Only the other-lines adapter receives the search text.
							adapters.get(flag).setQueryStr(queryStr);
						}
						adapters.get(flag).notifyDataSetChanged();
						if (list.size() < PAGESIZE) {
							refreshListViews.get(flag).setMode(
									PullToRefreshBase.Mode.PULL_FROM_START);
							ListView refreshableView = refreshListViews.get(
									flag).getRefreshableView();
							refreshableView.addFooterView(footViews[flag], null, false);
						}
						refreshListViews.get(flag).setVisibility(View.VISIBLE);
						no_content.setVisibility(View.GONE);

					} else {
						// An empty later page keeps the rows already shown and only marks the end
						// with the footer and pull-down-only mode.
						ListView refreshableView = refreshListViews.get(flag)
								.getRefreshableView();
						refreshableView.addFooterView(footViews[flag], null, false);
						refreshListViews.get(flag).setMode(
								PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// The refresh animation always stops on the tab that sent the request.
				refreshListViews.get(tab).onRefreshComplete();
				// Undoes a failed pull-up only if the tab is unchanged and no newer reload has
				// moved currentPage. Example: pull-up raises it to 2, the request fails, it
				// returns to 1, and the next pull-up asks for page 2 again.
				if (page > 0 && tab == flag && currentPage == page) {
					currentPage -= 1;
				}
			}
		});
	}

	// view数据适配器
	private class LineListViewPageAdapter extends PagerAdapter {
		/**
		 * The same list object as refreshListViews, so a pager position maps directly to a tab
		 * index.
		 */
		private List<PullToRefreshListView> views = null;

		public LineListViewPageAdapter(ArrayList<PullToRefreshListView> refreshListViews) {
			this.views = refreshListViews;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its list view, so identity is the whole test.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		/**
		 * The stored list view is added to the pager and returned as the key that isViewFromObject
		 * compares.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always restarts at page 0 and shows no progress.
		currentPage = 0;
		doGetRecruitLineList(currentPage, 0, true, queryStr);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is raised before the request is sent; onFailure lowers it again if that request
		// fails.
		currentPage += 1;
		doGetRecruitLineList(currentPage, 0, true, queryStr);
	}

	private class listOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}

	private class listPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Hides no_content first so one tab's empty state does not stay on the other, then sets
		 * flag before fetching so the request picks that tab's URL; the search bar shows only on
		 * tab 1.
		 */
		@Override
		public void onPageSelected(int which) {
			no_content.setVisibility(View.GONE);
			switch (which) {
			case 0: {
				setFragmentIndicator(0);
				currentPage = 0;
				flag = 0;
				aetv_search.setVisibility(View.GONE);
				doGetRecruitLineList(currentPage, 0, false, queryStr);
				break;
			}
			case 1:
				setFragmentIndicator(1);
				currentPage = 0;
				flag = 1;
				aetv_search.setVisibility(View.VISIBLE);
				doGetRecruitLineList(currentPage, 0, false, queryStr);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @param buslineId
	 * @Title: busOnlineEnroll
	 * @Description: 参加班车招募的班车线路
	 */
	private void busOnlineEnroll(String buslineId) {
		// Sends the line id; the parser returns [state, result] or null. state is checked before
		// result: "0" opens login, result "2" and "1" show their tips, and anything else shows the
		// data error.
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("id", buslineId);
		client.post(LibApplication.SERVER_URL
				+ "/app_lineInfo/signer_other.action", params,
				new MyAsyncHttpResponseHandler(PersonalRecruitActivity.this, true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						if (!StringUtils.isEmpty(pCallbackValue)) {
							GetEnrollInfoJson infoJson = new GetEnrollInfoJson();
							String[] temp = infoJson
									.parsePersonalEnrollJson(pCallbackValue);
							if (temp == null) {
								ToastUtil.doToast(PersonalRecruitActivity.this,
										getResources().getString(
												R.string.data_exception));
							} else {
								String state = temp[0];
								String result = temp[1];
								if ("0".equals(state)) {
									Intent intent = new Intent(
											PersonalRecruitActivity.this,
											LoginActivity.class);
									intent.putExtra("EnrollOnlineActivity",
											"PersonalRecruitActivity");
									startActivityForResult(intent, 1);
								} else if ("2".equals(result)) {
									ToastUtil.doToast(PersonalRecruitActivity.this,
											getResources().getString(
													R.string.enroll_tip_1));

								} else if ("1".equals(result)) {
									ToastUtil.doToast(PersonalRecruitActivity.this,
											getResources().getString(
													R.string.enroll_tip_2));
									// Refetches every loaded row in one page-0 request: with 12
									// rows loaded it asks for page 0 of size 12; with none loaded,
									// size 0 falls back to PAGESIZE.
									doGetRecruitLineList(0, busOnlineModelLists.get(flag).size(), false,
											queryStr);
								} else {
									ToastUtil.doToast(PersonalRecruitActivity.this,
											getResources().getString(
													R.string.data_exception));
								}
							}
						}
					}
				});
	}

	/**
	 * Both login launches use request code 1, so a successful login reloads the loaded rows the
	 * same way a successful enroll does.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				doGetRecruitLineList(0, busOnlineModelLists.get(flag).size(), false, queryStr);
			}
			break;
		default:
			break;
		}
	}
}
