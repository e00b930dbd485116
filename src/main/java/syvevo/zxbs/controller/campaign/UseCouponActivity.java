/*
 * Lets the user pick a coupon for an order from a list loaded page by page, PAGESIZE rows at a
 * time, with page numbers counted from 0. The caller's comeFrom extra decides the coupon type sent
 * to the server, and orderPrice is handed to the adapter. Picking a row finishes with RESULT_OK
 * and the chosen CouponBean under "my_coupon"; the no-coupon button finishes with result code 8.
 * Two footers tell whether more rows can be pulled up or the list is complete, and handleFootView
 * swaps one for the other.
 */
package syvevo.zxbs.controller.campaign;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.CouponAdapter;
import syvevo.zxbs.beans.CouponBean;
import syvevo.zxbs.controller.parseData.GetMyGifInfoJson;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 使用优惠券 comeFrom 为 QuotationDetailActivity 时 type 传2，表示包车；
 * 为 ChooseToBookActivity1/2 时 type 传1，表示预定
 */

public class UseCouponActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Must match the "pageSize" value sent in doGetCouponsList, because a reply shorter than this
     * is read as the last page.
     */
    private final int PAGESIZE = 5;
    // 页码
    private int currentPage;
    // 头部
    private RelativeLayout rl_top_bar;

    private TextView tv_middle_title;
    private CouponAdapter adapter;
    private ArrayList<CouponBean> couponBeans;

    private LinearLayout no_content;
    private PullToRefreshListView pv_list_view;
    private TextView tv_no_use_coupon;
    private String orderPrice;
    private LayoutInflater inflater;
    /**
     * footView says everything is loaded and footView1 invites a pull-up for more; the code
     * attaches one of them at a time.
     */
    private View footView, footView1;
    private TextView more;

    private String comeFrom;// 来源页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usecoupon);
        orderPrice = getIntent().getStringExtra("orderPrice");
        comeFrom = getIntent().getStringExtra("comeFrom");
        initView();
        initData();
        initEvent();
        currentPage = 0;
        // Passing false for isPullRefresh shows the progress dialog for this first load only.
        doGetCouponsList(currentPage, false);
    }

    private void initView() {
        initTopBar();
        // 没有内容
        no_content = (LinearLayout) findViewById(R.id.ll_no_content);
        // 优惠券列表
        pv_list_view = (PullToRefreshListView) findViewById(R.id.pv_list_view);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        footView = inflater.inflate(R.layout.listview_footer, null);
        more = (TextView) footView.findViewById(R.id.more);
        more.setText(getResources().getString(R.string.load_full));
        more.setTextColor(getResources().getColor(R.color.text_tip));
        footView1 = inflater.inflate(R.layout.listview_footer, null);
        TextView more1 = (TextView) footView1.findViewById(R.id.more);
        more1.setText(getResources().getString(R.string.down_to_more));
        more1.setTextColor(getResources().getColor(R.color.text_tip));
        // 不使用优惠券
        tv_no_use_coupon = (TextView) findViewById(R.id.tv_no_use_coupon);

    }

    private void initData() {
        couponBeans = new ArrayList<CouponBean>();
        adapter = new CouponAdapter(this, couponBeans, 0);
        adapter.setOrderPrice(orderPrice);
        pv_list_view.setAdapter(adapter);
    }

    private void initTopBar() {
        rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        // 标题
        tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
        tv_middle_title.setText(getResources().getString(R.string.my_coupon));
    }

    private void initEvent() {
        rl_top_bar.setOnTouchListener(new ComeBackListener());
        pv_list_view.setOnRefreshListener(this);
        pv_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of couponBeans indexes, so position 1 picks the
                // first coupon.
                CouponBean bean = couponBeans.get(position - 1);
                Intent intent = new Intent();
                intent.putExtra("my_coupon", bean);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        tv_no_use_coupon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Result code 8 tells the caller that no coupon was chosen, which is distinct from
                // RESULT_OK with a coupon.
                setResult(8);
                finish();
            }
        });
    }

    /**
     * 从服务器请求优惠券列表
     */
    private void doGetCouponsList(final int currentPage, boolean isPullRefresh) {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        // 每页的尺寸
        params.put("pageSize", "5");
        // type is 2 for QuotationDetailActivity, 1 for the booking screens, and not sent for any
        // other caller.
        if ("QuotationDetailActivity".equals(comeFrom)) {
            // 包车
            params.put("type", "2");
        } else if ("ChooseToBookActivity2".equals(comeFrom) || "ChooseToBookActivity1".equals(comeFrom)) {
            // 预定
            params.put("type", "1");
        }
        // A page number, not a row offset; pull-up raises it by one.
        params.put("currentPage", String.valueOf(currentPage));

        // 请求服务器获取优惠券列表
        client.post(LibApplication.SERVER_URL + "/app_book/getMyGif.action", params, new MyAsyncHttpResponseHandler(this, !isPullRefresh) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                pv_list_view.onRefreshComplete();
                super.onSuccess(statusCode, headers, responseBody);
                if (!StringUtils.isEmpty(pCallbackValue)) {
                    GetMyGifInfoJson getMyGifInfoJson = new GetMyGifInfoJson(pCallbackValue);
                    List<CouponBean> items = getMyGifInfoJson.parseMyGifInfoJson();
                    // Page 0 is a fresh load, so old rows are cleared. An empty first page swaps
                    // in the no-content view and stops there.
                    if (currentPage == 0) {
                        couponBeans.clear();
                        if (items == null || items.size() == 0) {
                            // 界面要显示没有优惠券
                            pv_list_view.setVisibility(View.GONE);
                            no_content.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            return;
                        } else {
                            pv_list_view.setVisibility(View.VISIBLE);
                            no_content.setVisibility(View.GONE);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            pv_list_view.setMode(PullToRefreshBase.Mode.BOTH);
                            ListView actualListView = pv_list_view.getRefreshableView();
                            // Both footers are removed so that the branch below can attach the one
                            // that fits this reply.
                            actualListView.removeFooterView(footView);
                            // 去除去底部加载更多
                            actualListView.removeFooterView(footView1);
                        }
                    }
                    if (items != null && items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            couponBeans.add(items.get(i));
                        }
                        adapter.notifyDataSetChanged();
                        // A short page ends the list, so pull-up is turned off and footView1 is
                        // swapped for footView; a full page shows footView1 so the user can pull
                        // for more. For example, if 3 rows arrive, that is fewer than 5 and no
                        // further page is asked for.
                        if (items.size() < PAGESIZE) {
                            pv_list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            handleFootView(footView1, footView);
                        } else {
                            handleFootView(footView, footView1);
                        }
                        pv_list_view.setVisibility(View.VISIBLE);
                        no_content.setVisibility(View.GONE);
                    } else {
                        // An empty later page ends the list the same way a short one does.
                        handleFootView(footView1, footView);
                        pv_list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                pv_list_view.onRefreshComplete();
                // Rolls the page counter back so that the next pull-up asks for the failed page
                // again. The check against the field skips the rollback if a pull-down has since
                // reset the counter or another pull-up has moved it on. For example, a pull-up to
                // page 2 fails, the counter returns to 1, and the next pull-up requests page 2
                // again.
                if (currentPage > 0 && UseCouponActivity.this.currentPage == currentPage) {
                    UseCouponActivity.this.currentPage = currentPage - 1;
                }
            }
        });
    }

    /**
     * Removes view, then attaches view1 only if exactly one footer view remains, so repeated calls
     * don't stack copies of view1.
     */
    private void handleFootView(View view, View view1) {
        ListView actualListView = pv_list_view.getRefreshableView();
        actualListView.removeFooterView(view);
        // 只剩一个底部视图时再添加新的底部视图
        int count = actualListView.getFooterViewsCount();
        if (count == 1) {
            actualListView.addFooterView(view1, null, false);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        currentPage = 0;
        doGetCouponsList(currentPage, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page advances before the request is made, and onFailure undoes the step if the
        // request fails.
        currentPage++;
        doGetCouponsList(currentPage, true);
    }

}
