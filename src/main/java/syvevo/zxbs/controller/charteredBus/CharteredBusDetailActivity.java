/*
 * Shows one chartered-bus requirement by posting the "line_id" extra as bcLineId to the
 * getMyCarOrderBcLineDetail action and filling labelled text fields from the reply.
 * GetCharteredBusInfoJson turns the reply into a CharterBusInfoBean. A null bean swaps
 * detail_layout for the empty-state layout, state "0" opens LoginActivity, and any other state
 * shows the details. Each row is a resource label followed by the bean value, and the charter type
 * and bill flag decide which optional rows appear.
 */
package syvevo.zxbs.controller.charteredBus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.CharterBusInfoBean;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.parseData.GetCharteredBusInfoJson;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 包车需求详情
 * <p>
 * 
 */
public class CharteredBusDetailActivity extends BaseActivity {
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;
	private TextView startStation, endStation, travel_arrangements,
			departure_city, charteredBus_mode, departureTime, return_time,
			bus_age, total_people, bus_num, tv_bill, contact_name,
			contact_phone,invoice_title;
	/**
	 * Set once in onCreate from the "line_id" Intent extra and sent under the "bcLineId" key.
	 */
	private String bcLineId;
	/**
	 * Toggled as a pair by the callback: a null bean shows no_content, and a state other than "0"
	 * shows detail_layout, while the login path touches neither.
	 */
	private LinearLayout no_content, detail_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charteredbus_detail);
		initView();
		initEvent();
		bcLineId = getIntent().getStringExtra("line_id");
		// The views and the back listener are set up before the request, because the callback
		// writes to the views as soon as the reply arrives.
		getCharteredBusDetail(bcLineId);
	}

	private void initView() {
		initTopBar();
		startStation = (TextView) findViewById(R.id.start_station_name);
		endStation = (TextView) findViewById(R.id.end_station_name);
		travel_arrangements = (TextView) findViewById(R.id.tv_travel_arrangements);
		charteredBus_mode = (TextView) findViewById(R.id.tv_charteredbus_mode);
		departureTime = (TextView) findViewById(R.id.tv_scheduled_time);
		return_time = (TextView) findViewById(R.id.tv_return_time);
		bus_age = (TextView) findViewById(R.id.tv_bus_age);
		total_people = (TextView) findViewById(R.id.tv_total_people);
		bus_num = (TextView) findViewById(R.id.tv_bus_num);
		tv_bill = (TextView) findViewById(R.id.tv_bill);
		contact_name = (TextView) findViewById(R.id.tv_contact_name);
		contact_phone = (TextView) findViewById(R.id.tv_contact_phone);
		no_content = (LinearLayout) findViewById(R.id.ll_no_content);
		detail_layout = (LinearLayout) findViewById(R.id.detail_layout);
		departure_city = (TextView) findViewById(R.id.tv_departure_city);
		invoice_title = (TextView) findViewById(R.id.invoice_title);
	}

	/**
	 * 初始 化标题栏
	 */
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(
				R.string.requirement_detail));
	}

	private void initEvent() {
		rl_top_bar.setOnTouchListener(new ComeBackListener());
	}

	private void getCharteredBusDetail(String bcLineId) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("bcLineId", bcLineId);
		client.post(LibApplication.SERVER_URL
				+ "/app_charteredMyCar/getMyCarOrderBcLineDetail.action",
				params, new MyAsyncHttpResponseHandler(this, true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// An empty response skips all handling, so both layouts keep the
						// visibility the XML gives them.
						if (!StringUtils.isEmpty(pCallbackValue)) {
							GetCharteredBusInfoJson json = new GetCharteredBusInfoJson(
									pCallbackValue);
							CharterBusInfoBean model = json
									.parseCharterBusInfoJson();
							if (model != null) {
								// Only "0" takes the login path, so a null or any other state
								// renders the rows; e.g. state "1" fills every field.
								if (!"0".equals(model.getState())) {
									detail_layout.setVisibility(View.VISIBLE);
									no_content.setVisibility(View.GONE);
									startStation.setText(getResources()
											.getString(
													R.string.charter_start_station)
											+ model.getStartStation());
									endStation.setText(getResources()
											.getString(
													R.string.charter_end_station)
											+ model.getEndStation());
									departure_city.setText(getResources()
											.getString(R.string.departure_city)
											+ model.getCharterCityBean()
													.getDepartureCity());
									// Unlike the other rows, this one has no label resource, only
									// a leading space before the arrangement text.
									travel_arrangements
											.setText(" "
													+ model.getTravelArrangements());
									// Code "1" maps to the single_trip string, "2" to come_and_go
									// and "3" to chartered_bus_with_whole_day, and any other code
									// leaves charter_type null.
									String charter_type = null;
									if ("1".equals(model.getCharterType())) {
										charter_type = getResources()
												.getString(R.string.single_trip);
									} else if ("2".equals(model
											.getCharterType())) {
										charter_type = getResources()
												.getString(R.string.come_and_go);
									} else if ("3".equals(model
											.getCharterType())) {
										charter_type = getResources()
												.getString(
														R.string.chartered_bus_with_whole_day);
									}
									charteredBus_mode.setText(getResources()
											.getString(R.string.charter_type)
											+ charter_type);
									departureTime.setText(getResources()
											.getString(
													R.string.charter_departure_time)
											+ model.getDepartureTime());
									// The return-time row is hidden only when the resolved text
									// equals the single_trip string, which means code "1". Codes
									// "2" and "3" and unknown codes show it with the return time.
									if (getResources().getString(
											R.string.single_trip).equals(
											charter_type)) {
										return_time.setVisibility(View.GONE);
									} else {
										return_time
												.setText(getResources()
														.getString(
																R.string.charter_return_time)
														+ model.getReturnTime());
										return_time
												.setVisibility(View.VISIBLE);
									}
									bus_age.setText(getResources().getString(
											R.string.vehicle_age)
											+ model.getBusAge());
									// Counts sit between a label in front and a unit string
									// behind; e.g. 30 passengers yields the charter_total_people
									// label, then "30", then the people_ text.
									total_people
											.setText(getResources()
													.getString(
															R.string.charter_total_people)
													+ model.getTotalPeople()
													+ getString(R.string.people_));
									bus_num.setText(getResources().getString(
											R.string.charter_bus_nums)
											+ model.getTotalBus()
											+ getString(R.string.car_));
									// Bill flag "0" hides the invoice-title row, and "1" shows it
									// with the title after its label. Any other value runs neither
									// branch, so tv_bill and invoice_title keep their current text
									// and visibility.
									if ("0".equals(model.getIsBill())) {
										tv_bill.setText(getResources()
												.getString(
														R.string.chartered_bus_no_need_bill));
										invoice_title.setVisibility(View.GONE);
									} else if ("1".equals(model.getIsBill())) {
										tv_bill.setText(getResources()
												.getString(
														R.string.chartered_bus_need_bill));
										invoice_title.setVisibility(View.VISIBLE);
										invoice_title.setText(getResources()
												.getString(
														R.string.invoice_title)
												+ model.getInvoiceTitle());
									}
									contact_name
											.setText(getResources()
													.getString(
															R.string.charter_bus_contact)
													+ model.getContactName());
									contact_phone.setText(getResources()
											.getString(
													R.string.charter_bus_tel)
											+ model.getContactTel());
								} else {
									// Login is started on top of this screen, no rows are filled,
									// and finish() is not called here.
									Intent intent = new Intent(
											CharteredBusDetailActivity.this,
											LoginActivity.class);
									CharteredBusDetailActivity.this
											.startActivity(intent);
								}
							} else {
								// Reached only when the parser returns null, and the empty-state
								// layout then replaces the detail rows.
								detail_layout.setVisibility(View.GONE);
								no_content.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}
}
