package syvevo.zxbs.controller.campaign;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.CouponAdapter;
import syvevo.zxbs.beans.CouponBean2;
import syvevo.lib.util.HttpClientFactory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists used and expired coupons, ten per page, with pages counted from 0.
 */
public class InvalidCouponActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    private static final int REQUEST_REFRESH = 1;

    PullToRefreshListView couponList;
    List<CouponBean2> coupons;
    CouponAdapter couponAdapter;
    RelativeLayout emptyDataLayout;
    View moreFooter;
    private final int pageSize = 10;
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
        // Both pull gestures start off, so the refresh callbacks below fire only after the mode is
        // changed.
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
        // The adapter is built over this same list instance.
        couponAdapter = new CouponAdapter(InvalidCouponActivity.this, coupons, 2);
        couponList.setAdapter(couponAdapter);
    }

    private void bindListeners() {
        topBar.setOnTouchListener(new BaseActivity.TouchBlockListener());
        couponList.setOnRefreshListener(this);
    }

    private void loadCoupons(final boolean isShowLoading) {
        AsyncHttpClient client = HttpClientFactory.getClient();
        RequestParams params = new RequestParams();
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        // Several states are sent as one comma-separated value.
        params.put("useState", "used,expired");
        client.post(IApplication.serverUrl + "/api/v1/coupon/coupons.action", params,
                new InvalidCouponResponseHandler(this, context, isShowLoading));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down reloads from the first page.
        currentPage = 0;
        loadCoupons(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page number is advanced before the request, so the request asks for the next page.
        ++currentPage;
        loadCoupons(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_REFRESH:
                if (resultCode == RESULT_OK) {
                    // A successful result reloads from the first page and shows the loading
                    // indicator.
                    currentPage = 0;
                    loadCoupons(true);
                }
                break;

            default:
                break;
        }
    }

}
