/*
 * Lists routes between the start and end stations passed in the fragment arguments, fetched page
 * by page from the server and shown in a pull-to-refresh list. Loading runs in two stages that
 * share one list: type "1" routes come first, then type "2" routes from page 0 are appended once a
 * type-1 page comes back empty or short. The fields currentPage and type record where paging
 * stands. First creation, pull-down and an OK result from the enroll screen reset them to page 0
 * of type "1", while pull-up advances the page within the current stage. Tapping a row or its
 * purchase button opens a booking or enroll screen, chosen by the row's A12 tag.
 */
package syvevo.zxbs.fragment;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.SearchNearbyRouteAdapter;
import syvevo.zxbs.beans.RouteSearchBean;
import syvevo.zxbs.beans.RouteSearchBeanList;
import syvevo.zxbs.beans.StationSearchBean;
import syvevo.zxbs.controller.bus.ChooseToBookActivity2;
import syvevo.zxbs.controller.bus.CustomIndividualLineActivity;
import syvevo.zxbs.controller.bus.EnrollRouteDetailActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 始发
 */
public class DepartureFragment extends BaseFragmentV4 {
	/**
	 * Request code for the enroll detail screen; onActivityResult reloads the list only when a
	 * result with this code comes back RESULT_OK.
	 */
	protected static final int ENROLL_REQUEST_CODE = 1;
	private Context context;
	/**
	 * Footer is added below the list only when a type-2 response says no more pages exist, and it
	 * is removed again when type-1 page 0 loads.
	 */
	private View footView;
	private LayoutInflater inflater;

	private PullToRefreshListView lvw_routes;
	private List<RouteSearchBean> dataSet;
	private SearchNearbyRouteAdapter mAdapter;
	private TextView more;
	/**
	 * Zero-based page index within the stage named by type; pull-up increments it before
	 * requesting, and onFailure can roll it back.
	 */
	protected int currentPage = 0;
	/**
	 * Current loading stage, "1" or "2"; pull-up sends it as the type parameter, and every full
	 * reload resets it to "1".
	 */
	protected String type = "1";

	private LinearLayout ll_no_content;
	private TextView tv_enroll;

	private StationSearchBean startBean;
	private StationSearchBean endBean;

	/**
	 * Default page size sent when size is 0, and also the threshold below which a type-1 page
	 * counts as the last one.
	 */
	private int PAGESIZE = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		Bundle mBundle = this.getArguments();
		// Both station beans must be in the arguments, because every request reads their name and
		// coordinates without a null check.
		startBean = (StationSearchBean) mBundle.getSerializable("startBean");
		endBean = (StationSearchBean) mBundle.getSerializable("endBean");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_departure_and_return, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initAdapter();
		initEvent();

		currentPage = 0;
		type = "1";
		// The initial load needs the views, adapter and listeners set up by the three calls above,
		// and unlike refreshes it shows the progress dialog.
		doGetDepartureRouteList(currentPage, 0, type, true);
	}

	private void initView() {
		lvw_routes = (PullToRefreshListView) getView().findViewById(R.id.lvw_routes);
		ll_no_content = (LinearLayout) getView().findViewById(R.id.ll_no_content);
		tv_enroll = (TextView) getView().findViewById(R.id.tv_enroll);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footView = inflater.inflate(R.layout.listview_footer, null);

		more = (TextView) footView.findViewById(R.id.more);
		more.setText(getResources().getString(R.string.load_full));
		more.setTextColor(getResources().getColor(R.color.text_tip));
	}

	private void initAdapter() {
		dataSet = new ArrayList<RouteSearchBean>();
		mAdapter = new SearchNearbyRouteAdapter(context, dataSet);
		lvw_routes.setAdapter(mAdapter);
	}

	private void initEvent() {
		lvw_routes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one from position, so list position 1 maps to dataSet index 0.
				RouteSearchBean bean = dataSet.get(position - 1);
				// A12 is the stage tag written by the response handler. Rows tagged "1" open
				// booking with A1 and A9, rows tagged "2" open enroll detail for a result, and any
				// other value does nothing.
				String routeFlag = bean.getA12();
				Intent intent;
				// 票务班线
				if ("1".equals(routeFlag)) {
					intent = new Intent(context, ChooseToBookActivity2.class);
					intent.putExtra("lineBaseId", bean.getA1());
					intent.putExtra("slineId", bean.getA9());
					startActivity(intent);
				} else if ("2".equals(routeFlag)) {
					intent = new Intent(context, EnrollRouteDetailActivity.class);
					intent.putExtra("lineId", bean.getA1());
					DepartureFragment.this.startActivityForResult(intent, ENROLL_REQUEST_CODE);
				}
			}
		});

		lvw_routes.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = 0;
				type = "1";
				// Pull-down restarts from page 0 of type "1"; the response handler clears dataSet
				// when that page arrives.
				doGetDepartureRouteList(currentPage, 0, type, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up keeps the current stage, so after the switch to type "2" it pages
				// through type-2 routes.
				currentPage++;
				doGetDepartureRouteList(currentPage, 0, type, false);
			}
		});
		// The purchase button repeats the row-click routing for the bean the adapter passes in, so
		// no position offset is needed.
		mAdapter.setPurchaseButtonClick(new SearchNearbyRouteAdapter.OnPurchaseButtonClick() {
			@Override
			public void onClick(RouteSearchBean bean) {
				String routeFlag = bean.getA12();
				Intent intent;
				// 票务班线
				if ("1".equals(routeFlag)) {
					intent = new Intent(context, ChooseToBookActivity2.class);
					intent.putExtra("lineBaseId", bean.getA1());
					intent.putExtra("slineId", bean.getA9());
					startActivity(intent);
				} else if ("2".equals(routeFlag)) {
					intent = new Intent(context, EnrollRouteDetailActivity.class);
					intent.putExtra("lineId", bean.getA1());
					DepartureFragment.this.startActivityForResult(intent, ENROLL_REQUEST_CODE);
				}
			}
		});

		tv_enroll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CustomIndividualLineActivity.class);
				startActivity(intent);
			}
		});
	}

	public void doGetDepartureRouteList(final int currPage, int size, final String routeType,
			Boolean showDialog) {
		// Skips the request when the fragment is not attached.
		if (isAdded()) {
			AsyncHttpClient client = AsyHttpUtils.getAsyClient();
			RequestParams params = new RequestParams();
			// 始发站点信息
			// 站点名称
			params.put("sName", startBean.getA1());
			// For both stations, latitude comes from A3 and longitude from A2.
			params.put("sLat", startBean.getA3());
			params.put("sLon", startBean.getA2());

			params.put("eName", endBean.getA1());
			params.put("eLat", endBean.getA3());
			params.put("eLon", endBean.getA2());
			// 城市名称
			params.put("cityName", application.current_city);
			// 去程
			params.put("comeOrBack", "1");
			// 去程 ：班线 type ：1 拼单 type：2
			params.put("type", routeType);

			// A size of 0 means the default PAGESIZE; every call in this class passes 0, so each
			// page requests 10 rows.
			if (size == 0) {
				// 每页条数
				params.put("pageSize", "" + PAGESIZE);
			} else {
				// 每页条数
				params.put("pageSize", "" + size);
			}
			// 当前页数
			params.put("currentPage", String.valueOf(currPage));

			client.post(LibApplication.SERVER_URL + "/app_lineInfo/queryLineAndUserAppListByPage.action", params,
					new MyAsyncHttpResponseHandler(context, showDialog) {
						@Override
						public void onSuccess(int statusCode, org.apache.http.Header[] headers,
								byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							// Runs only when isFinish is false, and stops the pull-to-refresh
							// spinner before taking any branch.
							if (!DepartureFragment.this.isFinish) {

								lvw_routes.onRefreshComplete();

								if (StringUtils.isEmpty(pCallbackValue)) {
									if (context != null) {
										ToastUtil.doToast(context,
												getResources().getString(R.string.data_exception));
									}
								} else {

									RouteSearchBeanList searchBeanList = JsonUtils.jsonToEntity(
											pCallbackValue, RouteSearchBeanList.class);
									if (searchBeanList != null) {

										List<RouteSearchBean> list = searchBeanList.getList();
										String lineType = searchBeanList.getA1();
										// A response whose A1 is "1" or "2" sets the stage; any
										// other value leaves type as it was.
										if ("1".equals(lineType) || "2".equals(lineType)) {
											type = lineType;
										}
										// This branch is chosen by the requested routeType, while
										// the type-2 branch below is chosen by the response's A1.
										// A type-2 request whose response carries some other A1
										// therefore changes nothing.
										if ("1".equals(routeType)) {
											// 查询班线
											if (currPage == 0) {
												// Page 0 of type "1" starts a fresh list.
												dataSet.clear();
												mAdapter.notifyDataSetChanged();
												// A tab re-select asks for page 0 too, so paging restarts here.
												currentPage = 0;
												// When there are no type-1 routes at all, it returns
												// after starting the type-2 request, so the
												// empty-list check below does not send that request
												// a second time.
												if (list == null || list.size() == 0) {
													
													type = "2";
													currentPage = 0;
													
													// 请求拼单线路
													doGetDepartureRouteList(currentPage, 0, type,
															false);
													return;
												} else {
													// showRoutes
													lvw_routes.setVisibility(View.VISIBLE);
													ll_no_content.setVisibility(View.GONE);
													lvw_routes.setMode(PullToRefreshBase.Mode.BOTH);

													ListView lv = (ListView) lvw_routes
															.getRefreshableView();
													lv.removeFooterView(footView);
												}
											}
											// Reached for later type-1 pages. An empty page ends
											// the stage and starts type "2" at page 0, appending
											// to the rows already shown.
											if (list == null || list.size() <= 0) {
												
												type = "2";

												currentPage = 0;
												// 请求拼单线路
												doGetDepartureRouteList(currentPage, 0, type, false);
											} else {
												for (RouteSearchBean bean : list) {
													bean.setA12("1");
												}
												dataSet.addAll(list);
												mAdapter.notifyDataSetChanged();

												// Example: a page of 7 with PAGESIZE 10 is the last
												// type-1 page, so its rows are shown and type-2 page
												// 0 is requested to follow them. A full page of 10
												// leaves type at "1" for the next pull-up.
												if (list.size() < PAGESIZE) {
													type = "2";
													currentPage = 0;

													doGetDepartureRouteList(currentPage, 0, type,
															false);
												}
												// showRoutes
												lvw_routes.setVisibility(View.VISIBLE);
												ll_no_content.setVisibility(View.GONE);

											}
										}
										// 查询拼车
										else if ("2".equals(lineType)) {
											String moreFlag = searchBeanList.getA3();

											String refreshFlag = searchBeanList.getA2();

											type = "2";
											// A refresh flag A2 of "0" puts paging back at page 0
											// for the next pull-up.
											if ("0".equals(refreshFlag)) {
												currentPage = 0;
											}

											// The empty view appears only when this is the first
											// page, it brought no rows, and no type-1 rows were
											// kept either.
											if (currentPage == 0
													&& (list == null || list.size() == 0)
													&& dataSet.size() == 0) {
												// 没有已经开通的班线

												lvw_routes.setVisibility(View.GONE);
												ll_no_content.setVisibility(View.VISIBLE);
												mAdapter.notifyDataSetChanged();
											} else {
												if (list != null && list.size() > 0) {

													for (RouteSearchBean bean : list) {
														bean.setA12("2");
													}
													dataSet.addAll(list);
													mAdapter.notifyDataSetChanged();
												}
												// A more flag A3 of "0" disables pull-up and shows
												// the footer; removing the footer first keeps
												// addFooterView from adding a second copy. A flag of
												// "1" re-enables pull-up.
												if ("0".equals(moreFlag)) {
													lvw_routes
															.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
													ListView lv = (ListView) lvw_routes
															.getRefreshableView();
													lv.removeFooterView(footView);
													lv.addFooterView(footView, null, false);
												} else if ("1".equals(moreFlag)) {
													lvw_routes.setMode(PullToRefreshBase.Mode.BOTH);
												}
											}
										}
									}
								}
							}

						};

						@Override
						public void onFailure(int statusCode, org.apache.http.Header[] headers,
								byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody, error);
							lvw_routes.onRefreshComplete();
							// Undoes the pull-up increment only if no reset happened since the
							// request. Pulling up from 2 to 3 and failing restores 2, while a
							// pull-down that already set 0 is left alone.
							if (currPage > 0 && currentPage == currPage) {
								currentPage--;
							}
						};
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ENROLL_REQUEST_CODE:
			// 刷新
			if (resultCode == Activity.RESULT_OK) {
				currentPage = 0;
				type = "1";
				doGetDepartureRouteList(currentPage, 0, type, true);

			}
			break;
		}
	}
}
