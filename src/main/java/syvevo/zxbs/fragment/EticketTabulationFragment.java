/*
 * Shows the user's e-tickets as a paged pull-to-refresh list. Tickets are fetched five at a time
 * by POST, type 1 first and then type 2, into one shared list that the adapter displays. The
 * currentPage and requestType fields track where the next pull-up or footer tap should continue.
 * Type 1 tickets are loaded first; when they run out, paging moves to type 2, either automatically
 * (no type 1 tickets at all) or through a tappable footer. Each non-empty page also triggers a
 * common-data request that passes a server time and the values a3 and a4 to the adapter; if that
 * request fails, values stored in preferences are used instead.
 */
package syvevo.zxbs.fragment;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.lib.util.TimeTool;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.EticketTabulationAdapter;
import syvevo.zxbs.beans.EticketBean;
import syvevo.zxbs.controller.bus.EticketTabulationDetailsActivity;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.utils.ScreenUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EticketTabulationFragment extends BaseFragment {
	private LinearLayout ll_no_content;
	/** 列表数据 */
	private List<EticketBean> eticketBeans;
	/** 分页尺寸默认为5 */
	private final int PAGESIZE = 5;
	/** 要请求数据的起始页 */
	private int currentPage;
	/**
	 * 要请求的数据类型（已购票车票或已乘车车票）
	 */
	private int requestType;
	/**
	 * Selectable footer attached by setRefreshed(1). Tapping it starts type 2 at page 0.
	 */
	private View buttonFooter;
	private PullToRefreshListView lv_eticket_content;
	private EticketTabulationAdapter adapter;
	private Context context;
	private SharedPreferences preferences;
	/**
	 * Non-selectable footer showing the load_full text. It is attached by setRefreshed(2) once
	 * type 2 has no more pages.
	 */
	private View footView;
	private View fill_view;
	private TextView more;
	private LayoutInflater inflater;
	private TextView tv_middle_title;
	private static final int TICKET_ITEM_CLICK = 1;
	private static final int GO_TO_LOGIN = 2;
	/**
	 * 标识是否第一次加载
	 */
	private boolean doFirstLoad = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.eticket_tabulation_activity_layout,container,false);
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before initView, because the inflater, the preferences and every view lookup
		// below use this context.
		context=getActivity();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		preferences = context.getSharedPreferences("check", 0);
		initView();
		initData();
		initEvent();
		// These resets only prepare the state; the first request is issued from onResume.
		currentPage = 0;
		requestType = 1;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(isAdded()&&!isHidden()&&doFirstLoad){
			// Loads page 0 of type 1 with the progress flag set to true.
			doGetEticketTabulation(0, 1, true);
			doFirstLoad=false;
		}
	}

	private void initView() {
		initTopBar();
		lv_eticket_content = (PullToRefreshListView) getView()
				.findViewById(R.id.lv_eticket_content);
		ll_no_content = (LinearLayout) getView().findViewById(R.id.ll_no_content);
		// Both footers are inflated without a parent and are only attached to the list later by
		// setRefreshed.
		footView = inflater.inflate(
				R.layout.listview_footer, null);
		buttonFooter = inflater.inflate(
				R.layout.listview_button_footer, null);
		more = (TextView) footView.findViewById(R.id.more);
		more.setText(getResources().getString(R.string.load_full));
		more.setTextColor(getResources().getColor(R.color.text_tip));
	}

	/**
	 * 初始化顶部条模块
	 */
	private void initTopBar() {
		tv_middle_title = (TextView) getView().findViewById(R.id.tv_middle_title);
		ImageView iv_back = (ImageView) getView().findViewById(R.id.iv_back);
		iv_back.setVisibility(View.INVISIBLE);
		fill_view = (View) getView().findViewById(R.id.fill_view);
		// 为4.4及以上系统需要覆盖状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			int barHeight = ScreenUtil.getStatusBarHeight(context);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fill_view.getLayoutParams();
			params.height = barHeight;
		} else {
			fill_view.setVisibility(View.GONE);
		}
	}

	private void initData() {
		tv_middle_title.setText(getResources().getString(R.string.ticket));
		eticketBeans = new ArrayList<EticketBean>();
		// The adapter receives the same list instance, so adding to eticketBeans and then calling
		// notifyDataSetChanged updates the rows.
		adapter = new EticketTabulationAdapter(eticketBeans,context);
		lv_eticket_content.setAdapter(adapter);
		currentPage = 0;
//		调整分割线高度
		lv_eticket_content.getRefreshableView().setDividerHeight(DensityUtils.dip2px(context, 5));
	}

	/**
	 * 事件
	 */
	private void initEvent() {
		lv_eticket_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 刷新
				currentPage = 0;
				requestType = 1;
				ListView refreshableView = lv_eticket_content
						.getRefreshableView();
				// Both footers are removed so the reload starts without either end-of-type marker.
				refreshableView.removeFooterView(buttonFooter);
				refreshableView.removeFooterView(footView);
				doGetEticketTabulation(currentPage, 1, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载更多
				currentPage++;
				doGetEticketTabulation(currentPage, requestType, false);
			}
		});
		lv_eticket_content
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Ticket i sits at list position i+1, and position size+2 is handled as the footer
				// tap. For example, with 3 tickets, position 5 reloads from page 0 of type 2.
				if (position == eticketBeans.size() + 2) {
					currentPage = 0;
					doGetEticketTabulation(currentPage, 2, true);
				} else {
					EticketBean eticketBean = (EticketBean) adapter
							.getItem(position - 1);
					Intent intent = new Intent(context,
							EticketTabulationDetailsActivity.class);
					intent.putExtra("EticketBean", eticketBean);
					// A RESULT_OK from the details screen triggers a full reload in
					// onActivityResult.
					startActivityForResult(intent, TICKET_ITEM_CLICK);
				}
			}
		});
	}

	/**
	 * 加载数据
	 * @param page 	 起始页
	 * @param type 	 全部或历史，1是未使用和可使用车票，2是已使用和已过期车票
	 * @param showProgress
	 */
	public void doGetEticketTabulation(final int page, final int type,final Boolean showProgress) {
		if (isAdded()) {
			AsyncHttpClient client = AsyHttpUtils.getAsyClient();
			RequestParams params = new RequestParams();
			params.put("type", type);
			params.put("currentPage", page);
			params.put("pageSize", PAGESIZE);
			client.post(LibApplication.SERVER_URL
					+ "/app_book/getTicktListByV2_3.action", params,
					new MyAsyncHttpResponseHandler(context, showProgress) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							// When the inherited isFinish flag is set, the response is ignored.
							if (!EticketTabulationFragment.this.isFinish) {
								// The refresh spinner is stopped before parsing, so an empty or
								// malformed response still ends it.
								lv_eticket_content.onRefreshComplete();
								if (StringUtils.isEmpty(pCallbackValue)) {
									return;
								}
								try {
									JSONObject object = new JSONObject(
											pCallbackValue);
									String status = object.optString("a1");
									// Per the code, "1" means success and "0" means not logged in.
									// Any other status does nothing.
									if ("1".equals(status)) {
										JSONArray jsonArray = object
												.optJSONArray("list");
										// Stays null when the response has no "list" array. The
										// code below treats that the same as an empty page.
										List<EticketBean> tempEticketBeans = null;
										if (jsonArray != null) {
											Type listType = new TypeToken<ArrayList<EticketBean>>() {
											}.getType();
											tempEticketBeans = JsonUtils
													.jsonToArray(
															jsonArray
																	.toString(),
															listType);
										}
										// 若为第一次加载并且没有数据
										if (page == 0) {
											// Page 0 of type 1 replaces the whole list. Page 0 of
											// type 2 appends after the type 1 tickets already
											// shown.
											if (type == 1) {
												eticketBeans.clear();
												adapter.notifyDataSetChanged();
											}
											if (tempEticketBeans == null
													|| tempEticketBeans.size() == 0) {
												// An empty first type 2 page shows the empty-state
												// layout only when no tickets are listed at all;
												// otherwise it just closes paging.
												if (type == 2) {
													if (eticketBeans.size() == 0) {
														ll_no_content.setVisibility(View.VISIBLE);
														adapter.notifyDataSetChanged();
														return;
													} else {
														setRefreshed(type);
														return;
													}
												} else if (type == 1) {
													// If there are no type 1 tickets, the code goes
													// straight to type 2 page 0 without a progress
													// dialog. A user with only used tickets therefore
													// sees them on the first load.
													requestType = 2;
													currentPage = 0;
													doGetEticketTabulation(0, 2,
															false);
													return;
												}
											}
										}
										if (tempEticketBeans != null
												&& tempEticketBeans.size() > 0) {
											for (EticketBean eticketBean : tempEticketBeans) {
												// Each ticket is tagged with the type of the request
												// that returned it.
												eticketBean.setType(type);
											}
											// BOTH enables pull-up for the next page. setRefreshed
											// below may narrow this to PULL_FROM_START on a short
											// page.
											lv_eticket_content
													.setMode(PullToRefreshBase.Mode.BOTH);
											// 判断是不是已过去车票第一张车票
											if (page == 0 && type == 2
													&& eticketBeans.size() > 0) {
												tempEticketBeans.get(0)
														.setFirstPastTicket(
																true);
												// 去掉加载下一页按钮
												ListView refreshableView = lv_eticket_content
														.getRefreshableView();
												refreshableView
														.removeFooterView(buttonFooter);
											}
											ll_no_content.setVisibility(View.GONE);
											eticketBeans
													.addAll(tempEticketBeans);
											if (adapter != null) {
												adapter.notifyDataSetChanged();
												// Every non-empty page triggers a fresh common-data
												// request.
												doGetCommonData();
											}
											// For example, 3 tickets returned (less than 5) means
											// this type has no further pages.
											if (tempEticketBeans.size() < PAGESIZE) {
												// 当车票的数量小于5张时则不显示加载下一页
												setRefreshed(type);
											}
										} else {
											// Reached for an empty page after page 0, which ends
											// paging of this type.
											setRefreshed(type);
										}
									} else if ("0".equals(status)) {
										// 0为未登录，跳转到登录界面
										Intent intent = new Intent(EticketTabulationFragment.this.context,LoginActivity.class);
										intent.putExtra("EnrollOnlineActivity","EticketTabulationActivity");
										startActivityForResult(intent,GO_TO_LOGIN);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody,
									error);
							if (!EticketTabulationFragment.this.isFinish) {
								lv_eticket_content.onRefreshComplete();
							}
							// The rollback happens only if this request's page is still the
							// current one, so a stale failure cannot undo a newer reset to 0.
							// Example: a pull-up to page 2 fails, currentPage returns to 1, and
							// the next pull retries page 2.
							if (page > 0 && page == currentPage) {
								currentPage--;
							}
						}
					});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TICKET_ITEM_CLICK){
			// Mirrors pull-down: footers are cleared and loading restarts from type 1 page 0, with
			// progress shown.
			if (resultCode == Activity.RESULT_OK) {
				currentPage = 0;
				requestType = 1;
				ListView refreshableView = lv_eticket_content
						.getRefreshableView();
				refreshableView.removeFooterView(buttonFooter);
				refreshableView.removeFooterView(footView);
				doGetEticketTabulation(currentPage, 1, true);
			}
		}else if (requestCode == GO_TO_LOGIN){
		  // After a successful login, loading restarts at type 1 page 0.
		  if(resultCode == Activity.RESULT_OK){
        currentPage = 0;
  			requestType = 1;
  			doGetEticketTabulation(currentPage, 1,true);
      }
    }
	}
	
	/**
	 * 设置刷新控件刷新模式
	 */
	private void setRefreshed(int type) {
		// Type 1 is exhausted. State is pointed at type 2 page 0, pull-up is disabled, and the
		// tappable footer becomes the way to continue.
		if (type == 1) {
			currentPage = 0;
			requestType = 2;
			ListView refreshableView = lv_eticket_content.getRefreshableView();
			refreshableView.removeFooterView(footView);
			// The count check keeps repeated calls from attaching a second footer when one is
			// already counted.
			if (refreshableView.getFooterViewsCount() <= 1) {
				refreshableView.addFooterView(buttonFooter, null, true);
			}
			lv_eticket_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else if (type == 2) {
			lv_eticket_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			ListView refreshableView = lv_eticket_content.getRefreshableView();
			refreshableView.removeFooterView(buttonFooter);
			if (refreshableView.getFooterViewsCount() <= 1) {
				refreshableView.addFooterView(footView, null, false);
			}
		}
	}
	
	/**
	 * 请求公共数据
	 */
	private void doGetCommonData() {
		if (isAdded()) {
			AsyncHttpClient client = AsyHttpUtils.getAsyClient();
			// The response provides a server time (a1) and the values a3 and a4, which the adapter
			// uses when drawing tickets.
			client.post(LibApplication.SERVER_URL+ "/sysCommon/getCommonData.action",
					new MyAsyncHttpResponseHandler(context, false) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						if (!StringUtils.isEmpty(pCallbackValue) && !EticketTabulationFragment.this.isFinish) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(pCallbackValue);
								// getString throws JSONException if any key is missing. The empty
								// catch then leaves the adapter values unchanged.
								String serviceTime = jsonObject.getString("a1");
								String minutesBeforeStart = jsonObject.getString("a3");
								String minutesAfterEnd = jsonObject.getString("a4");
								// An empty time string skips the update entirely, so a3 and a4 are
								// not applied either.
								if (serviceTime != null && !"".equals(serviceTime)) {
									Date date = TimeTool.StrToDate(serviceTime);
									adapter.setA3(minutesBeforeStart);
									adapter.setA4(minutesAfterEnd);
									adapter.setServiceTime(date.getTime());
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
							}
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,error);
						if (!EticketTabulationFragment.this.isFinish) {
							// Fallback: the local clock plus the stored offset deValue stands in
							// for server time, and a3 and a4 come from the stored preferences.
							long deValue = SharPreferenceTool.getLongValue(preferences,"deValue");
							adapter.setServiceTime(System.currentTimeMillis()+ deValue);
							adapter.setA3(SharPreferenceTool.getValue(preferences, "a3"));
							adapter.setA4(SharPreferenceTool.getValue(preferences, "a4"));
							adapter.notifyDataSetChanged();
						}
					}
				});
		}
	}
}
