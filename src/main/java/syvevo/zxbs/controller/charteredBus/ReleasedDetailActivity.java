/*
 * Shows a published chartered-bus request with its route details and the list of operator quotes,
 * and lets the user open a quote, view the full route or republish. onResume calls
 * getMerchantsOfferList, whose response fills busInfoBean and refills the dataSet list bound to
 * the ListView adapter. The detail and republish buttons do nothing until busInfoBean is set. The
 * adapter reports a tapped quote through handler, which opens QuotationDetailActivity.
 * Republishing fetches the line again, stores the parsed bean in IApplication.charterBusInfoBean
 * and starts CharteredBusPreviewActivity.
 */
package syvevo.zxbs.controller.charteredBus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.MerchantsOfferListAdapter;
import syvevo.zxbs.beans.CharterBusInfoBean;
import syvevo.zxbs.beans.MerchantsOfferModel;
import syvevo.zxbs.controller.parseData.GetCharteredBusInfoJson;
import syvevo.zxbs.utils.BitmapTool;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 已发布页面
 */
public class ReleasedDetailActivity extends BaseActivity {
	/**
	 * Intent extra. "historic_records" switches the offer request to the history endpoint, and the
	 * value is passed on to the preview screen when republishing.
	 */
	private String tag;
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;
	//商家报价列表
	private ListView listView;
	private TextView startStation;
	private TextView endStation;
	private TextView check_detail;
	//包车方式
	private TextView charteredBus_mode;
	//发车时间
	private TextView departureTime;
	//发布取消-没有内容
	private LinearLayout no_content;
	//商家报价内容
	private LinearLayout merchants_layout;
	//重新发布
	private TextView republish;
	//发出包车
	private String charteredLineId;
	private TextView departure_city;
	private TextView return_time;
	private TextView rejection_reason;
	/**
	 * Starts as "-1", but onCreate replaces it with the intent extra, which is null when absent.
	 * "0" makes the response show the rejection reason instead of quotes, and the value is
	 * forwarded to the quotation screen.
	 */
	private String historic_records_state = "-1";
	/**
	 * Intent extra. "approve_not_pass" also shows the rejection reason instead of quotes.
	 */
	private String order_state;
	private MerchantsOfferListAdapter adapter;
	/**
	 * The list the adapter was built on. Responses refill it in place so the adapter keeps seeing
	 * the same instance.
	 */
	private List<MerchantsOfferModel> dataSet;
	/**
	 * Null until an offer-list response parses a line. The detail and republish click handlers
	 * check it first.
	 */
	protected CharterBusInfoBean busInfoBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_released_detail);
		tag = getIntent().getStringExtra("tag");
		// initView must run before initEvent and initAdapter, which attach listeners and the
		// adapter to the views it looks up.
		initView();
		initEvent();
		initAdapter();
		// Read here but used only from onResume, which runs after onCreate, so the first request
		// already has the line id.
		charteredLineId = getIntent().getStringExtra("line_id");
		historic_records_state = getIntent().getStringExtra(
				"historic_records_state");
		order_state = getIntent().getStringExtra("order_state");
	}
	
	private void initGuide()
	{
		 // Shows the guide at most once, because the "isShow2" flag is cleared before the dialog
		 // appears.
		 SharedPreferences pref = getSharedPreferences("check", 0);
		 boolean isShow = SharPreferenceTool.getBValue(pref,"isShow2");
		if(isShow){
			SharPreferenceTool.putValue(pref, "isShow2", false);
			showTip();
		}
	}
	
	private void showTip() {
		final Dialog dlg = new Dialog(this, R.style.Dialog_Fullscreen_guide);
		ImageView imageView = new ImageView(this);
		Bitmap bm = BitmapTool.readBitMap(this, R.drawable.republish_guide);
		imageView.setImageBitmap(bm);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		dlg.setContentView(imageView);
		dlg.show();

		// 点击右上角区域关闭引导
		imageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Closes the guide only when a touch lifts in the top-right strip: y from 0 to the
				// pixel height of 48dp, and x in the rightmost tenth of the screen width. On a
				// 1080px-wide screen that is x from 972 to 1080.
				int DeleteButtonHeight = 0;
				int DeleteButtonWidth = 0;
				DeleteButtonHeight = DensityUtils.dip2px(ReleasedDetailActivity.this, 48);
				DeleteButtonWidth = getResources().getDisplayMetrics().widthPixels;
				float KNOWR_RIGHTPOS;
				float  KNOWR_BOTTOMPOS;
				KNOWR_RIGHTPOS= DeleteButtonWidth;
				KNOWR_BOTTOMPOS=0;
			
				
			    float x= event.getX();
			    float y=event.getY();

					switch (event.getAction())
					{
						
					case MotionEvent.ACTION_UP:
					    
							if(x<=KNOWR_RIGHTPOS && x>=KNOWR_RIGHTPOS*0.9 && y>=KNOWR_BOTTOMPOS && y<=DeleteButtonHeight)
								dlg.dismiss();
							
					
							
							break;
						}
				// Returning true consumes every touch on the image, so taps outside the corner
				// strip do nothing.
				return true;
			}

			
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from the quote or preview screens refreshes the
		// line and its quotes.
		getMerchantsOfferList(charteredLineId);
	}

	private void initView() {
		initTopBar();
		startStation = (TextView) findViewById(R.id.start_station_name);
		endStation = (TextView) findViewById(R.id.end_station_name);
		charteredBus_mode = (TextView) findViewById(R.id.tv_charteredbus_mode);
		departureTime = (TextView) findViewById(R.id.tv_scheduled_time);
		check_detail = (TextView) findViewById(R.id.tv_check_details);
		no_content = (LinearLayout) findViewById(R.id.ll_no_content);
		merchants_layout = (LinearLayout) findViewById(R.id.merchants_layout);
		listView = (ListView) findViewById(R.id.merchants_offer_list);
		republish = (TextView) findViewById(R.id.charteredbus_republish);
		departure_city = (TextView) findViewById(R.id.tv_departure_city);
		return_time = (TextView) findViewById(R.id.tv_return_time);
		rejection_reason = (TextView) findViewById(R.id.tv_rejection_reason);
		// Lets a long rejection reason scroll inside its TextView.
		rejection_reason.setMovementMethod(new ScrollingMovementMethod());
	}

	/**
	 * 
	 * 方法描述：初始化头部的内容
	 * 
	 * */
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.detail_route));
	}
	
	private void initAdapter() {
		dataSet = new ArrayList<MerchantsOfferModel>();
		adapter = new MerchantsOfferListAdapter(this, dataSet);
		// The adapter sends quote taps to this handler, which must exist before the list is shown.
		adapter.setHandler(handler);
		listView.setAdapter(adapter);	
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 comes from the adapter with the bidding id as a String in obj. Any other
			// code is ignored.
			case 1:
				Intent intent = new Intent(ReleasedDetailActivity.this,
						QuotationDetailActivity.class);
				intent.putExtra("bcBiddingId", (String) msg.obj);
				intent.putExtra("historic_records_state", historic_records_state);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	private void initEvent() {
		rl_top_bar.setOnTouchListener(new BaseActivity.ComeBackListener());
		check_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// busInfoBean is null before the first successful load, so early taps do nothing.
				if (busInfoBean != null) {
					Intent intent = new Intent(ReleasedDetailActivity.this,
							CharteredBusDetailActivity.class);
					intent.putExtra("line_id", busInfoBean.getLineId());
					startActivity(intent);
				}

			}
		});
		republish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//重新发布
				if (busInfoBean != null) {
					// Republishing fetches the line again from the detail endpoint, using the id
					// of the bean loaded in onResume.
					getCharteredBusDetail(busInfoBean.getLineId());
				}
			}
		});
	}

	protected void getCharteredBusDetail(final String lineId) {
		 
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("bcLineId",lineId);
		String url = LibApplication.SERVER_URL
				+ "/app_charteredMyCar/getMyCarOrderBcLineDetail.action";
		client.post(url, params, new MyAsyncHttpResponseHandler(this, true) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// pCallbackValue is an inherited field, read after super.onSuccess has run. A null
				// value and a failed parse both end in the data-exception toast.
				if (pCallbackValue != null) {
					GetCharteredBusInfoJson busInfoJson = new GetCharteredBusInfoJson(
							pCallbackValue);
					CharterBusInfoBean busInfoBean = busInfoJson
							.parseCharterBusInfoJson();
					// State "0" (not logged in) carries no line: it ends in the toast below.
					if (busInfoBean != null && !"0".equals(busInfoBean.getState())) {
						// The preview screen gets the parsed line through this static field. The
						// intent carries only the id, the tag and the source screen name.
						IApplication.charterBusInfoBean = busInfoBean;
						Intent intent = new Intent(
								ReleasedDetailActivity.this,
								CharteredBusPreviewActivity.class);
						intent.putExtra("bcLineId", lineId);
						intent.putExtra("tag", tag);
						intent.putExtra("comeFrom", "ReleasedDetailActivity");
						startActivity(intent);
					} else {
						ToastUtil
								.doToast(
										ReleasedDetailActivity.this,
										getResources().getString(
												R.string.data_exception));
					}

				} else {
					ToastUtil.doToast(ReleasedDetailActivity.this,
							getResources().getString(R.string.data_exception));
				}
		
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Failures only go to the base handler, with no toast or state change here.
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}

	/**
	 * 
	 * 方法描述：加载线路信息及商家报价列表
	 * 
	 * @param charteredLineId
	 */
	private void getMerchantsOfferList(String charteredLineId) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("charteredLineId", charteredLineId);
		String url = "";
		// Any tag other than "historic_records", including null, uses the bidding-list endpoint.
		if ("historic_records".equals(tag)) {
			url = "/app_charteredMyCar/getMyCarOrderHistoryDetail.action";
		} else {
			url = "/app_chartered/getBusinessBiddingList.action";
		}

		client.post(LibApplication.SERVER_URL + url, params,
				new MyAsyncHttpResponseHandler(this, false) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						if (pCallbackValue != null) {
							GetCharteredBusInfoJson busInfoJson = new GetCharteredBusInfoJson(
									pCallbackValue);
							busInfoJson.parseOfferList();
							// Overwritten on every response. A reply without a line sets
							// busInfoBean back to null and disables the detail and republish
							// buttons again.
							busInfoBean = busInfoJson.busInfoBean;
							List<MerchantsOfferModel> offerList = busInfoJson.offerList;
							if (busInfoBean != null) {			
								startStation.setText(busInfoBean.getStartStation());
								endStation.setText(busInfoBean.getEndStation());
								// The departure city line is left unchanged when the reply has no
								// city bean.
								if(busInfoBean.getCharterCityBean() != null){
									departure_city.setText(getResources()
											.getString(R.string.departure_city)
											+ busInfoBean.getCharterCityBean().getDepartureCity());
								}
								charteredBus_mode.setText(getResources()
										.getString(R.string.charter_type)
										+ busInfoBean.getCharterType());
								departureTime.setText(getResources().getString(
										R.string.charter_departure_time)
										+ busInfoBean.getDepartureTime());
								// The return time is shown only when the charter type text equals
								// the come-and-go or whole-day string resource. Any other type
								// hides it.
								if(getResources().getString(R.string.come_and_go).equals(busInfoBean.getCharterType())
										||getResources().getString(R.string.chartered_bus_with_whole_day).equals(busInfoBean.getCharterType()))
								{
									return_time.setVisibility(View.VISIBLE);
									return_time.setText(getResources()
											.getString(R.string.charter_return_time)
											+ busInfoBean.getReturnTime());
								}
								else
								{
									return_time.setVisibility(View.GONE);
								}
								// The rejection view takes priority: a historic state of "0" or an
								// order state of "approve_not_pass" hides both quote panels even
								// if the reply carried quotes.
								if("0".equals(historic_records_state))
								{
									rejection_reason.setVisibility(View.VISIBLE);
									merchants_layout.setVisibility(View.GONE);
									no_content.setVisibility(View.GONE);
									rejection_reason.setText(getResources()
											.getString(R.string.reasons_for_rejection)
											+ busInfoBean.getRejectionReason());
								}
								else
								{
									if("approve_not_pass".equals(order_state))
									{
										rejection_reason.setVisibility(View.VISIBLE);
										merchants_layout.setVisibility(View.GONE);
										no_content.setVisibility(View.GONE);
										rejection_reason.setText(getResources()
												.getString(R.string.reasons_for_rejection)
												+ busInfoBean.getRejectionReason());
									}
									else
									{
										if(offerList!= null && offerList.size()>0)
										{
											merchants_layout.setVisibility(View.VISIBLE);
											no_content.setVisibility(View.GONE);

											// Copies into dataSet instead of assigning offerList,
											// because the adapter holds the dataSet reference.
											dataSet.clear();																				
											for (int i=0;i<offerList.size();i++) {
												dataSet.add(offerList.get(i));
											}
										}
										else
										{			
											merchants_layout.setVisibility(View.GONE);
											no_content.setVisibility(View.VISIBLE);
										}					
										adapter.notifyDataSetChanged();
									}
								}
								
							} else {
								// No line in the reply hides both panels and shows no toast,
								// unlike the null-reply branch below.
								merchants_layout.setVisibility(View.GONE);
								no_content.setVisibility(View.GONE);
							}
						} else {
							merchants_layout.setVisibility(View.GONE);
							no_content.setVisibility(View.GONE);
							ToastUtil.doToast(ReleasedDetailActivity.this,
									getResources().getString(R.string.data_exception));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// As with republishing, failures are left to the base handler and the
						// views keep their last state.
						super.onFailure(statusCode, headers, responseBody, error);
					}
				});
	}

}
