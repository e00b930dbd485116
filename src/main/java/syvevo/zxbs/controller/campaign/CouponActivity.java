/*
 * Shows the user's coupons as one paged list that runs through three server categories in turn:
 * usable, then not yet started, then expired. Each page holds PAGESIZE rows. When one category
 * returns short, its success handler chains straight into the next category's request for only the
 * missing count, so a single page can mix categories. requestType records which category a pull-up
 * continues, and currentPage1 to currentPage3 keep a start offset for each category. All three
 * handlers append to the shared couponBeans list behind the adapter. A state of "0" in a reply
 * opens LoginActivity, and a successful login restarts loading from offset zero.
 */
package syvevo.zxbs.controller.campaign;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.CouponAdapter;
import syvevo.zxbs.beans.CouponBean;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.parseData.GetCouponListJson;
import syvevo.zxbs.view.SyvevoEditTextView;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CouponActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    // 三种状态分别对应的请求起始位置
    private int currentPage1;
    private int currentPage2;
    private int currentPage3;

    // 每页数量
    private final int PAGESIZE = 10;
    // 标题ID
    private TextView tv_middle_title;
    // 优惠码输入框
    private SyvevoEditTextView tv_code;
    private TextView tv_confirm;
    // 优惠券ListView
    private PullToRefreshListView lvw_routes;
    private CouponAdapter adapter;

    private TextView tv_no_content;
    private View footView;
    private LayoutInflater inflater;
    private TextView more;
    private RelativeLayout rl_top_bar;
    /*
     * 0表示请求可用的，1表示请求未开始的，2表示请求已过期的
     */
    private int requestType;
    protected String type;
    /*
     * 上一类请求已获取的条数，用于计算下一类需要补足的条数
     */
    private int addSize;
    /**
     * List shown by the adapter; each request handler declares a local list with the same name, so
     * the handlers reach this one through CouponActivity.this.
     */
    private List<CouponBean> couponBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_activity_layout);
        initView();
        initAdapter();
        initEvent();

        type = "0";
        // All offsets, the carried-over count and the category start at zero; the progress dialog
        // is shown only for this first load and for the reload after login.
        currentPage1 = currentPage2 = currentPage3 = 0;
        addSize = 0;
        requestType = 0;
        doGetUsableCoupon(currentPage1, PAGESIZE, true);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        initTopBar();
        lvw_routes = (PullToRefreshListView) findViewById(R.id.lvw_routes);
        tv_no_content = (TextView) findViewById(R.id.tv_no_content);
        tv_code = (SyvevoEditTextView) findViewById(R.id.tv_code);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        // 初始化ListView的底部
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Footer telling the user everything is loaded; it is attached once the expired category
        // runs out and detached when the first usable page is loaded again.
        footView = inflater.inflate(R.layout.listview_footer, null);
        more = (TextView) footView.findViewById(R.id.more);
        more.setText(getResources().getString(R.string.load_full));
        more.setTextColor(getResources().getColor(R.color.text_tip));
        // Pulling stays off until the first usable reply arrives and sets the mode.
        lvw_routes.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * 初始化头部视图
     */
    private void initTopBar() {
        rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        // 标题
        tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
        tv_middle_title.setText(getResources().getString(R.string._coupon));
    }

    private void initAdapter() {
        couponBeans = new ArrayList<CouponBean>();
        adapter = new CouponAdapter(this, couponBeans, 0);
        lvw_routes.setAdapter(adapter);
    }

    private void initEvent() {
        rl_top_bar.setOnTouchListener(new ComeBackListener());
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        lvw_routes.setOnRefreshListener(this);

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down restarts at the first usable page; the offset of 0 makes the usable handler
        // clear the list before appending. requestType is not reset here because the usable
        // handler sets it again from the reply.
        currentPage1 = currentPage2 = currentPage3 = 0;
        addSize = 0;
        doGetUsableCoupon(currentPage1, PAGESIZE, false);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Continues in whichever category the last reply left open, advancing that category's
        // start offset by a full page.
        if (requestType == 0) {
            // 可用的
            currentPage1 += PAGESIZE;
            doGetUsableCoupon(currentPage1, PAGESIZE, false);
        } else if (requestType == 1) {
            // 未开始
            currentPage2 += PAGESIZE;
            // comeFrom is null here, so the handler measures the reply against a full PAGESIZE
            // rather than a remainder.
            doGetUnStartCoupon(currentPage2, PAGESIZE, false, null);
        } else if (requestType == 2) {
            // 已过期
            currentPage3 += PAGESIZE;
            doGetExpiredCoupon(currentPage3, PAGESIZE, false, null);
        }
    }

    /**
     * 获取可用优惠券列表
     *
     * @param currentPage 请求起始位置
     * @param size 请求条数
     * @param showProgress 是否显示加载框
     */
    private void doGetUsableCoupon(final int currentPage, final int size, Boolean showProgress) {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("currentIndex", currentPage);
        params.put("theCount", size);
        client.post(LibApplication.SERVER_URL + "/app_coupon/getUsableCoupon.action", params, new MyAsyncHttpResponseHandler(this, showProgress) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                lvw_routes.onRefreshComplete();
                super.onSuccess(statusCode, headers, responseBody);
                List<CouponBean> couponBeans = null;
                if (pCallbackValue != null) {
                    GetCouponListJson domeasureJson = new GetCouponListJson(pCallbackValue);
                    couponBeans = domeasureJson.getMyCouponList();
                    String state = domeasureJson.state;
                    // State "0" means the user must log in. The return stops the chain to the next
                    // category, and onActivityResult reloads everything after a successful login.
                    if ("0".equals(state)) {
                        Intent intent = new Intent(CouponActivity.this, LoginActivity.class);
                        intent.putExtra("EnrollOnlineActivity", "CouponActivity");
                        startActivityForResult(intent, 1);
                        return;
                    }
                    // A full page means more usable coupons may follow; anything shorter,
                    // including none, hands over to the not-started category.
                    if (couponBeans != null && couponBeans.size() >= PAGESIZE) {
                        requestType = 0;// 可用的就继续请求下一页
                    } else {
                        requestType = 1;// 可用不足，开始请求未开始的
                    }
                    // Offset 0 is a fresh load (first start, pull-down or after login), so old
                    // rows are dropped, both pull directions are enabled and the end-of-list
                    // footer is removed.
                    if (currentPage == 0) {
                        // 第一页
                        CouponActivity.this.couponBeans.clear();
                        lvw_routes.setMode(PullToRefreshBase.Mode.BOTH);
                        ListView actualListView = lvw_routes.getRefreshableView();
                        actualListView.removeFooterView(footView);
                    }
                    if (couponBeans != null && couponBeans.size() > 0) {
                        // 结果大于0，就告诉适配器更新
                        for (int i = 0; i < couponBeans.size(); i++) {
                            CouponActivity.this.couponBeans.add(couponBeans.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                // 需要请求未开始的数据
                if (requestType == 1) {
                    // addSize is how many rows this page already holds, so the not-started request
                    // asks only for the rest. For example, 3 usable coupons leave 7 to fetch. The
                    // request size stays between 1 and PAGESIZE.
                    addSize = couponBeans == null ? 0 : couponBeans.size();
                    doGetUnStartCoupon(currentPage2, PAGESIZE - addSize, false, "usable");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                lvw_routes.onRefreshComplete();
            }
        });
    }

    /**
     * 获取未开始优惠券列表
     *
     * @param currentPage 请求起始位置
     * @param size 请求条数
     * @param showProgress 是否显示加载框
     * @param comeFrom 发起请求的上一类
     */
    private void doGetUnStartCoupon(final int currentPage, final int size, Boolean showProgress, final String comeFrom) {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("currentIndex", currentPage);
        params.put("theCount", size);
        client.post(LibApplication.SERVER_URL + "/app_coupon/getUnStartCoupon.action", params, new MyAsyncHttpResponseHandler(this, showProgress) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                lvw_routes.onRefreshComplete();
                super.onSuccess(statusCode, headers, responseBody);
                List<CouponBean> couponBeans = null;
                if (pCallbackValue != null) {
                    GetCouponListJson domeasureJson = new GetCouponListJson(pCallbackValue);
                    couponBeans = domeasureJson.getMyCouponList();
                    String state = domeasureJson.state;
                    if ("0".equals(state)) {
                        // 需要登录
                        Intent intent = new Intent(CouponActivity.this, LoginActivity.class);
                        intent.putExtra("EnrollOnlineActivity", "CouponActivity");
                        startActivityForResult(intent, 1);
                        return;
                    }
                    int maxSize;
                    // After a usable remainder, the page counts as full once the remainder is met;
                    // after a pull-up, it must hold a whole PAGESIZE.
                    if ("usable".equals(comeFrom)) {
                        maxSize = PAGESIZE - addSize;
                    } else {
                        maxSize = PAGESIZE;
                    }
                    if (couponBeans != null && couponBeans.size() >= maxSize) {
                        // 接着请求未开始的
                        requestType = 1;
                        if ("usable".equals(comeFrom)) {
                            // Rewinds the offset so that the next pull-up, which adds PAGESIZE,
                            // starts right after the rows fetched as a remainder. With 3 usable
                            // rows, 7 were asked from offset 0 and all arrived, so the offset
                            // becomes 0 - 10 + 7 = -3 and the next pull-up asks from 7.
                            currentPage2 = currentPage2 - PAGESIZE + maxSize;
                        }
                    } else {
                        // 未开始不足，开始请求已过期的
                        requestType = 2;
                    }
                    if (couponBeans != null && couponBeans.size() > 0) {
                        // 结果大于0，就告诉适配器更新
                        for (int i = 0; i < couponBeans.size(); i++) {
                            CouponActivity.this.couponBeans.add(couponBeans.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                if (requestType == 2) {
                    // Same fill rule as for not-started: expired is asked for PAGESIZE minus what
                    // this page already holds.
                    addSize = ("usable".equals(comeFrom) ? addSize : 0) + (couponBeans == null ? 0 : couponBeans.size());
                    // Example: 3 usable plus 2 not-started rows give addSize 5, so 5 expired
                    // coupons are asked from currentPage3. After a pull-up in the not-started
                    // category, only that reply's count is subtracted.
                    doGetExpiredCoupon(currentPage3, PAGESIZE - addSize, false, "unStart");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                lvw_routes.onRefreshComplete();
            }
        });
    }

    /**
     * 获取已过期优惠券列表
     *
     * @param currentPage 请求起始位置
     * @param size 请求条数
     * @param showProgress 是否显示加载框
     * @param comeFrom 发起请求的上一类
     */
    private void doGetExpiredCoupon(final int currentPage, final int size, Boolean showProgress, final String comeFrom) {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("currentIndex", currentPage);
        params.put("theCount", size);
        client.post(LibApplication.SERVER_URL + "/app_coupon/getExpiredCoupon.action", params, new MyAsyncHttpResponseHandler(this, showProgress) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                lvw_routes.onRefreshComplete();
                super.onSuccess(statusCode, headers, responseBody);
                lvw_routes.onRefreshComplete();
                if (pCallbackValue != null) {
                    List<CouponBean> couponBeans = null;
                    GetCouponListJson domeasureJson = new GetCouponListJson(pCallbackValue);
                    couponBeans = domeasureJson.getMyCouponList();
                    String state = domeasureJson.state;
                    if ("0".equals(state)) {
                        // 需要登录
                        Intent intent = new Intent(CouponActivity.this, LoginActivity.class);
                        intent.putExtra("EnrollOnlineActivity", "CouponActivity");
                        startActivityForResult(intent, 1);
                    } else {
                        int maxSize;
                        // When reached through the not-started chain, the reply is measured
                        // against the remainder; after a pull-up, against a full page.
                        if ("unStart".equals(comeFrom)) {
                            maxSize = PAGESIZE - addSize;
                        } else {
                            maxSize = PAGESIZE;
                        }
                        if (couponBeans != null && couponBeans.size() >= maxSize) {
                            // 接着请求已过期的
                            requestType = 2;
                            if ("unStart".equals(comeFrom)) {
                                // Same rewind as for not-started: if 5 rows are asked from offset
                                // 0 and all arrive, the offset becomes -5, so the next pull-up
                                // starts at 5.
                                currentPage3 = currentPage3 - PAGESIZE + maxSize;
                            }
                        } else {
                            // The last category is exhausted. If neither the shown list nor this
                            // reply has rows, the empty view replaces the list. Otherwise pull-up
                            // is turned off and the end-of-list footer attached; a footer count
                            // above one is taken to mean footView is already there.
                            if (!(CouponActivity.this.couponBeans != null && CouponActivity.this.couponBeans.size() > 0) && !(couponBeans != null && couponBeans.size() > 0)) {
                                lvw_routes.setVisibility(View.GONE);
                                tv_no_content.setVisibility(View.VISIBLE);
                            } else {
                                lvw_routes.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                ListView actualListView = lvw_routes.getRefreshableView();
                                int countFill = actualListView.getFooterViewsCount();
                                if (countFill <= 1) {
                                    actualListView.addFooterView(footView, null, false);
                                }

                            }

                        }
                        // Rows are appended even when the category is exhausted, and any rows make
                        // the list visible again in case an earlier load had hidden it.
                        if (couponBeans != null && couponBeans.size() > 0) {
                            // 结果大于0，就告诉适配器更新
                            for (int i = 0; i < couponBeans.size(); i++) {
                                CouponActivity.this.couponBeans.add(couponBeans.get(i));
                            }
                            adapter.notifyDataSetChanged();
                            lvw_routes.setVisibility(View.VISIBLE);
                            tv_no_content.setVisibility(View.GONE);
                        } else {
                            // 添加“没有更多数据了”
                            ListView actualListView = lvw_routes.getRefreshableView();
                            int countFill = actualListView.getFooterViewsCount();
                            if (countFill <= 1) {
                                actualListView.addFooterView(footView, null, false);
                            }
                            lvw_routes.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                lvw_routes.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the login screen opened by any of the three handlers. A successful
        // login resets every offset and the category, then reloads with the progress dialog.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                currentPage1 = currentPage2 = currentPage3 = 0;
                addSize = 0;
                requestType = 0;
                doGetUsableCoupon(currentPage1, PAGESIZE, true);
            }
        }
    }

}
