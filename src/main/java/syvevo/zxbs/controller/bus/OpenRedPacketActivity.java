/*
 * Shows the coupons passed in the "couponList" extra as an overlapping stack, with their count.
 * Tapping any coupon or the coupon button opens `CouponActivity` and finishes this screen, and the
 * close button just finishes it. `onCreate` must run `initViews`, then `initAdapter`, then
 * `showCoupons`, because `showCoupons` fills the adapter's backing list and adjusts the list view
 * found earlier.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.util.DensityUtils;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.CouponAdapter;
import syvevo.zxbs.beans.CouponBean2;
import syvevo.zxbs.controller.campaign.CouponActivity;
import syvevo.zxbs.utils.ViewUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OpenRedPacketActivity extends BaseActivity {
    ScrollView contentScroll;
    private TextView couponCountText;
    private ListView couponList;
    private CouponAdapter couponAdapter;
    private TextView closeButton;
    private TextView couponButton;
    private List<CouponBean2> coupons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_red_packet);
        initViews();
        initAdapter();
        showCoupons();
        bindListeners();
    }

    private void initViews() {
        couponList = (ListView) findViewById(R.id.lvw_coupon);
        couponCountText = (TextView) findViewById(R.id.tv_coupon_count);
        contentScroll = (ScrollView) findViewById(R.id.sv_content);
        closeButton = (TextView) findViewById(R.id.tv_close);
        couponButton = (TextView) findViewById(R.id.tv_coupon);
    }

    private void showCoupons() {
        // This is an unchecked cast of the serializable extra. A null or empty list returns before
        // the scroll view is made visible or the adapter is touched.
        List<CouponBean2> list = (List<CouponBean2>) getIntent().getSerializableExtra("couponList");
        String curdate = getIntent().getStringExtra("curdate");
        if (list == null || list.size() <= 0) {
            return;
        }
        contentScroll.setVisibility(View.VISIBLE);
        couponCountText.setText(list.size() + "");
        couponAdapter.setCurDate(curdate);
        // The adapter holds `coupons` by reference, so adding to the list and notifying refreshes
        // the rows.
        coupons.addAll(list);
        couponAdapter.notifyDataSetChanged();
        ViewUtils.fitListViewHeight(couponList);
        //重叠设置
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) couponList.getLayoutParams();
        // Overlap step in dp for each coupon: 0 for a single coupon, 12 for two to five, and 15
        // for six or more.
        int persent = 0;
        if (list.size() > 1 && list.size() < 6) {
            persent = 12;
        } else if (list.size() >= 6) {
            persent = 15;
        }
        int margin = -DensityUtils.dp2px(context, persent);
        // The negative top margin grows with the count: three coupons give -3 × dp2px(12), which
        // pulls the list upward. A single coupon gets a margin of 0.
        params.topMargin = margin * list.size();
        couponList.setLayoutParams(params);
        // Posted to the list's message queue, so the scroll reset runs after this method has
        // returned and the new layout parameters are in place.
        couponList.post(new CouponListPostRunnable(this));
    }

    private void initAdapter() {
        coupons = new ArrayList<>();
        couponAdapter = new CouponAdapter(this, coupons, 1);
        couponList.setAdapter(couponAdapter);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new CouponCloseListener(this));
        couponList.setOnItemClickListener(new CouponItemClickListener(this));
        couponButton.setOnClickListener(new CouponButtonListener(this));
    }

    // 列表排好后回到顶部
    static class CouponListPostRunnable implements Runnable {
        private final OpenRedPacketActivity host;

        CouponListPostRunnable(OpenRedPacketActivity host) {
            this.host = host;
        }

        @Override
        public void run() {
            host.contentScroll.scrollTo(0, 0);
        }
    }

    static class CouponCloseListener implements View.OnClickListener {
        private final OpenRedPacketActivity host;

        CouponCloseListener(OpenRedPacketActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            host.finish();
        }
    }

    // 点某张券：到我的优惠券
    static class CouponItemClickListener implements AdapterView.OnItemClickListener {
        private final OpenRedPacketActivity host;

        CouponItemClickListener(OpenRedPacketActivity host) {
            this.host = host;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Every row leads to the same screen regardless of position, and this activity
            // finishes.
            host.startActivity(new Intent(host, CouponActivity.class));
            host.finish();
        }
    }

    // 查看优惠券
    static class CouponButtonListener implements View.OnClickListener {
        private final OpenRedPacketActivity host;

        CouponButtonListener(OpenRedPacketActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            host.startActivity(new Intent(host, CouponActivity.class));
            host.finish();
        }
    }
}
