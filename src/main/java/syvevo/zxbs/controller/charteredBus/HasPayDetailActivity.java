/*
 * Shows the details of a paid chartered-bus order. onCreate takes the line id from the "line_id"
 * extra and posts it to the order-detail endpoint. The JSON reply is parsed into offerModel and
 * busInfoList, then written into the route, fee and bus views. The route-detail, merchant-detail
 * and dial handlers each check that offerModel is non-null, so they do nothing until that reply
 * has been parsed. The republish button posts the same bcLineId to a second endpoint and opens a
 * preview screen with the parsed line.
 */
package syvevo.zxbs.controller.charteredBus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.CharterBusInfoBean;
import syvevo.zxbs.beans.MerchantsOfferModel;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.parseData.GetCharteredBusInfoJson;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

//已支付订单详情
public class HasPayDetailActivity extends BaseActivity {
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;

	private TextView startStation, endStation, departure_city, charteredBus_mode, departureTime, return_time, check_detail;
	private LinearLayout merchants_layout;
	private TextView company_name, basic_pay, parking_fees, driver_food_costs, fuel_bills, tolls, driver_accommodation, bus_information, order_price;
	private WebView wv_additional_service;

	private TextView charteredbus_republish, call_merchants;

	/**
	 * Stays null until the order-detail reply parses; each click handler that reads it checks for
	 * null first.
	 */
	protected MerchantsOfferModel offerModel;

	//唯一标识 -- 即用户某次点出的包车
	private String bcLineId;
	/**
	 * Bus rows parsed with offerModel; they are joined into the bus_information text.
	 */
	protected List<CharterBusInfoBean> busInfoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_haspay_detail);

		// initView must run before initEvent, because initEvent attaches listeners straight onto
		// the views bound here and would hit null fields otherwise.
		initView();
		initEvent();

		// Set before the request is made; the listeners read bcLineId only when clicked, so it is
		// in place by then.
		bcLineId = getIntent().getStringExtra("line_id");
		getHasPayDetailList(bcLineId);
	}

	private void initView() {
		initTopBar();

		startStation = (TextView) findViewById(R.id.start_station_name);
		endStation = (TextView) findViewById(R.id.end_station_name);
		departure_city = (TextView) findViewById(R.id.tv_departure_city);
		charteredBus_mode = (TextView) findViewById(R.id.tv_charteredbus_mode);
		departureTime = (TextView) findViewById(R.id.tv_scheduled_time);
		return_time = (TextView) findViewById(R.id.tv_return_time);
		check_detail = (TextView) findViewById(R.id.tv_check_details);

		merchants_layout = (LinearLayout) findViewById(R.id.merchants_layout);
		company_name = (TextView) findViewById(R.id.charteredbus_company);
		basic_pay = (TextView) findViewById(R.id.charteredbus_basic_pay);
		parking_fees = (TextView) findViewById(R.id.charteredbus_parking_fees);
		driver_food_costs = (TextView) findViewById(R.id.charteredbus_driver_food_costs);
		fuel_bills = (TextView) findViewById(R.id.charteredbus_fuel_bills);
		tolls = (TextView) findViewById(R.id.charteredbus_tolls);
		driver_accommodation = (TextView) findViewById(R.id.charteredbus_driver_accommodation);
		bus_information = (TextView) findViewById(R.id.charteredbus_bus_information);
		order_price = (TextView) findViewById(R.id.order_price);
		wv_additional_service = (WebView) findViewById(R.id.wv_additional_service);

		charteredbus_republish = (TextView) findViewById(R.id.charteredbus_republish);
		call_merchants = (TextView) findViewById(R.id.call_merchants);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.detail_route));
	}

	private void initEvent() {
		rl_top_bar.setOnTouchListener(new ComeBackListener());

		merchants_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HasPayDetailActivity.this, CharteredBusOrderDetailActivity.class);
				startActivity(intent);
			}
		});

		//查看路线详情
		check_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (offerModel != null) {
					Intent intent = new Intent(HasPayDetailActivity.this, CharteredBusDetailActivity.class);
					// Forwards the same line id under the same "line_id" key this screen was
					// opened with.
					intent.putExtra("line_id", bcLineId);
					startActivity(intent);
				}
			}
		});

		//查看商家详情
		merchants_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (offerModel != null) {
					Intent intent = new Intent(HasPayDetailActivity.this, CharteredBusOrderDetailActivity.class);
					// The merchant screen is keyed by the offer id, not by the line id.
					intent.putExtra("bcBiddingId", offerModel.getOffer_id());
					startActivity(intent);
				}
			}
		});

		call_merchants.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (offerModel != null) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					// ACTION_DIAL only fills the dialer with the merchant's number; the user still
					// places the call.
					intent.setData(Uri.parse("tel:" + offerModel.getMerchant_phone()));
					startActivity(intent);
				}
			}
		});

		charteredbus_republish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Republishing reloads the line itself through a separate endpoint, not from
				// offerModel, so it works even before the order-detail reply has arrived.
				getCharteredBusDetail(bcLineId);
			}
		});
	}

	/**
	 * 根据包车id去后台获取包车详情
	 */
	protected void getCharteredBusDetail(String bcLineId) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("bcLineId", bcLineId);
		// Posts bcLineId to the line-detail endpoint; the reply is parsed as a single
		// CharterBusInfoBean.
		client.post(LibApplication.SERVER_URL + "/app_charteredMyCar/getMyCarOrderBcLineDetail.action", params, new MyAsyncHttpResponseHandler(HasPayDetailActivity.this, true) {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// An empty reply opens no screen and shows no toast.
				if (!StringUtils.isEmpty(pCallbackValue)) {
					GetCharteredBusInfoJson busInfoJson = new GetCharteredBusInfoJson(pCallbackValue);
					//解析返回的包车数据
					CharterBusInfoBean busInfoBean = busInfoJson.parseCharterBusInfoJson();
					// State "0" (not logged in) carries no line: it ends in the toast below.
					if (busInfoBean != null && !"0".equals(busInfoBean.getState())) {
						// The bean is handed to the preview screen through the static IApplication
						// field rather than as an intent extra.
						IApplication.charterBusInfoBean = busInfoBean;
						Intent intent = new Intent(HasPayDetailActivity.this, CharteredBusPreviewActivity.class);
						// "comeFrom" tells the preview screen which screen opened it.
						intent.putExtra("comeFrom", "HasPayDetailActivity");
						startActivity(intent);
					} else
						ToastUtil.doToast(HasPayDetailActivity.this, getResources().getString(R.string.data_exception));
				}
			}
		});
	}

	//获取已支付订单的详情 -- 即包车公司给用户的报价列表
	private void getHasPayDetailList(String bcLineId) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("bcLineId", bcLineId);
		// pCallbackValue is read only after super.onSuccess has run on the reply.
		client.post(LibApplication.SERVER_URL + "/app_charteredMyCar/getMyCarOrderDetail.action", params, new MyAsyncHttpResponseHandler(HasPayDetailActivity.this, true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				if (!StringUtils.isEmpty(pCallbackValue)) {
					GetCharteredBusInfoJson busInfoJson = new GetCharteredBusInfoJson(pCallbackValue);
					offerModel = busInfoJson.parseHasPayOrderDetail();
					// Read from the same parser object after parseHasPayOrderDetail, so it belongs
					// to this reply.
					busInfoList = busInfoJson.busInfoList; // 该包车公司的报价详情下的包车单价等信息
					if (offerModel != null) {
						// State "0" opens the login screen and fills no views. offerModel is still
						// non-null in that case, so the click handlers will act on it.
						if ("0".equals(offerModel.getState())) {
							Intent intent = new Intent(HasPayDetailActivity.this, LoginActivity.class);
							startActivity(intent);
						} else {
							startStation.setText(offerModel.getStartStation());
							endStation.setText(offerModel.getEndStation());
							departure_city.setText(getResources().getString(R.string.departure_city) + offerModel.getDeparture_city());
							charteredBus_mode.setText(getResources().getString(R.string.charter_type) + offerModel.getCharterType());
							departureTime.setText(getResources().getString(R.string.charter_departure_time) + offerModel.getDepartureTime());
							// The return time is hidden only when the charter type text equals the
							// single_trip string resource exactly; any other text shows it with
							// the return time appended.
							if (getResources().getString(R.string.single_trip).equals(offerModel.getCharterType())) {
								return_time.setVisibility(View.GONE);
							} else {
								return_time.setVisibility(View.VISIBLE);
								return_time.setText(getResources().getString(R.string.charter_return_time) + offerModel.getReturnTime());
							}

							//包车公司名称信息
							company_name.setText(offerModel.getMerchant_name());
							// The total is shown as sent, without the greater-than-zero check the
							// fee fields get.
							order_price.setText(getResources().getString(R.string.money_sign) + offerModel.getOffer_total());

							//基本费用不为0，展示并赋值
							try {
								// A fee is shown only if it parses above zero. For example, "35.5"
								// becomes the money sign plus "35.5". "0" or "-2" leaves the
								// layout's own text. A null or non-numeric value throws, the empty
								// catch swallows it, and the view likewise keeps its layout text.
								// The five fee blocks below follow the same rule.
								if (Float.valueOf(offerModel.getBasic_pay()) > 0) {
									basic_pay.setText(getResources().getString(R.string.money_sign) + offerModel.getBasic_pay());
								}
							} catch (Exception e) {
							}

							//司机餐费
							try {
								if (Float.valueOf(offerModel.getDriver_food_costs()) > 0) {
									driver_food_costs.setText(getResources().getString(R.string.money_sign) + offerModel.getDriver_food_costs());
								}
							} catch (Exception e) {
							}

							//停车费
							try {
								if (Float.valueOf(offerModel.getParking_fees()) > 0) {
									parking_fees.setText(getResources().getString(R.string.money_sign) + offerModel.getParking_fees());
								}
							} catch (Exception e) {
							}

							//过路费
							try {
								if (Float.valueOf(offerModel.getTolls()) > 0) {
									tolls.setText(getResources().getString(R.string.money_sign) + offerModel.getTolls());
								}
							} catch (Exception e) {
							}

							//燃料费
							try {
								if (Float.valueOf(offerModel.getFuel_bills()) > 0) {
									fuel_bills.setText(getResources().getString(R.string.money_sign) + offerModel.getFuel_bills());
								}
							} catch (Exception e) {
							}

							//司机住宿费用
							try {
								if (Float.valueOf(offerModel.getDriver_accommodation()) > 0) {
									driver_accommodation.setText(getResources().getString(R.string.money_sign) + offerModel.getDriver_accommodation());
								}
							} catch (Exception e) {
							}

							//附加服务
							if (offerModel.getAdditional_service() != null && !"".equals(offerModel.getAdditional_service()))
								wv_additional_service.loadDataWithBaseURL("", offerModel.getAdditional_service(), "text/html", "UTF-8", "");
							else
								wv_additional_service.loadDataWithBaseURL("", getResources().getString(R.string.not_have), "text/html", "UTF-8", "");

							// A null or empty list leaves bus_information with its layout text.
							if (busInfoList != null && busInfoList.size() > 0) {
								StringBuffer buffer = new StringBuffer();
								for (int i = 0; i < busInfoList.size(); i++) {
									CharterBusInfoBean busInfoBean = busInfoList.get(i);
									// Every row after the first is prefixed with a newline, so no
									// text starts with a blank line. For example, two rows give
									// "row1;\nrow2;". Each row is seats, seat label, bus type, a
									// tab, bus count, total label, a tab, bus-age label, age, year
									// label.
									if (buffer.length() > 0) {
										buffer.append("\n" + busInfoBean.getTotalSeat() + getResources().getString(R.string.seat) + busInfoBean.getBusType() + " \t" + busInfoBean.getTotalBus() + getResources().getString(R.string.total) + "\t" + getResources().getString(R.string.bus_age)
												+ busInfoBean.getBusAge() + getResources().getString(R.string.year) + ";");
									} else {
										buffer.append(busInfoBean.getTotalSeat() + getResources().getString(R.string.seat) + busInfoBean.getBusType() + " \t" + busInfoBean.getTotalBus() + getResources().getString(R.string.total) + "\t" + getResources().getString(R.string.bus_age) + busInfoBean.getBusAge()
												+ getResources().getString(R.string.year) + ";");
									}
								}
								bus_information.setText(buffer.toString());
							}
						}
					} else {
						ToastUtil.doToast(HasPayDetailActivity.this, getResources().getString(R.string.data_exception));
					}
				}
			}
		});
	}
}
