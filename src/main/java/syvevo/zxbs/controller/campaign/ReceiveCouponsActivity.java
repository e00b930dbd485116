/*
 * Lists the coupons the user can receive, five per page, and claims one when it is tapped.
 * onCreate builds the views, share dialog and adapter, keeps pull refresh disabled, and requests
 * page 0. CouponGroupResponseHandler clears or appends into the shared coupons list, commits
 * currentPage only on success, and picks the refresh mode and footer from the page size. A coupon
 * flagged "Y" opens CommandCouponActivity for a result, and its RESULT_OK finishes this screen
 * with RESULT_OK too. Other coupons are claimed in place by receiveCoupon, whose handler marks the
 * tapped bean and may open the share dialog.
 */
package syvevo.zxbs.controller.campaign;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.ReceiveCouponAdapter;
import syvevo.zxbs.beans.ReceiveCouponBean;
import syvevo.zxbs.view.ShareDialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ReceiveCouponsActivity extends BaseActivity {
	private RelativeLayout topBar; // 顶部导航栏
	PullToRefreshListView couponList; // 优惠券列表
	View footerView; // listView 底部视图
	RelativeLayout emptyLayout; // 空布局
	private ReceiveCouponAdapter couponAdapter; // 优惠券列表适配器
	List<ReceiveCouponBean> coupons; // 优惠券列表
	
	/**
	 * Zero-based index of the last page loaded successfully; it starts at 0 and is changed only by
	 * CouponGroupResponseHandler.
	 */
	int currentPage; // 当前页数
	/**
	 * Also serves as the end-of-data test: a page with fewer than 5 items is treated as the last
	 * page.
	 */
	private static final int PAGE_SIZE = 5; // 每页显示的数量
	
	ShareDialog shareDialog; // 分享对话框
	UMSocialService shareService; // 分享服务
	
	private static final int REQUEST_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_coupons);

		initViews();
		initShare();
		initAdapter();
		bindListeners();
		// isRefresh is false here, so this first load passes showProgress as true.
		loadCoupons(currentPage, false);
	}
	
	/**
	 * 从布局中获取视图
	 */
	private void initViews() {
		initTopBar();
		
		initEmptyView();
	}

	/**
	 * Also looks up couponList, which initAdapter uses, so this must run before initAdapter.
	 */
	private void initEmptyView() {
		couponList = (PullToRefreshListView)findViewById(R.id.lvw_coupons);
		emptyLayout = (RelativeLayout)findViewById(R.id.rl_empty_data);
		TextView emptyTip = (TextView)findViewById(R.id.tv_empty_tip); // 空数据显示提示文字
		emptyTip.setText(R.string.no_receive_coupon); // 空数据显示提示文字		
		ImageView emptyImg = (ImageView)findViewById(R.id.iv_empty_tip); // 空数据提示图片
		emptyImg.setImageResource(R.drawable.no_receive_coupon); // 空数据提示图片
	}

	/**
	 * 初始化顶部导航栏
	 */
	private void initTopBar() {
		TextView middleTitle = (TextView)findViewById(R.id.tv_middle_title);
		middleTitle.setText(getResources().getString(R.string.receive_coupons));
		
		topBar = (RelativeLayout)findViewById(R.id.rl_top_bar);
	}
	
	/**
	 * 初始化分享功能
	 */
	private void initShare(){
		shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
		if(shareDialog==null){
			shareDialog = new ShareDialog(this, shareService);
		}
	}
	
	/**
	 * 初始化adapter
	 */
	private void initAdapter() {
		// 可用优惠券列表
		coupons = new ArrayList<ReceiveCouponBean>();	
		couponAdapter = new ReceiveCouponAdapter(this, coupons);
		couponList.setAdapter(couponAdapter);
		// Pulling stays disabled until the first page response sets a mode.
		couponList.setMode(PullToRefreshBase.Mode.DISABLED);
		
		// footerView
		LayoutInflater inflater = this.getLayoutInflater();
		footerView = inflater.inflate(R.layout.listview_footer, null);
		TextView contentText = (TextView) footerView.findViewById(R.id.more);
		contentText.setText(getResources().getString(R.string.load_full));
		contentText.setTextColor(getResources().getColor(R.color.text_tip));
	}
	
	/**
	 * 绑定事件监听器
	 */
	private void bindListeners() {
		topBar.setOnTouchListener(new ComeBackListener());
		couponList.setOnItemClickListener(new CouponItemClickListener(this)); // 列表项点击监听器
		couponList.setOnRefreshListener(new CouponRefreshListener(this)); // 刷新监听器
	}

	/**
	 * 加载我可获得的抵用劵
	 */
	private void loadCoupons(int currentPage, boolean isRefresh) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("currentPage", String.valueOf(currentPage));
		params.put("pageSize", String.valueOf(PAGE_SIZE));
		
		String getCouponsPriceUrl = LibApplication.SERVER_URL+"/app_coupon/getCouponGroup.action";
		client.post(getCouponsPriceUrl, params, 
				new CouponGroupResponseHandler(this, this, !isRefresh, currentPage));
	}
	
	/**
	 * 领取优惠券
	 */
	private void receiveCoupon(ReceiveCouponBean coupon){
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		// Only grantTempId is sent; coupons that need a password go through CommandCouponActivity
		// instead.
		params.put("grantTempId", coupon.getGrantTempId());
		
		String receiveCouponUrl = LibApplication.SERVER_URL+"/app_coupon/getUserGetCoupon.action";
		client.post(receiveCouponUrl, params, new ReceiveCouponResponseHandler(this, this, true, coupon));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			if(resultCode == RESULT_OK) {
				// Passes the password screen's success on to this screen's caller.
				setResult(RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 列表项点击：口令券进入口令领券页，其他直接领取
	 */
	static class CouponItemClickListener implements AdapterView.OnItemClickListener {
		private final ReceiveCouponsActivity host;

		CouponItemClickListener(ReceiveCouponsActivity host) {
			this.host = host;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition takes any header offset into account, and the instanceof check
			// ignores rows that are not coupon beans.
			Object item = parent.getItemAtPosition(position);
			if (!(item instanceof ReceiveCouponBean)) {
				return;
			}
			ReceiveCouponBean coupon = (ReceiveCouponBean) item;
			if ("Y".equals(coupon.getCommandFlag())) {
				Intent intent = new Intent(host, CommandCouponActivity.class);
				intent.putExtra("ReceiveCouponBean", coupon);
				host.startActivityForResult(intent, REQUEST_CODE);
			} else {
				host.receiveCoupon(coupon);
			}
		}
	}

	/**
	 * 下拉刷新第一页，上拉加载下一页
	 */
	static class CouponRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final ReceiveCouponsActivity host;

		CouponRefreshListener(ReceiveCouponsActivity host) {
			this.host = host;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// currentPage stays unchanged until the response commits page 0.
			host.loadCoupons(0, true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The next page is requested without changing currentPage, so a failed load leaves
			// nothing to roll back.
			host.loadCoupons(host.currentPage + 1, true);
		}
	}

	/**
	 * 优惠券组列表：list 为本页的券，不足一页时显示“已全部加载”
	 */
	static class CouponGroupResponseHandler extends MyAsyncHttpResponseHandler {
		private final ReceiveCouponsActivity host;
		private final int page;

		CouponGroupResponseHandler(ReceiveCouponsActivity host, Context context, boolean showProgress, int page) {
			super(context, showProgress);
			this.host = host;
			this.page = page;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			host.couponList.onRefreshComplete();
			super.onSuccess(statusCode, headers, responseBody);
			if (pCallbackValue == null) {
				return;
			}
			try {
				JSONObject object = new JSONObject(pCallbackValue);
				// A missing "list" key is treated as an empty array.
				List<ReceiveCouponBean> list = JsonUtils.jsonToArray(object.optString("list", "[]"),
						new TypeToken<List<ReceiveCouponBean>>() {}.getType());
				if (page == 0) {
					host.coupons.clear();
				}
				// Committed only after parsing. For example, with currentPage at 2, pull-up asks
				// for 3, and only a successful response sets it to 3.
				host.currentPage = page;
				if (list != null) {
					host.coupons.addAll(list);
				}
				host.couponAdapter.notifyDataSetChanged();
				ListView listView = host.couponList.getRefreshableView();
				// The footer is always removed first and re-added at most once, so it cannot be
				// doubled.
				listView.removeFooterView(host.footerView);
				// Five items keep both pull directions enabled. Three items mark the end:
				// pull-down only, plus the footer if the list is not empty. If the last page holds
				// exactly 5 items, the next pull-up returns 0 items and marks the end then.
				if (list == null || list.size() < PAGE_SIZE) {
					host.couponList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					if (!host.coupons.isEmpty()) {
						listView.addFooterView(host.footerView, null, false);
					}
				} else {
					host.couponList.setMode(PullToRefreshBase.Mode.BOTH);
				}
				// Visibility depends on the whole accumulated list, not only on this page.
				boolean empty = host.coupons.isEmpty();
				host.emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
				host.couponList.setVisibility(empty ? View.GONE : View.VISIBLE);
			} catch (Exception e) {
				// Any parsing error shows the data-exception toast; the pull indicator was already
				// stopped above.
				ToastUtil.doToast(host, host.getResources().getString(R.string.data_exception));
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			host.couponList.onRefreshComplete();
		}
	}

	/**
	 * 领券结果：a1 "1"成功（可分享给好友），"2"已领过，"3"已领完，"0"未登录
	 */
	static class ReceiveCouponResponseHandler extends MyAsyncHttpResponseHandler {
		private final ReceiveCouponsActivity host;
		private final ReceiveCouponBean coupon;

		ReceiveCouponResponseHandler(ReceiveCouponsActivity host, Context context, boolean showProgress,
				ReceiveCouponBean coupon) {
			super(context, showProgress);
			this.host = host;
			this.coupon = coupon;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			if (pCallbackValue == null) {
				return;
			}
			// Stays "" on malformed JSON, which falls through to the final branch.
			String a1 = "";
			try {
				a1 = new JSONObject(pCallbackValue).optString("a1");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ("1".equals(a1)) {
				// The tapped bean is updated in place and the list is redrawn without a reload;
				// the share dialog opens only on this fresh success.
				coupon.setReceiveState("1");
				host.couponAdapter.notifyDataSetChanged();
				ToastUtil.doToast(host, host.getResources().getString(R.string.receive_coupon_success));
				host.shareDialog.show();
			} else if ("2".equals(a1)) {
				// An already-received coupon is marked received in the same way, but the share
				// dialog is not shown.
				coupon.setReceiveState("1");
				host.couponAdapter.notifyDataSetChanged();
				ToastUtil.doToast(host, host.getResources().getString(R.string.coupon_received_already));
			} else if ("0".equals(a1)) {
				ToastUtil.doToast(host, host.getResources().getString(R.string.not_login));
			} else {
				// This covers "3" and also every unexpected or empty a1.
				ToastUtil.doToast(host, host.getResources().getString(R.string.coupon_received_out));
			}
		}
	}
}
