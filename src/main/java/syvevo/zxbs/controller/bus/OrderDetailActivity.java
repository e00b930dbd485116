/*
 * Loads one order by its "orderNo" extra and fills a detail screen. onCreate binds the views and
 * listeners, then posts the order number; a non-empty reply is parsed into orderDetailsBean, and
 * if that succeeds initDataView copies its fields to the screen. Each ticket becomes a
 * CanReBookTicketBean for the grid. The discount is the order amount minus the paid amount. The
 * booking row is shown only when A13 is "3". Its click handler reads orderDetailsBean, so it does
 * nothing until a reply has been parsed, and the other button returns to the main screen.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.util.TimeTool;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.CanReBookAdapter;
import syvevo.zxbs.beans.CanReBookTicketBean;
import syvevo.zxbs.beans.OrderDetailsBean;
import syvevo.zxbs.beans.TicketBean;
import syvevo.zxbs.fragment.MainFragmentActivity;
import syvevo.zxbs.view.MyGridView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class OrderDetailActivity extends BaseActivity {
	
	private RelativeLayout rl_top_bar;
	private TextView tv_order_number;
	private TextView tv_date;
	private TextView tv_start_time;
	private TextView tv_start_station;
	private TextView tv_abord_station;
	private TextView tv_down_station;
	private TextView tv_distance;
	private TextView tv_estimate_time;
	private MyGridView mgv_content;
	private LinearLayout ll_book;
	private TextView tv_rebook_refund;
	private TextView tv_order_money;
	private TextView tv_preferential_price;
	private TextView tv_real_price;
	private LinearLayout ll_coupon;
	/**
	 * Null if the intent lacks the extra; it is sent unchanged as the request parameter.
	 */
	private String orderNo;//订单编号
	
	/**
	 * Set only by the reply handler, so it stays null until a reply parses, and each successful
	 * reply replaces it.
	 */
	protected OrderDetailsBean orderDetailsBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail1);
		orderNo=getIntent().getStringExtra("orderNo");
		initView();
		initData();
		initEvent();
		doGetOrderInfoByV2_1();
	}
	
	private void doGetOrderInfoByV2_1() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params=new RequestParams();
		params.put("orderNo", orderNo);
		// The handler's second argument is true here, as on the order list's first load.
		client.post(LibApplication.SERVER_URL+"/app_book/getOrderInfoByV2_1.action", params, new MyAsyncHttpResponseHandler(this,true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				if(!StringUtils.isEmpty(pCallbackValue)){
					// If parsing yields null, the views keep their layout text.
					orderDetailsBean=JsonUtils.jsonToEntity(pCallbackValue, OrderDetailsBean.class);
					if(orderDetailsBean!=null){
						initDataView();
					}
				}
			}
		});
	}
	
	private void initDataView() {  //给界面填充数据
		tv_order_number.setText(orderDetailsBean.getA1());
		// Shows only the first 10 characters; a shorter or null value leaves the date view
		// unchanged.
		if(orderDetailsBean.getA2()!=null&&orderDetailsBean.getA2().length()>=10){
			tv_date.setText(orderDetailsBean.getA2().substring(0, 10));
		}
		tv_start_time.setText(orderDetailsBean.getA5()+"-");
		tv_start_station.setText(orderDetailsBean.getA8());
		tv_abord_station.setText(orderDetailsBean.getA9());
		tv_down_station.setText(orderDetailsBean.getA10());
		tv_distance.setText(getResources().getString(R.string.route_distance)+orderDetailsBean.getA6()+getResources().getString(R.string.km));
		// A7 must parse as an int; it is then shown between the about and minute texts.
		if(!"".equals(orderDetailsBean.getA7())&&orderDetailsBean.getA7()!=null){
			int time=Integer.parseInt(orderDetailsBean.getA7());
			tv_estimate_time.setText(getResources().getString(R.string.about)+time+getResources().getString(R.string.minute));
		}
		// For each ticket, A1 goes to A2 and A3 to A6. From a date of 10 or more characters, the
		// weekday goes to A5 and characters 5 to 9 go to A4, which is "MM-dd" when the value has
		// the form yyyy-MM-dd.
		List<CanReBookTicketBean> remodels=new ArrayList<CanReBookTicketBean>();
		List<TicketBean> list=orderDetailsBean.getList();
		if(list!=null){
			for (TicketBean ticketBean : list) {
				CanReBookTicketBean reBookTicketBean=new CanReBookTicketBean();
				reBookTicketBean.setA2(ticketBean.getA1());//id
				String date=ticketBean.getA2();
				if(date!=null&&date.length()>=10){
					reBookTicketBean.setA5(TimeTool.getWeek(date, this));//星期
					reBookTicketBean.setA4(date.substring(5, 10));//日期
				}
				reBookTicketBean.setA6(ticketBean.getA3());
				remodels.add(reBookTicketBean);
			}
		}
		// A new adapter is built each time a reply fills the screen.
		CanReBookAdapter adapter=new CanReBookAdapter(remodels,2,this);
		mgv_content.setAdapter(adapter);
		tv_order_money.setText(orderDetailsBean.getA3()+getResources().getString(R.string.yuan_text));
		tv_real_price.setText(orderDetailsBean.getA4()+getResources().getString(R.string.yuan_text));
		// A3 and A4 are both parsed as doubles; for example, "30" and "25.5" give 4.5, which shows
		// as "-4.50" followed by the currency text. A difference of zero or less hides the coupon
		// row instead.
		double temp=Double.parseDouble(orderDetailsBean.getA3())-Double.parseDouble(orderDetailsBean.getA4());//已优惠
		if(temp>0){
			// The pattern always gives two decimals and at least one integer digit, so 0.5 shows
			// as 0.50.
			DecimalFormat decimalFormat=new DecimalFormat("##0.00");
			tv_preferential_price.setText("-"+decimalFormat.format(temp)+getResources().getString(R.string.yuan_text));
		}else {
			ll_coupon.setVisibility(View.GONE);  //没有
		}
		// Otherwise ll_book keeps its layout visibility.
		if("3".equals(orderDetailsBean.getA13())){
			ll_book.setVisibility(View.VISIBLE);
		}
	}
	
	private void initView() {
		initTopBar();
		tv_order_number=(TextView) findViewById(R.id.tv_order_number);
		tv_date=(TextView) findViewById(R.id.tv_date);
		tv_start_time=(TextView) findViewById(R.id.tv_start_time);
		tv_start_station=(TextView) findViewById(R.id.tv_start_station);
		tv_abord_station=(TextView) findViewById(R.id.tv_abord_station);
		tv_down_station=(TextView) findViewById(R.id.tv_down_station);
		tv_distance=(TextView) findViewById(R.id.tv_distance);
		tv_estimate_time=(TextView) findViewById(R.id.tv_estimate_time);
		mgv_content=(MyGridView) findViewById(R.id.mgv_content);
		mgv_content.setHaveScrollbar(false);
		tv_order_money=(TextView) findViewById(R.id.tv_order_money);
		tv_preferential_price=(TextView) findViewById(R.id.tv_preferential_price);
		tv_real_price=(TextView) findViewById(R.id.tv_real_price);
		ll_book=(LinearLayout) findViewById(R.id.ll_book);
		ll_coupon=(LinearLayout) findViewById(R.id.ll_coupon);
		tv_rebook_refund=(TextView) findViewById(R.id.tv_rebook_refund);
	}

	private void initTopBar() {
		TextView tv_middle_title=(TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.detail_order));
		rl_top_bar=(RelativeLayout) findViewById(R.id.rl_top_bar);
	}

	private void initData() {
		
	}

	private void initEvent() {
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		ll_book.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes A11 as "lineBaseId" and A12 as "slineId"; before a reply arrives, the
				// click does nothing.
				if(orderDetailsBean!=null){
					Intent intent=new Intent(OrderDetailActivity.this, ChooseToBookActivity2.class);
					intent.putExtra("lineBaseId", orderDetailsBean.getA11());
					intent.putExtra("slineId", orderDetailsBean.getA12());
					startActivity(intent);
				}
			}
		});
		tv_rebook_refund.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(OrderDetailActivity.this, MainFragmentActivity.class);
				// Opens the main screen with 1 passed as "setDefaultFragment", in place of the one below.
				intent.putExtra("setDefaultFragment", 1);
				// If MainFragmentActivity is already in the task, the activities above it,
				// including this one, are finished instead of another screen being stacked on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

}
