/*
 * Lists the user's used and expired coupons ten at a time, with pull-to-refresh. The activity is
 * its own refresh listener: pull-down sets currentPage to 0 and pull-up advances it, then
 * loadCoupons posts the request. InvalidCouponResponseHandler then replaces or extends the coupon
 * list, sets the pull mode and footer from the page size, and switches between the list and the
 * empty tip. Pulling stays disabled until the first reply sets a mode.
 */
package syvevo.zxbs.controller.campaign;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.CouponAdapter;
import syvevo.zxbs.beans.CouponBean2;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.util.TimeTool;
import syvevo.lib.view.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class InvalidCouponActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    /**
     * For this request code, onActivityResult reloads page 0 on RESULT_OK.
     */
    private static final int REQUEST_REFRESH = 1;

    PullToRefreshListView couponList;
    List<CouponBean2> coupons;
    CouponAdapter couponAdapter;
    RelativeLayout emptyDataLayout;
    View moreFooter;
    /**
     * A reply with fewer than this many coupons is taken as the last page.
     */
    private final int pageSize = 10;
    /**
     * Shared with the handler, which reads it to choose between replace and append, and steps it
     * back when a later page fails.
     */
    int currentPage = 0;
    private RelativeLayout topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invalid_coupon);
        initViews();
        initData();
        bindListeners();
        loadCoupons(true);
    }

    private void initViews() {
        initTopBar();
        moreFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
        TextView textView = (TextView) moreFooter.findViewById(R.id.more);
        textView.setText(getResources().getString(R.string.load_full));
        textView.setTextColor(ContextCompat.getColor(this, R.color.text_tip));
        couponList = (PullToRefreshListView) findViewById(R.id.lvw_coupons);
        // Pulling stays off until the first reply sets PULL_FROM_START or BOTH.
        couponList.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyDataLayout = (RelativeLayout) findViewById(R.id.rl_empty_data);
        ((TextView) findViewById(R.id.tv_empty_tip)).setText(R.string.no_coupon);
        ((ImageView) findViewById(R.id.iv_empty_tip)).setImageResource(R.drawable.coupon_empty);
    }

    private void initTopBar() {
        topBar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        TextView titleText = (TextView) findViewById(R.id.tv_middle_title);
        titleText.setText(getResources().getString(R.string.InvalidCouponActivity_title));
    }

    private void initData() {
        coupons = new ArrayList<CouponBean2>();
        couponAdapter = new CouponAdapter(InvalidCouponActivity.this, coupons, 2);
        couponList.setAdapter(couponAdapter);
    }

    private void bindListeners() {
        topBar.setOnTouchListener(new BaseActivity.ComeBackListener());
        couponList.setOnRefreshListener(this);
    }

    private void loadCoupons(final boolean isShowLoading) {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        // Both states go in one comma-separated value, so one list shows every coupon that can no
        // longer be used.
        params.put("useState", "used,expired");
        client.post(IApplication.SERVER_URL + "/api/v1/coupon/coupons.action", params,
                new InvalidCouponResponseHandler(this, this, isShowLoading));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        currentPage = 0;
        loadCoupons(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Advanced before the request; the handler steps it back on failure, so the next pull asks
        // for the same page again.
        ++currentPage;
        loadCoupons(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_REFRESH:
                if (resultCode == RESULT_OK) {
                    currentPage = 0;
                    loadCoupons(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 已使用和已过期的券：第 0 页替换列表，不足一页时显示“已全部加载”并只允许下拉
     */
    static class InvalidCouponResponseHandler extends MyAsyncHttpResponseHandler {
        private final InvalidCouponActivity host;

        InvalidCouponResponseHandler(InvalidCouponActivity host, Context context, boolean showLoading) {
            super(context, showLoading);
            this.host = host;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Ends the pull indicator first, so it stops even on the null-reply return below.
            host.couponList.onRefreshComplete();
            super.onSuccess(statusCode, headers, responseBody);
            if (pCallbackValue == null) {
                // A null reply counts as a failed page; for example, a pull-up from 1 to 2 with no
                // reply goes back to 1.
                if (host.currentPage > 0) {
                    host.currentPage--;
                }
                return;
            }
            try {
                JSONObject object = new JSONObject(pCallbackValue);
                // A missing list falls back to "[]", which parses to an empty list instead of
                // failing.
                List<CouponBean2> list = JsonUtils.jsonToArray(object.optString("list", "[]"),
                        new TypeToken<List<CouponBean2>>() {}.getType());
                // Page 0 (first load, pull-down or reload after a result) replaces the list; later
                // pages append to it.
                if (host.currentPage == 0) {
                    host.coupons.clear();
                }
                if (list != null) {
                    host.coupons.addAll(list);
                }
                // 按今天的日期计算剩余天数（未设置时适配器无法计算）
                host.couponAdapter.setCurDate(TimeTool.getDate());
                host.couponAdapter.notifyDataSetChanged();
                ListView listView = host.couponList.getRefreshableView();
                // Removed first, so the footer is never attached twice across pages.
                listView.removeFooterView(host.moreFooter);
                // With pageSize 10, a page of 4 stops pull-up and shows the load_full footer; a
                // full page of 10 keeps pull-up on for the next page.
                if (list == null || list.size() < host.pageSize) {
                    host.couponList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    // No footer goes under an empty list, where the empty tip is shown instead.
                    if (!host.coupons.isEmpty()) {
                        listView.addFooterView(host.moreFooter, null, false);
                    }
                } else {
                    host.couponList.setMode(PullToRefreshBase.Mode.BOTH);
                }
                boolean empty = host.coupons.isEmpty();
                host.emptyDataLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
                host.couponList.setVisibility(empty ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
                // A reply that fails to parse leaves the list as it was and only shows the
                // data_exception toast.
                ToastUtil.doToast(host, host.getResources().getString(R.string.data_exception));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            host.couponList.onRefreshComplete();
            // Only later pages step back; page 0 stays at 0.
            if (host.currentPage > 0) {
                host.currentPage--;
            }
        }
    }
}
