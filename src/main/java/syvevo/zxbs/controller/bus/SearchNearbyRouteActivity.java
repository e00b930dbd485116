/*
 * Shows a list of bus routes near the location stored on the application object, filtered by the
 * station name typed in the search box, with pull-down refresh and pull-up paging.
 * doGetBusLineList posts one paged query, and its response handler may chain further queries.
 * Bookable routes (type "1") are fetched first. When a bookable page comes back short or empty,
 * the handler switches type to "2" and fetches normal routes from page 0, appending them to the
 * same dataSet. The fields currentPage, type and requestGeneration are shared between the
 * listeners and the handler, and they decide what the next request asks for. A small badge on the
 * top bar stays visible, through a SharedPreferences flag, until the right title is tapped once.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.SearchNearbyRouteAdapter;
import syvevo.zxbs.beans.RouteSearchBean;
import syvevo.zxbs.beans.RouteSearchBeanList;
import syvevo.zxbs.view.SyvevoEditTextView;
import syvevo.zxbs.view.BadgeView;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class SearchNearbyRouteActivity extends BaseActivity {

    private RelativeLayout rl_top_bar;
    private TextView tv_middle_title;
    private TextView tv_right_title;
    private SyvevoEditTextView tv_search;
    private PullToRefreshListView lvw_routes;//路线列表
    private TextView tv_no_content;

    private LayoutInflater inflater;
    private View footView;
    private TextView more;//脚布局

    private SearchNearbyRouteAdapter mAdapter;
    private ArrayList<RouteSearchBean> dataSet;

    /**
     * Page size sent whenever the size argument is 0, which every call passes. A bookable page
     * with fewer rows than this is treated as the last bookable page.
     */
    private int PAGESIZE = 10;
    /**
     * Zero-based page of whichever route type is being fetched. It is reset to 0 whenever type
     * switches, so after the switch a pull-up pages through normal routes.
     */
    private int currentPage = 0;
    /**
     * Bumped only when the search text changes. Each request captures the current value, and a
     * response whose captured value no longer matches is dropped.
     */
    private int requestGeneration = 0;
    private String type;//1 表示可预约路线，2 表示普通路线

    /**
     * Request code for EnrollRouteDetailActivity; a RESULT_OK coming back under this code reloads
     * the list.
     */
    protected static final int ENROLL_REQUEST_CODE = 1;

    /**
     * Null whenever the badge is hidden. Both hiding paths null it, so the next show builds a
     * fresh badge on the top bar.
     */
    private BadgeView enrollBadge;

    private SharedPreferences preferences;
    /**
     * The stored value stays FIRST_SEARCH until the right title is tapped, which writes
     * NOT_FIRST_SEARCH.
     */
    private static final String SHARPREFER_KEY = "isFirstSearchRoute";
    private static final String FIRST_SEARCH = "first search";
    private static final String NOT_FIRST_SEARCH = "not first search";

    /**
     * Copied once in onCreate. Every request sends its latitude and longitude, so it must be set
     * before the first request.
     */
    private LatLng mLatLng;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_nearby_route);

        mLatLng = application.mLatLng;
        // The order matters. initViews must run before initData, because refreshRightTitle
        // attaches the badge to rl_top_bar. initAdapter must run before initEvents, which
        // registers the purchase callback on mAdapter.
        initViews();
        initData();
        initAdapter();
        initEvents();
        // The initial load passes isRefresh false, so the handler receives true as its second
        // argument; later loads pass false. The station name is empty, so nearby routes are listed
        // without a filter.
        doGetBusLineList(currentPage, 0, "" ,type,false);
    }


    private void initData() {
        preferences = getSharedPreferences("check", MODE_PRIVATE);
        if (preferences != null) {
            refreshRightTitle();
        }
        // Set after the badge check but before onCreate's first request, so the first load asks
        // for bookable routes.
        type = "1";

    }


    private void initViews() {
        initTopBar();
        tv_search = (SyvevoEditTextView) findViewById(R.id.tv_search);
        lvw_routes = (PullToRefreshListView) findViewById(R.id.lvw_routes);
        tv_no_content = (TextView) findViewById(R.id.tv_no_content);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The footer is inflated once and reused. The response handler adds or removes this same
        // view depending on the hasMore flag.
        footView = inflater.inflate(R.layout.listview_footer, null);
        more = (TextView) footView.findViewById(R.id.more);
        more.setText(getResources().getString(R.string.load_full));
        more.setTextColor(getResources().getColor(R.color.text_tip));
    }


    private void initTopBar() {

        rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
        tv_middle_title.setText(getResources().getString(R.string.nearby_route));
        tv_right_title = (TextView) findViewById(R.id.tv_right_title);
        tv_right_title.setText(getResources().getString(R.string.tab_release));
    }


    private void initAdapter() {
        dataSet = new ArrayList<>();
        mAdapter = new SearchNearbyRouteAdapter(this, dataSet);
        // The adapter is built on the same dataSet list, so the handler's clear and addAll calls
        // followed by notifyDataSetChanged update the visible rows.
        lvw_routes.setAdapter(mAdapter);
    }

    private void refreshRightTitle() {
        String status = SharPreferenceTool.getValue(preferences, SHARPREFER_KEY);
        // Any stored value other than NOT_FIRST_SEARCH counts as a first visit, including a
        // missing or empty one: the flag is written as FIRST_SEARCH and the badge is shown.
        if (status != null && !"".equals(status) && NOT_FIRST_SEARCH.equals(status)) {
            if (enrollBadge != null) {
                enrollBadge.hide();
                enrollBadge = null;
            }
        } else {
            SharPreferenceTool.putValue(preferences, SHARPREFER_KEY, FIRST_SEARCH);
            if (enrollBadge == null) {
                enrollBadge = new BadgeView(this, rl_top_bar);
                // The badge is a 7dp square placed with a 12dp margin on the top bar, with sizes
                // converted to pixels for this screen.
                enrollBadge.setHeight(DensityUtils.dip2px(this, 7));
                enrollBadge.setWidth(DensityUtils.dip2px(this, 7));
                enrollBadge.setBadgeMargin(DensityUtils.dip2px(this, 12), DensityUtils.dip2px(this, 12));
            }
            enrollBadge.show();
        }
    }

    private void initEvents() {
        //设置监听返回键
        rl_top_bar.setOnTouchListener(new ComeBackListener());

        //item项点击事件
        lvw_routes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one maps the list position to a dataSet index, treating position 0
                // as the list's header row.
                RouteSearchBean bean = dataSet.get(position - 1);
                // A12 is stamped by the response handler with "1" for bookable routes and "2" for
                // normal ones. It picks the booking screen or the enrollment detail screen; any
                // other value does nothing.
                String lineKind = bean.getA12();
                if ("1".equals(lineKind)) {
                    Intent intent = new Intent(SearchNearbyRouteActivity.this, ChooseToBookActivity2.class);
                    intent.putExtra("lineBaseId", bean.getA1());
                    intent.putExtra("slineId", bean.getA9());
                    startActivity(intent);
                } else if ("2".equals(lineKind)) {
                    Intent intent = new Intent(SearchNearbyRouteActivity.this, EnrollRouteDetailActivity.class);
                    intent.putExtra("lineId", bean.getA1());
                    // Started for a result so that a successful enrollment can trigger a reload in
                    // onActivityResult.
                    startActivityForResult(intent, ENROLL_REQUEST_CODE);
                }
            }
        });

        //下拉刷新，上来加载更多
        lvw_routes.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from bookable page 0 with the current search text.
                // requestGeneration is not bumped, so responses still in flight are accepted.
                currentPage = 0;
                type = "1";
                String queryStr = tv_search.getText().toString();
                if (queryStr != null && !"".equals(queryStr)) {
                    doGetBusLineList(currentPage, 0, queryStr, type, true);
                } else {
                    doGetBusLineList(currentPage, 0, "", type, true);
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page of whatever type is current. For example, after
                // bookable page 0 returned 4 rows and normal page 0 followed, type is "2", so this
                // requests normal page 1.
                currentPage++;
                String queryStr = tv_search.getText().toString();
                if (queryStr != null && !"".equals(queryStr)) {
                    doGetBusLineList(currentPage, 0, queryStr, type, true);
                } else {
                    doGetBusLineList(currentPage, 0, "", type, true);
                }
            }
        });

        tv_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String queryStr = tv_search.getText().toString();
                currentPage = 0;
                type = "1";
                // Bumping the generation makes responses to queries for the previous text get
                // dropped, so only results for the latest text fill the list.
                requestGeneration++;
                doGetBusLineList(currentPage, 0, queryStr, type, true);
            }
        });

        //购买按钮点击事件
        mAdapter.setPurchaseButtonClick(new SearchNearbyRouteAdapter.OnPurchaseButtonClick() {
            // The purchase button routes exactly like an item tap, using the bean handed back by
            // the adapter.
            @Override
            public void onClick(RouteSearchBean bean) {
                String lineKind = bean.getA12();
                if ("1".equals(lineKind)) {
                    Intent intent = new Intent(SearchNearbyRouteActivity.this, ChooseToBookActivity2.class);
                    intent.putExtra("lineBaseId", bean.getA1());
                    intent.putExtra("slineId", bean.getA9());
                    startActivity(intent);
                } else if ("2".equals(lineKind)) {
                    Intent intent = new Intent(SearchNearbyRouteActivity.this, EnrollRouteDetailActivity.class);
                    intent.putExtra("lineId", bean.getA1());
                    startActivityForResult(intent, ENROLL_REQUEST_CODE);
                }
            }
        });

        tv_right_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchNearbyRouteActivity.this, CustomIndividualLineActivity.class);
                startActivity(intent);

                //刷新红点
                if (preferences != null) {
                    String status = SharPreferenceTool.getValue(preferences, SHARPREFER_KEY);
                    if (status != null && !"".equals(status)) {
                        if (FIRST_SEARCH.equals(status)) {
                            SharPreferenceTool.putValue(preferences, SHARPREFER_KEY, NOT_FIRST_SEARCH);
                        }
                    }
                }
                if (enrollBadge != null) {
                    enrollBadge.hide();
                    enrollBadge = null;
                }
            }
        });
    }

    /**
     * 获路线列表
     *
     * @param currPage   当前页
     * @param size
     * @param searchType 搜索类型  1：可预约路线 2：普通路线
     */
    private void doGetBusLineList(int currPage, int size, String stationName, String searchType, Boolean isRefresh) {

        // Builds the paged query from the city name, the stored location, the route type and the
        // station name. The response handler below then decides whether to clear, append or chain
        // a request for the other type.
        final AsyncHttpClient mClient = AsyHttpUtils.getAsyClient();
        // Captured at send time. Requests chained from a response therefore carry the generation
        // current when they are sent.
        final int generation = requestGeneration;
        RequestParams params = new RequestParams();

        params.put("cityName", application.current_city);
        params.put("sName", "");
        params.put("sLat", "" + mLatLng.latitude);
        params.put("sLon", "" + mLatLng.longitude);
        params.put("type", searchType);
        params.put("stationName", stationName);
        // A size of 0 means "use PAGESIZE"; any other value is sent as is.
        if (size == 0) {
            params.put("pageSize", "" + PAGESIZE);
        } else {
            params.put("pageSize", "" + size);
        }
        params.put("currentPage", String.valueOf(currPage));

        mClient.post(LibApplication.SERVER_URL + "/app_lineInfo/queryLineAndUserAppListByPage.action", params,
                new MyAsyncHttpResponseHandler(this, !isRefresh) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // The refresh indicator is stopped on failure too, so a failed pull does
                        // not leave the list spinning.
                        lvw_routes.onRefreshComplete();
                        super.onFailure(statusCode, headers, responseBody, error);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The indicator is stopped before the generation check, so a stale
                        // response still ends the pull animation but changes no data.
                        lvw_routes.onRefreshComplete();
                        super.onSuccess(statusCode, headers, responseBody);
                        if (generation != requestGeneration) {
                            return;
                        }
                        if (!StringUtils.isEmpty(pCallbackValue)) {
                            RouteSearchBeanList searchBeanList = JsonUtils.jsonToEntity(pCallbackValue, RouteSearchBeanList.class);
                            if (searchBeanList != null) {
                                List<RouteSearchBean> list = searchBeanList.getList();

                                String lineType = searchBeanList.getA1();//1 表示预约路线 2表示普通路线
                                // A type of "1" or "2" reported in the response's A1 overrides the
                                // field, and the next pull-up pages that type.
                                if ("1".equals(lineType) || "2".equals(lineType)) {
                                    type = lineType;
                                }
                                // This branch is chosen by the type this request asked for, while
                                // the normal-route branch below is chosen by the A1 in the
                                // response.
                                if ("1".equals(searchType)) {//可预约路线
                                    // This reads the field currentPage, not the page the request
                                    // was sent with, so a change made after sending decides
                                    // whether the list is cleared.
                                    if (currentPage == 0) {
                                        // The list is cleared only here. A new result set always
                                        // starts from bookable page 0, and normal-route pages are
                                        // appended after it.
                                        dataSet.clear();
                                        mAdapter.notifyDataSetChanged();
                                        // No bookable routes on the first page, so the handler
                                        // switches straight to normal routes at page 0 and
                                        // returns, leaving the list empty until that response
                                        // arrives.
                                        if (list == null || list.size() == 0) {
                                            type = "2";
                                            currentPage = 0;
                                            String queryStr = tv_search.getText().toString();
                                            if (queryStr != null && !"".equals(queryStr)) {
                                                doGetBusLineList(currentPage, 0, queryStr, type, true);
                                            } else {
                                                doGetBusLineList(currentPage, 0, "", type, true);
                                            }
                                            return;
                                        } else {
                                            lvw_routes.setVisibility(View.VISIBLE);
                                            tv_no_content.setVisibility(View.GONE);
                                            //显示上拉和下拉
                                            lvw_routes.setMode(PullToRefreshBase.Mode.BOTH);
                                            ListView refreshableView = lvw_routes.getRefreshableView();
                                            refreshableView.removeFooterView(footView);
                                        }
                                    }

                                    if (list != null && list.size() > 0) {
                                        for (RouteSearchBean bean : list) {
                                            // Each row is stamped "1" so that taps and purchase
                                            // clicks open the booking screen.
                                            bean.setA12("1");
                                        }
                                        dataSet.addAll(list);
                                        mAdapter.notifyDataSetChanged();

                                        //判断是否还需要请求普通路线
                                        if (list.size() < PAGESIZE) {//需要刷新普通线路
                                            type = "2";
                                            currentPage = 0;

                                            String queryStr = tv_search.getText().toString();
                                            if (queryStr != null && !"".equals(queryStr)) {
                                                doGetBusLineList(currentPage, 0, queryStr, type, true);
                                            } else {
                                                doGetBusLineList(currentPage, 0, "", type, true);
                                            }
                                        }
                                        lvw_routes.setVisibility(View.VISIBLE);
                                        tv_no_content.setVisibility(View.GONE);
                                    } else {
                                        // A later bookable page came back empty, so the handler
                                        // switches to normal routes from page 0 without clearing
                                        // the bookable rows already shown.
                                        type = "2";
                                        currentPage = 0;

                                        String queryStr = tv_search.getText().toString();
                                        if (queryStr != null && !"".equals(queryStr)) {
                                            doGetBusLineList(currentPage, 0, queryStr, type, true);
                                        } else {
                                            doGetBusLineList(currentPage, 0, "", type, true);
                                        }
                                    }

                                } else if ("2".equals(lineType)) {//普通路线
                                    // According to the response fields, A3 says whether more
                                    // normal routes exist and A2 equal to "0" asks for the page
                                    // counter to be reset.
                                    String hasMore = searchBeanList.getA3();//0表示没有更多 1，表示有更多
                                    String resetPage = searchBeanList.getA2();//0表示重置page
                                    type = "2";
                                    if ("0".equals(resetPage)) {
                                        currentPage = 0;
                                    }

                                    // The empty view appears only when nothing at all was found.
                                    // If bookable rows are already in dataSet, an empty
                                    // normal-route page leaves the list visible.
                                    if (currentPage == 0 && (list == null || list.size() == 0) && dataSet.size() == 0) {
                                        lvw_routes.setVisibility(View.GONE);
                                        tv_no_content.setVisibility(View.VISIBLE);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        if (list != null && list.size() > 0) {
                                            for (RouteSearchBean bean : list) {
                                                // Each row is stamped "2" so that taps open the
                                                // enrollment detail screen for result.
                                                bean.setA12("2");
                                            }
                                            dataSet.addAll(list);
                                            mAdapter.notifyDataSetChanged();
                                            lvw_routes.setVisibility(View.VISIBLE);
                                            tv_no_content.setVisibility(View.GONE);
                                        }
                                        // With no more normal routes, pull-up is turned off and
                                        // the "loaded all" footer is shown. "1" removes the footer
                                        // again and restores BOTH modes.
                                        if ("0".equals(hasMore)) {
                                            //去掉上拉加载
                                            lvw_routes.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                            // Removing before adding keeps a single copy of the
                                            // footer when several "0" responses arrive. Adding it
                                            // as not selectable keeps it from behaving like a
                                            // route row.
                                            ListView refreshableView = lvw_routes.getRefreshableView();
                                            refreshableView.removeFooterView(footView);
                                            refreshableView.addFooterView(footView, null, false);
                                        } else if ("1".equals(hasMore)) {
                                            lvw_routes.setMode(PullToRefreshBase.Mode.BOTH);
                                            lvw_routes.getRefreshableView().removeFooterView(footView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful enrollment reloads from bookable page 0 with an empty station name,
        // whatever the search box holds, and without bumping requestGeneration.
        switch (requestCode) {
            case ENROLL_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (dataSet != null) {
                        currentPage = 0;
                        type = "1";
                        doGetBusLineList(currentPage, 0, "", type, true);
                    }
                }
                break;
        }
    }


}
