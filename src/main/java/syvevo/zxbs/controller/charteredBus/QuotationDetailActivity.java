/*
 * Shows one chartered-bus quotation, lets the user apply a coupon, and then either saves the order
 * directly or opens a payment screen. onCreate reads the bidding id from the intent, binds and
 * wires the views, then posts getBcBiddingDetail; its callback fills the fee fields and web views
 * and sets offer_total_ and useCouponMinPrice. A chosen coupon comes back through onActivityResult
 * request 1, which stores counponTeleId and couponSum and recomputes relMoney. The checkbox
 * listener switches relMoney between the full total and the total minus the coupon. The pay button
 * reads relMoney: exactly 0 posts saveBcOrder, any other value opens OrderPaySelectActivity.
 */
package syvevo.zxbs.controller.charteredBus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.CouponBean;
import syvevo.zxbs.beans.MerchantsOfferModel;
import syvevo.zxbs.controller.bus.OrderPaySelectActivity;
import syvevo.zxbs.controller.campaign.UseCouponActivity;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.parseData.GetCharteredBusInfoJson;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotationDetailActivity extends BaseActivity {
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;// 标题
	private TextView company_name;// 企业名称
	private TextView basic_pay;
	private TextView driver_accommodation;
	private TextView bus_information;
	private TextView parking_fees;
	private TextView driver_food_costs;
	private TextView fuel_bills;
	private TextView tolls;
	private TextView offer_price;// 企业报价
	private TextView offer_pay;// 企业报价支付按钮
	private TextView tv_coupon_moeny;// 优惠券金额
	private CheckBox cb_1;// 是否选择优惠券
	private WebView passenger_notice;
	private WebView refund_rule;
	private WebView additional_services;
	private WebView business_notes;
	private TextView tv_order_money;// 订单金额
	/**
	 * Read from the intent; the value "1" greys out and disables the pay button.
	 */
	private String historic_records_state;
	
	private ScrollView sv_content;
	
	private String bcBiddingId;// 约车单号
	protected MerchantsOfferModel offerModel;
	
	/**
	 * Starts at -1 and changes only when a coupon returns or the checkbox toggles, so the pay
	 * button's exact-zero test is false until then.
	 */
	private double relMoney;// 实际支付的金额
	/**
	 * Empty until a coupon returns; it is sent to the server or the payment screen only when
	 * non-empty.
	 */
	private String counponTeleId;// 优惠券编号（若没选优惠券，则不传）
	private Handler handler = new Handler();
	
	/**
	 * Amount of the last coupon returned, 0 until one is chosen.
	 */
	private double couponSum;
	/**
	 * Parsed from the offer only when a minimum coupon price is present; otherwise it stays 0.
	 */
	protected double offer_total_; 
	/**
	 * Null until the detail loads; an empty or null value keeps the coupon picker closed.
	 */
	protected String useCouponMinPrice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quotation_detail_layout);
		// The -1 sentinel routes a payment without a coupon to the payment screen instead of the
		// free-order save.
		relMoney = -1;
		counponTeleId = "";
		initView();
		initEvent();
		
		bcBiddingId = getIntent().getStringExtra("bcBiddingId");
		historic_records_state = getIntent().getStringExtra("historic_records_state");
		
		// This must run after initEvent: setOnClickListener makes a view clickable again, so
		// disabling it earlier would be undone.
		if ("1".equals(historic_records_state)) {
			offer_pay.setClickable(false);
			offer_pay.setBackgroundResource(R.drawable.bus_first_page_bottom_line_bg_gray);
		}
		// The request goes out only after the views are bound, because its callback writes
		// straight into them.
		getQuotationDetailList(bcBiddingId);
	}
	
	private void initView(){
		initTopBar();
		company_name = (TextView) findViewById(R.id.charteredbus_company);
		basic_pay = (TextView) findViewById(R.id.charteredbus_basic_pay);
		parking_fees = (TextView) findViewById(R.id.charteredbus_parking_fees);
		driver_food_costs = (TextView) findViewById(R.id.charteredbus_driver_food_costs);
		fuel_bills = (TextView) findViewById(R.id.charteredbus_fuel_bills);
		tolls = (TextView) findViewById(R.id.charteredbus_tolls);
		driver_accommodation = (TextView) findViewById(R.id.charteredbus_driver_accommodation);
		bus_information = (TextView) findViewById(R.id.charteredbus_bus_information);
		offer_price = (TextView) findViewById(R.id.merchants_offer_price);
		offer_pay = (TextView) findViewById(R.id.merchants_offer_pay);
		passenger_notice = (WebView) findViewById(R.id.charteredbus_passenger_notice);
		refund_rule = (WebView) findViewById(R.id.charteredbus_refund_rule);
		additional_services = (WebView) findViewById(R.id.charteredbus_additional_services);
		business_notes = (WebView) findViewById(R.id.charteredbus_business_notes);
		tv_order_money = (TextView) findViewById(R.id.tv_order_money);
		tv_coupon_moeny = (TextView) findViewById(R.id.tv_coupon_moeny);
		sv_content = (ScrollView) findViewById(R.id.sv_content);
		cb_1 = (CheckBox) findViewById(R.id.cb_1);
		
		// These views render HTML that the server supplies, and they keep JavaScript off.
		passenger_notice.getSettings().setJavaScriptEnabled(false);
		refund_rule.getSettings().setJavaScriptEnabled(false);
		additional_services.getSettings().setJavaScriptEnabled(false);
		business_notes.getSettings().setJavaScriptEnabled(false);
	}
	
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources()
				.getString(R.string.quotation_details));
	}
	
	private void initEvent(){
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		
		offer_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a coupon that covers the whole total gives exactly 0; the initial -1 and
				// any positive amount go to the payment screen.
				if (relMoney == 0) {//优惠券冲抵完订单金额,无需支付
					doGetSaveBcOrder();
				} else {//非免支付
					Intent inte = new Intent(QuotationDetailActivity.this, OrderPaySelectActivity.class);
					inte.putExtra("orderNo", bcBiddingId);
					// The coupon id is forwarded only while the box is still checked; unchecking
					// keeps the id stored but leaves it out of the intent.
					if (!"".equals(counponTeleId) && counponTeleId != null) {//若选择了优惠券
						if (cb_1.isChecked()) {// 使用优惠券
							inte.putExtra("counponTeleId", counponTeleId);
						}
					}
					inte.putExtra("comeFrom", "QuotationDetailActivity");
					startActivity(inte);
				}
			}
		});

		company_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (offerModel != null) {
					Intent intent = new Intent(QuotationDetailActivity.this, BusinesseIntroActivity.class);
					intent.putExtra("businessId", offerModel.getMerchant_id());
					startActivity(intent);
				}

			}
		});

		tv_coupon_moeny.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择优惠券：报价给出了使用优惠券的最低金额(a18)且订单金额达到时才可选，结果在 onActivityResult 的 1 中
				if (useCouponMinPrice != null && !"".equals(useCouponMinPrice)
						&& offer_total_ >= Double.parseDouble(useCouponMinPrice)) {
					Intent intent = new Intent(QuotationDetailActivity.this, UseCouponActivity.class);
					// The total is passed as text, for example 120.0 becomes "120.0".
					intent.putExtra("orderPrice", "" + offer_total_);
					intent.putExtra("comeFrom", "QuotationDetailActivity");
					startActivityForResult(intent, 1);
				}
			}
		});

		cb_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Example: total 120 and coupon 150 give -30, which is clamped to 0 and shown
					// as "0.00"; total 120 and coupon 20 show "100.00".
					relMoney = offer_total_ - couponSum;
					if (relMoney <= 0) {
						relMoney = 0;
					}
					// This pattern always gives two decimals and at least one integer digit, so 0
					// becomes "0.00" and 12.5 becomes "12.50".
					String result = new DecimalFormat("##0.00").format(relMoney);
					
					offer_price.setText(result);
				} else {
					// Unchecking restores the full total, so the pay button leads to the payment
					// screen again.
					relMoney = offer_total_;
					String result = new DecimalFormat("##0.00").format(relMoney);

					offer_price.setText(result);
				}
			}
		});
	}
	
	private void doGetSaveBcOrder() {//优惠券或代金券金额 >= 订单金额，无需支付
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		// The save call names the id bcBusinessBiddingId, while the detail request names it
		// bcBiddingId.
		params.put("bcBusinessBiddingId", bcBiddingId);
		if (!"".equals(counponTeleId) && counponTeleId != null) {//若选择了优惠券
			params.put("counponTeleId",  counponTeleId);
		}
		client.post(LibApplication.SERVER_URL + "/app_chartered/saveBcOrder.action", params, new MyAsyncHttpResponseHandler(QuotationDetailActivity.this, false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// pCallbackValue is read only after super.onSuccess has run; a null or empty body
				// shows the data-exception toast.
				if (pCallbackValue != null && !"".equals(pCallbackValue)) {
					try {
						JSONObject jsonObject = new JSONObject(pCallbackValue);
						// getString throws JSONException when a key is missing, which ends in the
						// data-exception toast.
						String a1 = jsonObject.getString("a1");//是否登录
						String a2 = jsonObject.getString("a2");//是否操作成功
						if ("1".equals(a1)) {//已登录
							if ("1".equals(a2)) {//订单保存成功
								// This screen closes before MyCharteredBusActivity opens with the
								// pay_success tag; an a2 value other than "0" or "1" shows
								// nothing.
								finish();
								Intent intent = new Intent(QuotationDetailActivity.this, MyCharteredBusActivity.class);
								intent.putExtra("tag", "pay_success");
								intent.putExtra("comeFrom", "QuotationDetailActivity");
								startActivity(intent);
							} else if ("0".equals(a2)) {//订单保存失败
								ToastUtil.doToast(QuotationDetailActivity.this, getResources().getString(R.string.pay_fail));
							}
						} else {//未登录
							ToastUtil.doToast(QuotationDetailActivity.this, getResources().getString(R.string.not_login));
						}
					} catch (JSONException e) {
						ToastUtil.doToast(QuotationDetailActivity.this, getResources().getString(R.string.data_exception));
					}
				} else {
					ToastUtil.doToast(QuotationDetailActivity.this, getResources().getString(R.string.data_exception));
				}
	        }

			@Override
	        public void onFailure(int statusCode, Header[] headers,
	        		byte[] responseBody, Throwable error) {
	            super.onFailure(statusCode, headers, responseBody, error);
	        }
		});
	}
	
	private void getQuotationDetailList(String bcBiddingId) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("bcBiddingId", bcBiddingId);

		client.post(LibApplication.SERVER_URL + "/app_chartered/getBcBiddingDetail.action", params, new MyAsyncHttpResponseHandler(QuotationDetailActivity.this, true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// A null body is ignored silently here, unlike the save call, which shows a toast.
				if (pCallbackValue != null) {
					GetCharteredBusInfoJson charteredBusInfoJson = new GetCharteredBusInfoJson(pCallbackValue);

					offerModel = charteredBusInfoJson.parseOfferDetail();
					if (offerModel != null) {

						// State "0" opens the login screen without closing this one, so nothing
						// below fills the fields.
						if ("0".equals(offerModel.getState())) {// 未登录
							Intent intent = new Intent(QuotationDetailActivity.this, LoginActivity.class);
							startActivity(intent);
						} else {// 已登录
							
							useCouponMinPrice = offerModel.getUseCouponMinPrice();
							// Without a minimum price, offer_total_ stays 0; the coupon picker
							// stays closed in that case, so the zero total is never subtracted
							// from.
							if (useCouponMinPrice != null && !"".equals(useCouponMinPrice)) {
								String offer_total = offerModel.getOffer_total();
								if (offer_total != null && !"".equals(offer_total)) {
									offer_total_ = Double.parseDouble(offer_total); 
								}
							}
							// The raw server string is shown here; onActivityResult later
							// re-renders it with two decimals once a coupon is chosen.
							tv_order_money.setText(getResources().getString(R.string.money_sign) + offerModel.getOffer_total());
							offer_price.setText(offerModel.getOffer_total());

							company_name.setText(offerModel.getMerchant_name()+" >");
							
							// Each fee is shown by showFee on its own, so a missing or non-numeric fee
							// skips only itself. A fee of 0 or less leaves the field as laid out.
							showFee(basic_pay, offerModel.getBasic_pay());
							showFee(parking_fees, offerModel.getParking_fees());
							showFee(driver_food_costs, offerModel.getDriver_food_costs());
							showFee(fuel_bills, offerModel.getFuel_bills());
							showFee(tolls, offerModel.getTolls());
							showFee(driver_accommodation, offerModel.getDriver_accommodation());
							
							
							// Only an exact empty string gets the placeholder text; any other
							// value is shown as given.
							if ("".equals(offerModel.getBus_information())) {
								bus_information.setText(getResources().getString(R.string.not_have));
							} else {
								bus_information.setText(offerModel.getBus_information());
							}
							
							// The HTML is loaded with an empty base URL and an empty history URL,
							// as UTF-8 text/html.
							passenger_notice.loadDataWithBaseURL("", offerModel.getPassenger_notice(), "text/html", "UTF-8", "");
							refund_rule.loadDataWithBaseURL("", offerModel.getRefund_rule(), "text/html", "UTF-8", "");
							
							if ("".equals(offerModel.getAdditional_service())) {
								additional_services.loadDataWithBaseURL("", getResources().getString(R.string.not_have), "text/html", "UTF-8", "");
							} else {
								additional_services.loadDataWithBaseURL("", offerModel.getAdditional_service(), "text/html", "UTF-8", "");
							}
							
							if ("".equals(offerModel.getBusiness_notes())) {
								business_notes.loadDataWithBaseURL("", getResources().getString(R.string.not_have), "text/html", "UTF-8", "");
							} else {
								business_notes.loadDataWithBaseURL("", offerModel.getBusiness_notes(), "text/html", "UTF-8", "");
							}
						}
					} else {
						ToastUtil.doToast(
								QuotationDetailActivity.this,
								getResources().getString(
										R.string.data_exception));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}

	/** Shows a fee with the money sign when it parses above zero; otherwise the field stays as laid out. */
	private void showFee(TextView view, String fee) {
		// Catching Exception covers both the NullPointerException from a null fee and the
		// NumberFormatException from text such as "abc"; "0" or "-5" also leave the field
		// unchanged, while "80" shows the money sign followed by 80.
		try {
			if (Float.parseFloat(fee) > 0) {
				view.setText(getResources().getString(R.string.money_sign) + fee);
			}
		} catch(Exception e) {
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1://我的优惠券返回
                if (resultCode == RESULT_OK) {//使用优惠券
                    // On RESULT_OK the result intent and its coupon are used without a null check,
                    // and the amount must parse as a double.
                    CouponBean couponBean = (CouponBean)data.getSerializableExtra("my_coupon");
                    counponTeleId = couponBean.getCouponId();
                    couponSum = Double.parseDouble(couponBean.getAmount());
                    // A zero-amount coupon hides the checkbox, but its id is still kept and
                    // relMoney is still computed below.
                    if (couponSum > 0) {
                    	cb_1.setVisibility(View.VISIBLE);
                    	// setChecked fires the listener only when the state actually changes, so
                    	// the lines below recompute relMoney for the case where the box was
                    	// already checked.
                    	cb_1.setChecked(true);
                    } else {
                    	cb_1.setVisibility(View.GONE);
                    }
                    relMoney = offer_total_ - couponSum;
                    if (relMoney <= 0) {
						relMoney = 0;
					}
                    String result = new DecimalFormat("##0.00").format(relMoney);
                    // The order total is re-rendered with two decimals, so 120 becomes "120.00"
                    // after the money sign.
                    String orderResult = new DecimalFormat("##0.00").format(offer_total_);
                    tv_order_money.setText(getResources().getString(R.string.money_sign) + orderResult);
                    offer_price.setText(result);
                    // The coupon amount is shown as the raw returned string followed by the yuan
                    // text.
                    tv_coupon_moeny.setText(couponBean.getAmount() + getResources().getString(R.string.yuan_text));
                }
                break;
        }
    }
}
