/*
 * Shows the current user's enrolled routes in a paged pull-to-refresh list, and a tapped row opens
 * the route detail screen. onActivityCreated builds the views, adapter and listeners, but the list
 * stays empty with pulling off until doGetMyEnrollRouteList is called. Each call posts type "1"
 * with a page number and page size. Its handler either replaces dataSet (page 0) or appends to it,
 * then sets the pull mode and a "load full" footer from the row count. currentPage is shared by
 * the pull callbacks, the loader and the response handlers.
 */
package syvevo.zxbs.fragment;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.MyInitiateRouteAdapter;
import syvevo.zxbs.beans.InitiateRouteBean;
import syvevo.zxbs.controller.bus.EnrollRouteDetailActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyEnrollFragment extends BaseFragmentV4 implements
		OnRefreshListener2<ListView> {

	/**
	 * Set to the activity in onActivityCreated and used for the inflater, the adapter, intents and
	 * toasts.
	 */
	private Context context;
	private LayoutInflater inflater;

	private PullToRefreshListView lvw_routes;
	private TextView tv_no_content;

	private MyInitiateRouteAdapter mAdapter;
	/**
	 * The same list object is handed to mAdapter, so it is edited in place and each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<InitiateRouteBean> dataSet;

	/** 当前页 **/
	private int currentPage;
	/** 每页数量 **/
	private static int PAGE_SIZE = 6;

	/**
	 * Footer row saying every row is loaded. It is inflated once, then added to or removed from
	 * the inner ListView as paging reaches its end.
	 */
	private View footView;
	private TextView more;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_initiate_and_enroll,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		context = getActivity();

		initView();
		initAdapter();
		initEvent();
	}

	private void initView() {
		lvw_routes = (PullToRefreshListView) getView().findViewById(
				R.id.lvw_routes);
		tv_no_content = (TextView) getView().findViewById(R.id.tv_no_content);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footView = inflater.inflate(R.layout.listview_footer, null);
		more = ((TextView) footView.findViewById(R.id.more));
		more.setText(getResources().getString(R.string.load_full));
		more.setTextColor(getResources().getColor(R.color.text_tip));

		// Pulling stays off until a default-size page 0 that has rows turns on Mode.BOTH.
		lvw_routes.setMode(Mode.DISABLED);
	}

	private void initAdapter() {
		dataSet = new ArrayList<InitiateRouteBean>();
		mAdapter = new MyInitiateRouteAdapter(context, dataSet, 1); // 标记该页面从我的报名线路页面加载的
		lvw_routes.setAdapter(mAdapter);
	}

	private void initEvent() {

		lvw_routes.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is one ahead of the dataSet index, so position 1 maps to
				// dataSet.get(0). That row's A8 value is passed on as "lineId".
				InitiateRouteBean bean = dataSet.get(position - 1);

				Intent intent = new Intent(context,
						EnrollRouteDetailActivity.class);
				intent.putExtra("lineId", bean.getA8());
				startActivity(intent);
			}
		});

		lvw_routes.setOnRefreshListener(this);
	}

	/**
	 * 得到我报名的线路
	 * 
	 * @param currentPage
	 * @param openDialog
	 *            是否开启对话框
	 */
	public void doGetMyEnrollRouteList(final int currentPage,
			boolean openDialog, int size) {
		// Once the fragment is detached, nothing is posted, because the handler needs resources
		// and the views.
		if (!isAdded())
			return;
		// A reload from the tab keeps the pull-up paging in step.
		this.currentPage = currentPage;
		AsyncHttpClient asyclient = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("type", "1");// 0 发起 1 报名
		// A size of 0 selects the default PAGE_SIZE of 6. Any other size, for example 12, is sent
		// as is for this one request.
		if (size == 0)
			params.put("pageSize", PAGE_SIZE + "");
		else
			params.put("pageSize", size + "");
		params.put("currentPage", currentPage + "");

		asyclient.post(
				LibApplication.SERVER_URL
						+ "/app_lineInfo/enrollLineList.action", params,
				new MyAsyncHttpResponseHandler(context, openDialog) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// isFinish is checked before any view is touched, so a response that
						// arrives after the screen closed changes nothing.
						if (MyEnrollFragment.this.isFinish)
							return;
						lvw_routes.onRefreshComplete();

						try {
							// An empty response shows the data error toast and leaves dataSet
							// unchanged.
							if (StringUtils.isEmpty(pCallbackValue)) {
								if (context != null)
									ToastUtil
											.doToast(
													context,
													getResources()
															.getString(
																	R.string.data_exception));
							} else {
								JSONObject jsonObject = new JSONObject(
										pCallbackValue);
								// "a1" carries the status. "0" shows the not-logged-in toast, "1"
								// parses "list", and any other value does nothing beyond stopping
								// the spinner.
								String result = jsonObject.optString("a1");
								if ("0".equals(result)) {
									// 未登录状态
									ToastUtil
											.doToast(
													context,
													getResources()
															.getString(
																	R.string.not_login));
								} else if ("1".equals(result)) {
									// 成功
									JSONArray jsonArray = jsonObject
											.getJSONArray("list");
									String data = jsonArray.toString();

									Type listType = new TypeToken<ArrayList<InitiateRouteBean>>() {
									}.getType();
									List<InitiateRouteBean> list = JsonUtils
											.jsonToArray(data, listType);

									// Page 0 replaces the list, so the old rows are cleared first.
									// An empty result hides the list behind tv_no_content and
									// returns before any paging mode is set.
									if (currentPage == 0) {
										dataSet.clear();

										if (list == null || list.size() == 0) {
											// 没数据
											lvw_routes
													.setVisibility(View.GONE);
											tv_no_content
													.setVisibility(View.VISIBLE);

											mAdapter.notifyDataSetChanged();// 没数据时刷新适配器
											return;
										} else {
											lvw_routes
													.setVisibility(View.VISIBLE);
											tv_no_content
													.setVisibility(View.GONE);
										}

										if (mAdapter != null)
											mAdapter.notifyDataSetChanged();// 有数据
																			// 就先更新一次适配器

										if (size == 0) {
											// Only a default-size first page turns on both pull
											// directions and drops the footer. A reload with a
											// custom size keeps the current mode and footer.
											lvw_routes.setMode(Mode.BOTH);
											ListView refreshableView = lvw_routes
													.getRefreshableView();
											refreshableView
													.removeFooterView(footView);
										}
									}

									if (list != null && list.size() > 0) {
										for (int i = 0; i < list.size(); i++) {
											dataSet.add(list.get(i));
										}
										mAdapter.notifyDataSetChanged();
										// A short page means there is nothing more to load. With
										// PAGE_SIZE 6, a page of 4 rows switches to pull-down only
										// and shows the footer, while exactly 6 rows keep pull-up
										// open.
										if (list.size() < PAGE_SIZE) {
											lvw_routes
													.setMode(Mode.PULL_FROM_START);
											ListView refreshableView = lvw_routes
													.getRefreshableView();
											refreshableView.addFooterView(
													footView, null, false);
										}
										lvw_routes.setVisibility(View.VISIBLE);
										tv_no_content.setVisibility(View.GONE);
									} else {
										// 没有新数据
										ListView refreshableView = lvw_routes
												.getRefreshableView();
										// A later page that comes back with no rows also ends
										// paging, and currentPage stays on that empty page.
										refreshableView.addFooterView(footView,
												null, false);
										lvw_routes
												.setMode(Mode.PULL_FROM_START);
									}
								}
							}
						} catch (Exception e) {
							// Any exception while parsing, such as a missing "list" array, lands
							// here and shows the data error toast.
							if (context != null)
								ToastUtil.doToast(context, getResources()
										.getString(R.string.data_exception));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						if (MyEnrollFragment.this.isFinish)
							return;
						// Failure stops the spinner and steps currentPage back from the failed
						// page, so the next pull-up asks for that page again.
						if (currentPage > 0
								&& MyEnrollFragment.this.currentPage == currentPage)
							MyEnrollFragment.this.currentPage = currentPage - 1;
						lvw_routes.onRefreshComplete();
					}

				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 当前位置设置为首页
		currentPage = 0;
		// No dialog is shown, because the list's own pull spinner marks the load.
		doGetMyEnrollRouteList(currentPage, false, 0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 当前位置设置为下一页
		currentPage++;
		// Example: after pages 0 and 1, a pull-up asks for page 2. If that request fails,
		// onFailure sets currentPage back to 1.
		doGetMyEnrollRouteList(currentPage, false, 0);
	}

}
