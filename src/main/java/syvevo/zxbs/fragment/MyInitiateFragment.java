/*
 * Lists the routes the current user started (type "0") in a paged pull-to-refresh list, and
 * tapping a row opens the route detail screen with that route's "lineId". onActivityCreated sets
 * up the views, adapter and listeners, then asks for page 0 straight away with the loading dialog
 * shown. doGetMyInitiateRouteList posts the page request. Its handler replaces or extends dataSet,
 * sets the pull mode and the "load full" footer from the row count, and steps currentPage back
 * when a later page fails. currentPage is shared by the pull callbacks, the public loader and the
 * handlers.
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

import android.annotation.SuppressLint;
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

/**
 * 我发起的【公交线路】
 *
 */
@SuppressLint("InflateParams")
public class MyInitiateFragment extends BaseFragmentV4 implements OnRefreshListener2<ListView> {

	/**
	 * Set from getActivity in onActivityCreated, before initView needs it to get the inflater.
	 */
	private Context context;
	private LayoutInflater inflater;

	private PullToRefreshListView lvw_routes;
	private TextView tv_no_content;

	private MyInitiateRouteAdapter mAdapter;
	/**
	 * Rows shown by mAdapter. The same list object is handed to the adapter, so it is edited in
	 * place.
	 */
	private List<InitiateRouteBean> dataSet;

	/** 当前页 **/
	private int currentPage;
	/** 每页数量 **/
	private static int PAGE_SIZE = 6;

	/**
	 * "load full" footer. It starts detached and is attached to the inner ListView when a page
	 * comes back short or empty.
	 */
	private View footView;
	private TextView more;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		return inflater.inflate(R.layout.fragment_initiate_and_enroll, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		context = getActivity();

		initView();
		initAdapter();
		initEvent();

		// The first load runs only after the listeners are attached. It shows the handler's
		// loading dialog, since no pull gesture is in progress to show a spinner.
		currentPage = 0;
		doGetMyInitiateRouteList(currentPage, true, 0);
	}

	private void initView() {
		lvw_routes = (PullToRefreshListView) getView().findViewById(R.id.lvw_routes);
		tv_no_content = (TextView) getView().findViewById(R.id.tv_no_content);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footView = inflater.inflate(R.layout.listview_footer, null);
		more = ((TextView) footView.findViewById(R.id.more));
		more.setText(getResources().getString(R.string.load_full));
		more.setTextColor(getResources().getColor(R.color.text_tip));
		
		// Pull gestures stay off until a default-size page 0 that has rows sets Mode.BOTH.
		lvw_routes.setMode(Mode.DISABLED);
	}

	private void initAdapter() {
		dataSet = new ArrayList<InitiateRouteBean>();
		mAdapter = new MyInitiateRouteAdapter(context, dataSet, 0); // 标记该页面从我发起页面加载的
		lvw_routes.setAdapter(mAdapter);
	}

	private void initEvent() {

		lvw_routes.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is read through the adapter at position minus one, so the first data row
				// at position 1 is item 0.
				InitiateRouteBean bean = (InitiateRouteBean) mAdapter.getItem(position-1);
				
				Intent intent = new Intent(context, EnrollRouteDetailActivity.class);
				intent.putExtra("lineId", bean.getA8());
				startActivity(intent);
			}
		});

		lvw_routes.setOnRefreshListener(this);
	}

	/**
	 * 得到我发起的线路信息
	 * 
	 * @param currentPage
	 * @param showLoading 是否使用load
	 */
	public void doGetMyInitiateRouteList(final int currentPage, boolean showLoading, int size) {
		// Once the fragment is detached, nothing is posted.
		if (!isAdded()) return;
		// A reload from the tab keeps the pull-up paging in step.
		this.currentPage = currentPage;
		
		AsyncHttpClient asyclient = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("type", "0");// 0 发起 1 报名
		// A size of 0 selects PAGE_SIZE. A non-zero size applies only to this request, while the
		// short-page check below still compares against PAGE_SIZE.
		if (size == 0) params.put("pageSize", PAGE_SIZE+"");
		else params.put("pageSize", size+"");
		params.put("currentPage", currentPage+"");
		
		asyclient.post(LibApplication.SERVER_URL + "/app_lineInfo/enrollLineList.action", params, 
				new MyAsyncHttpResponseHandler(context, showLoading) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					// A response that arrives after the screen finished is dropped before any view
					// is touched.
					if (MyInitiateFragment.this.isFinish) return;
					// Stop the spinner first, so it ends even if parsing throws.
					lvw_routes.onRefreshComplete();
					
					try {
						if (StringUtils.isEmpty(pCallbackValue)) {
							if (context != null) ToastUtil.doToast(context, getResources().getString(R.string.data_exception));
						} else { 
							JSONObject jsonObject = new JSONObject(pCallbackValue);
							
							// Status "0" means not logged in and "1" means success. Any other
							// value leaves the list as it was.
							String result = jsonObject.optString("a1");
							if ("0".equals(result)) {
								// 未登录状态
								ToastUtil.doToast(context, getResources().getString(R.string.not_login));
							} else if ("1".equals(result)) {
								// 成功
								JSONArray jsonArray = jsonObject.getJSONArray("list");
								String data = jsonArray.toString();
								
								Type listType = new TypeToken<ArrayList<InitiateRouteBean>>(){}.getType();
								List<InitiateRouteBean> list = JsonUtils.jsonToArray(data, listType);
								
								// On page 0 the old rows are cleared first. An empty answer shows
								// tv_no_content instead of the list and returns before the paging
								// mode changes.
								if (currentPage == 0) {
									dataSet.clear();

									if (list == null || list.size() == 0) {
										// 没数据
										lvw_routes.setVisibility(View.GONE);
										tv_no_content.setVisibility(View.VISIBLE);

										mAdapter.notifyDataSetChanged();// 没数据时刷新适配器
										return;
									} else {
										lvw_routes.setVisibility(View.VISIBLE);
										tv_no_content.setVisibility(View.GONE);
									}
									
									if (mAdapter != null) mAdapter.notifyDataSetChanged();// 有数据 就先更新一次适配器

									if (size == 0) {
										// Both pull directions turn on only for a default-size
										// first page, and the footer left from an earlier end of
										// data is removed.
										lvw_routes.setMode(Mode.BOTH);
										ListView refreshableView = lvw_routes.getRefreshableView();
										refreshableView.removeFooterView(footView);
									}
								}

								if (list != null && list.size() > 0) {
									dataSet.addAll(list);
									mAdapter.notifyDataSetChanged();
									// Example: with PAGE_SIZE 6, a page of 3 rows means no more
									// pages, so pull-up is switched off and the footer shown. A
									// page of 6 rows leaves pull-up open.
									if (list.size() < PAGE_SIZE) {
										lvw_routes.setMode(Mode.PULL_FROM_START);
										ListView refreshableView = lvw_routes.getRefreshableView();
										refreshableView.addFooterView(footView, null, false);
									}
									lvw_routes.setVisibility(View.VISIBLE);
									tv_no_content.setVisibility(View.GONE);
								} else {
									// 没有新数据
									ListView refreshableView = lvw_routes.getRefreshableView();
									// A page with no rows after page 0 ends paging the same way.
									refreshableView.addFooterView(footView, null, false);
									lvw_routes.setMode(Mode.PULL_FROM_START);
								}
							}
						}
					} catch (Exception e) {
						// Parsing errors, such as a missing "list" array, show the data error
						// toast.
						if (context != null) ToastUtil.doToast(context, getResources().getString(R.string.data_exception));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					if (MyInitiateFragment.this.isFinish) return;
					// The spinner stops and dataSet is kept as it was. A failed later page is
					// asked for again by the next pull-up.
					lvw_routes.onRefreshComplete();
					// The step back happens only if no newer request has changed currentPage
					// since. For example, if a pull-down reset currentPage to 0 while page 2 was
					// still loading, 0 is kept.
					if (currentPage > 0 && MyInitiateFragment.this.currentPage == currentPage) {
						MyInitiateFragment.this.currentPage = currentPage - 1;
					}
				}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 当前位置设置为首页
		currentPage = 0;
		// Pull-down reloads page 0 without the dialog.
		doGetMyInitiateRouteList(currentPage, false, 0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 当前位置设置为下一页
		currentPage++;
		// The increment happens before the request, so an empty page is not asked for again by
		// the next pull-up. A failed page is stepped back in onFailure.
		doGetMyInitiateRouteList(currentPage, false, 0);
	}

}
