/*
 * Shows a merchant's bid for a charter order and lets the user open the merchant's introduction or
 * dial the merchant. onCreate posts the "bcBiddingId" extra to getBcBiddingDetail, and the reply
 * is parsed into a MerchantsOfferModel kept in offerModel, which the two click listeners read
 * later. A null model shows a data-exception toast, state "0" opens LoginActivity, and any other
 * state fills the fee rows and the four WebViews. Until a reply has been parsed, offerModel is
 * null and both clicks do nothing.
 */
package syvevo.zxbs.controller.charteredBus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.MerchantsOfferModel;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.parseData.GetCharteredBusInfoJson;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 包车订单详情
 * 
 */
public class CharteredBusOrderDetailActivity extends BaseActivity {
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;
	private TextView company_name, basic_pay, parking_fees, driver_food_costs,
			fuel_bills, tolls, driver_accommodation, bus_information,
			call_merchants;
	private WebView passenger_notice, refund_rule, additional_services,
			business_notes;
	private String bcBiddingId;
	/**
	 * Assigned by the callback on every non-empty reply, so a reply that parses to null sets it
	 * back to null and disables both click actions again.
	 */
	protected MerchantsOfferModel offerModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charteredbus_order_detail);
		initView();
		initEvent();
		bcBiddingId = getIntent().getStringExtra("bcBiddingId");
		getOrderDetailList(bcBiddingId);
	}

	private void initView() {
		initTopBar();
		company_name = (TextView) findViewById(R.id.charteredbus_company);
		basic_pay = (TextView) findViewById(R.id.charteredbus_basic_pay);
		parking_fees = (TextView) findViewById(R.id.charteredbus_parking_fees);
		driver_food_costs = (TextView) findViewById(R.id.charteredbus_driver_food_costs);
		fuel_bills = (TextView) findViewById(R.id.charteredbus_fuel_bills);
		tolls = (TextView) findViewById(R.id.charteredbus_tolls);
		driver_accommodation = (TextView) findViewById(R.id.charteredbus_driver_accommodation);
		bus_information = (TextView) findViewById(R.id.charteredbus_bus_information);
		passenger_notice = (WebView) findViewById(R.id.charteredbus_passenger_notice);
		refund_rule = (WebView) findViewById(R.id.charteredbus_refund_rule);
		additional_services = (WebView) findViewById(R.id.charteredbus_additional_services);
		business_notes = (WebView) findViewById(R.id.charteredbus_business_notes);
		call_merchants = (TextView) findViewById(R.id.call_merchants);
		// JavaScript is turned off in all four WebViews before any server HTML is loaded into
		// them, so scripts in that HTML do not run.
		passenger_notice.getSettings().setJavaScriptEnabled(false);
		refund_rule.getSettings().setJavaScriptEnabled(false);
		additional_services.getSettings().setJavaScriptEnabled(false);
		business_notes.getSettings().setJavaScriptEnabled(false);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.detail_order));
	}

	private void initEvent() {
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		company_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (offerModel != null) {
					Intent intent = new Intent(
							CharteredBusOrderDetailActivity.this,
							BusinesseIntroActivity.class);
					// The merchant id becomes the "businessId" extra that BusinesseIntroActivity
					// sends to its server action.
					intent.putExtra("businessId", offerModel.getMerchant_id());
					startActivity(intent);
				}
			}
		});
		call_merchants.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (offerModel != null) {
					Intent intent = new Intent();
					// ACTION_DIAL opens the dialer with the number filled in, e.g. phone 12345
					// becomes "tel:12345", and the user still has to place the call.
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:"
							+ offerModel.getMerchant_phone()));
					startActivity(intent);
				}
			}
		});
	}

	private void getOrderDetailList(String bcBiddingId) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("bcBiddingId", bcBiddingId);
		client.post(LibApplication.SERVER_URL
				+ "/app_chartered/getBcBiddingDetail.action", params,
				new MyAsyncHttpResponseHandler(this, true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// An empty reply returns without touching offerModel or any view.
						if (!StringUtils.isEmpty(pCallbackValue)) {
							GetCharteredBusInfoJson json = new GetCharteredBusInfoJson(
									pCallbackValue);
							offerModel = json.parseOfferDetail();
							if (offerModel != null) {
								if ("0".equals(offerModel.getState())) {
									Intent intent = new Intent(
											CharteredBusOrderDetailActivity.this,
											LoginActivity.class);
									CharteredBusOrderDetailActivity.this
											.startActivity(intent);
								} else {
									// The name gets a trailing " >", and tapping this field opens
									// BusinesseIntroActivity for the merchant.
									company_name.setText(offerModel.getMerchant_name()
											+ " >");
									// Unlike the other fees, the basic pay is always written after
									// the yuan string, with no zero or number check.
									basic_pay.setText(getResources()
											.getString(R.string.yuan)
											+ offerModel.getBasic_pay());
									// Each fee is shown only when it parses above zero, so "0" or
									// "0.00" keeps the layout text. A null or non-numeric value,
									// e.g. "abc" in parking_fees, skips only that fee.
									showFee(parking_fees, offerModel.getParking_fees());
									showFee(driver_food_costs, offerModel.getDriver_food_costs());
									showFee(fuel_bills, offerModel.getFuel_bills());
									showFee(tolls, offerModel.getTolls());
									showFee(driver_accommodation, offerModel.getDriver_accommodation());
									bus_information.setText(offerModel
											.getBus_information());
									// The notice and refund HTML are loaded as given, and only the
									// additional-service and business-notes fields get a
									// placeholder.
									passenger_notice.loadDataWithBaseURL("",
											offerModel.getPassenger_notice(),
											"text/html", "UTF-8", "");
									refund_rule.loadDataWithBaseURL("",
											offerModel.getRefund_rule(),
											"text/html", "UTF-8", "");
									// Only an exactly empty string is replaced by the not_have
									// text, and any other value, including whitespace, is loaded
									// as HTML.
									if ("".equals(offerModel
											.getAdditional_service())) {
										additional_services
												.loadDataWithBaseURL(
														"",
														getResources()
																.getString(
																		R.string.not_have),
														"text/html", "UTF-8",
														"");
									} else {
										additional_services
												.loadDataWithBaseURL(
														"",
														offerModel
																.getAdditional_service(),
														"text/html", "UTF-8",
														"");
									}
									if ("".equals(offerModel
											.getBusiness_notes())) {
										business_notes
												.loadDataWithBaseURL(
														"",
														getResources()
																.getString(
																		R.string.not_have),
														"text/html", "UTF-8",
														"");
									} else {
										business_notes
												.loadDataWithBaseURL(
														"",
														offerModel
																.getBusiness_notes(),
														"text/html", "UTF-8",
														"");
									}
								}
							} else {
								ToastUtil.doToast(
										CharteredBusOrderDetailActivity.this,
										getResources().getString(
												R.string.data_exception));
							}
						}
					}
				});
	}

	/** Shows a fee after the yuan sign when it parses above zero; otherwise the field keeps its text. */
	private void showFee(TextView view, String fee) {
		try {
			// Float.valueOf also accepts forms such as "1e2" or " 5 ", but the text shown is
			// always the original string, so "08.50" appears as typed.
			if (Float.valueOf(fee) > 0) {
				view.setText(getResources().getString(R.string.yuan) + fee);
			}
		} catch (Exception e) {
		}
	}
}
