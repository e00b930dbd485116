/*
 * Loads and shows the bus routes for a return trip between two stations passed in the fragment
 * arguments, posting each query with comeOrBack set to "2". Results are fetched in two phases:
 * phase "1" is paged until it comes back short or empty, and then phase "2" is requested from page
 * 0. Rows from both phases are appended to one shared list. Each row is tagged with its phase, and
 * that tag decides which screen a row click or purchase click opens. currentPage and type hold the
 * paging cursor and phase across the asynchronous callbacks, pull gestures and the enrollment
 * result.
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
import org.apache.http.Header;

public class ReturnTripFragment extends BaseFragmentV4 {

	private Context context;

	/**
	 * Holds phase-1 rows first and phase-2 rows after them, and is the same list the adapter
	 * renders.
	 */
	private List<RouteSearchBean> dataSet;
	private SearchNearbyRouteAdapter mAdapter;
	private PullToRefreshListView lvw_routes;
	private LinearLayout ll_no_content;
	private TextView tv_enroll;

	private StationSearchBean startBean;
	private StationSearchBean endBean;

	private View footView;

	private TextView more;

	private LayoutInflater inflater;

	/**
	 * Paging cursor for the current phase. A full reload resets it to 0, and a failed request
	 * rolls it back.
	 */
	protected int currentPage = 0;
	protected String type = "1";

	/**
	 * Default page size. A phase-1 page with fewer rows than this ends phase 1.
	 */
	private int PAGESIZE = 10;

	protected static final int ENROLL_REQUEST_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();

		Bundle bundleData = this.getArguments();
		// The arguments bundle must be present, since getArguments() is dereferenced without a
		// check.
		startBean = (StationSearchBean) bundleData.getSerializable("startBean");
		endBean = (StationSearchBean) bundleData.getSerializable("endBean");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_departure_and_return,
				container, false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Order matters: initAdapter needs lvw_routes from initView, and initEvent needs mAdapter
		// from initAdapter.
		initView();
		initAdapter();
		initEvent();
	}

	private void initView() {
		lvw_routes = (PullToRefreshListView) getView().findViewById(
				R.id.lvw_routes);
		ll_no_content = (LinearLayout) getView().findViewById(
				R.id.ll_no_content);
		tv_enroll = (TextView) getView().findViewById(R.id.tv_enroll);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated once and reused. The phase-2 handling attaches it when no more
		// pages exist.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one because the pull-to-refresh header occupies the first list
				// position.
				RouteSearchBean item = dataSet.get(position -1);
				String type = item.getA12();
				// A12 is the phase tag written in onSuccess: "1" opens booking, "2" opens
				// enrollment details for a result.
				if ("1".equals(type)) {
					Intent i = new Intent(context,
							ChooseToBookActivity2.class);
					i.putExtra("lineBaseId", item.getA1());
					i.putExtra("slineId", item.getA9());
					startActivity(i);
				} else if ("2".equals(type)) {
					Intent i = new Intent(context,
							EnrollRouteDetailActivity.class);
					i.putExtra("lineId", item.getA1());
					startActivityForResult(i, ENROLL_REQUEST_CODE);
				}
			}
		});

		lvw_routes.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 0 of phase 1. The page-0 handler then clears the
				// old rows.
				currentPage = 0;
				type = "1";
				doGetReturnRouteList(currentPage, 0, type,false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request. onFailure undoes this if the request
				// fails.
				currentPage++;
				doGetReturnRouteList(currentPage, 0, type,false);
			}
		});

		// Purchase clicks use the same phase-tag routing as row clicks.
		mAdapter.setPurchaseButtonClick(new SearchNearbyRouteAdapter.OnPurchaseButtonClick() {

			@Override
			public void onClick(RouteSearchBean bean) {
				String type = bean.getA12();
				if ("1".equals(type)) {
					Intent i = new Intent(context,
							ChooseToBookActivity2.class);
					i.putExtra("lineBaseId", bean.getA1());
					i.putExtra("slineId", bean.getA9());
					startActivity(i);
				} else if ("2".equals(type)) {
					Intent i = new Intent(context,
							EnrollRouteDetailActivity.class);
					i.putExtra("lineId", bean.getA1());
					startActivityForResult(i, ENROLL_REQUEST_CODE);
				}
			}
		});

		tv_enroll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,
						CustomIndividualLineActivity.class);
				startActivity(i);
			}
		});
	}

	public void doGetReturnRouteList(final int currPage,final int size, final String requestType, Boolean showDialog) {
		// Skips the request when the fragment is detached, because the callbacks need
		// getResources() and the views.
		if (!isAdded()) {
			return;
		}
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("sName", startBean.getA1());
		// Latitude is read from A3 and longitude from A2 of each station bean.
		params.put("sLat", startBean.getA3());
		params.put("sLon", startBean.getA2());

		params.put("eName", endBean.getA1());
		params.put("eLat", endBean.getA3());
		params.put("eLon", endBean.getA2());
		params.put("cityName", application.current_city);
		params.put("comeOrBack", "2");
		params.put("type", requestType);
		// A size of 0 selects the default. For example, size 0 sends "10" and size 5 sends "5".
		if (size == 0) {
			params.put("pageSize", PAGESIZE + "");
		} else {
			params.put("pageSize", size + "");
		}
		
		params.put("currentPage", String.valueOf(currPage));

		client.post(LibApplication.SERVER_URL
				+ "/app_lineInfo/queryLineAndUserAppListByPage.action", params,
				new MyAsyncHttpResponseHandler(context,showDialog) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// The view is touched only while the handler's isFinish is false.
						if (!isFinish) {
							lvw_routes.onRefreshComplete();
							if (StringUtils.isEmpty(pCallbackValue)) {
								if (null != context) {
									ToastUtil
											.doToast(
													context,
													getResources()
															.getString(
																	R.string.data_exception));
								}
							} else {
								try {

									RouteSearchBeanList searchBeanList = JsonUtils
											.jsonToEntity(pCallbackValue,
													RouteSearchBeanList.class);
									if (null != searchBeanList) {
										List<RouteSearchBean> list = searchBeanList
												.getList();
										// A response A1 of "1" or "2" overrides the fragment's
										// phase, so later pulls continue in that phase.
										String lineType = searchBeanList.getA1();
										if("1".equals(lineType) || "2".equals(lineType)) {
											ReturnTripFragment.this.type = lineType;
										} 
										// Phase-1 requests are handled here regardless of
										// lineType. Any other request is handled only when the
										// response says lineType "2".
										if("1".equals(requestType)) {
											if (currPage == 0) {
												dataSet.clear();
												mAdapter.notifyDataSetChanged();
												// A tab re-select asks for page 0 too, so paging restarts here.
												currentPage = 0;
												// An empty first page of phase 1 jumps straight to
												// phase 2 page 0 and leaves visibility for that
												// response to decide.
												if (null == list || list.size() == 0) {
													type = "2";
													currentPage = 0;
													doGetReturnRouteList(currentPage, 0, type,false);
													return;
												}
												lvw_routes.setVisibility(View.VISIBLE);
												ll_no_content.setVisibility(View.GONE);
												// Both pull directions are re-enabled and the end
												// footer is dropped, because only phase 2 decides
												// when paging ends.
												lvw_routes.setMode(PullToRefreshBase.Mode.BOTH);
												ListView mListView = lvw_routes
														.getRefreshableView();
												mListView
														.removeFooterView(footView);
											}

											if (null != list && list.size() > 0) {
												for (RouteSearchBean bean : list) {
													bean.setA12("1");
												}
												dataSet.addAll(list);
												mAdapter.notifyDataSetChanged();
												// For example, if page 0 returns 4 rows, they are
												// tagged "1" and appended, and since 4 < 10 a
												// phase-2 request for page 0 follows and appends
												// after them.
												if (list.size() < PAGESIZE) {
													type = "2";
													currentPage = 0;
													doGetReturnRouteList(currentPage, 0, type,false);
												} 
												lvw_routes
														.setVisibility(View.VISIBLE);
												ll_no_content
														.setVisibility(View.GONE);

											} else {
												// A later phase-1 page that comes back empty also
												// switches to phase 2 at page 0, keeping the rows
												// already shown.
												type = "2";
												currentPage = 0;
												doGetReturnRouteList(currentPage, 0, type,false);
											}
										} else if("2".equals(lineType)) {
											String moreFlag = searchBeanList.getA3();
											String resetFlag = searchBeanList.getA2();
											ReturnTripFragment.this.type = "2";
											// A reset flag of "0" puts the cursor back at page 0.
											// This feeds the no-content check below.
											if("0".equals(resetFlag)) {
												currentPage = 0;
											} 
											// The empty view is shown only when nothing from
											// either phase has been collected.
											if(currentPage == 0
													&& (null == list || list
															.size() == 0)
													&& dataSet.size() == 0) {// 没有数据
												lvw_routes
														.setVisibility(View.GONE);
												ll_no_content
														.setVisibility(View.VISIBLE);
												mAdapter.notifyDataSetChanged();
											}else {
												if(null != list && list.size() > 0) {
													for (RouteSearchBean bean : list) {
														bean.setA12("2");
													}
													dataSet.addAll(list);
													mAdapter.notifyDataSetChanged();
												}
												// A more flag of "0" means the last page was
												// reached: pull-up is disabled and the footer is
												// shown. A more flag of "1" re-enables both
												// directions.
												if("0".equals(moreFlag)) {
													lvw_routes
															.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
													ListView mListView = lvw_routes
															.getRefreshableView();
													// Removing before adding keeps the footer from being
													// attached twice across repeated responses.
													mListView.removeFooterView(footView);
													mListView.addFooterView(
															footView, null,
															false);
												} else if("1".equals(moreFlag)) {
													lvw_routes
															.setMode(PullToRefreshBase.Mode.BOTH);
												}
											}
										}

									}
								} catch (Exception e) {
									// Any parse failure, or a failure while updating the list, is
									// reported with the same data-exception toast.
									ToastUtil
											.doToast(
													context,
													context.getResources()
															.getString(
																	R.string.data_exception));
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						if (!isFinish) {
							lvw_routes.onRefreshComplete();
						}
						// Rolls back only a pull-up advance that is still current, so page 0 never
						// goes negative. A newer cursor set by a later request is also left
						// untouched.
						if (currPage > 0 && currentPage == currPage) {
							currentPage--;
						}
					}
				});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ENROLL_REQUEST_CODE:
			// A successful enrollment changes the results, so the whole list is reloaded from
			// phase 1, page 0, with the dialog shown.
			if(resultCode == Activity.RESULT_OK) {
				currentPage = 0;
				type = "1";
				doGetReturnRouteList(currentPage, 0, type,true);
			}
			break;

		default:
			break;
		}
	}
}
