/*
 * Runs a bus route search screen. The user picks start and end stations through a search screen
 * opened for a result, can swap or clear them, and the search button passes both station beans to
 * a results screen. On resume it posts the current coordinates and city to the server and fills a
 * list with history or nearby lines. A banner cycles ad images from the application-wide ad list
 * and routes clicks either to an in-app screen or to a content page. Once per day it asks the
 * server whether to show a full-screen guide dialog that counts down and closes itself. Setup
 * order matters: onCreate builds the adapter, then onActivityCreated finds views, runs initData
 * (which also loads preferences) and then initEvent.
 */
package syvevo.zxbs.fragment;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.lib.util.TimeTool;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.PurchaseTicketHistoryAdapter;
import syvevo.zxbs.beans.HomePageAdcolumnBean;
import syvevo.zxbs.beans.PurchaseTicketHistoryBean;
import syvevo.zxbs.beans.StationSearchBean;
import syvevo.zxbs.beans.UserInfoModel;
import syvevo.zxbs.controller.bus.BusSearchResultActivity;
import syvevo.zxbs.controller.bus.ChooseToBookActivity2;
import syvevo.zxbs.controller.bus.HomePagerAdContentActivity;
import syvevo.zxbs.controller.bus.SearchNearbyRouteActivity;
import syvevo.zxbs.controller.bus.SearchStationFromBaiduActivity;
import syvevo.zxbs.controller.charteredBus.CharteredBusStep1Activity;
import syvevo.zxbs.controller.common.RecommendActivity;
import syvevo.zxbs.utils.ScreenUtil;
import syvevo.zxbs.view.SyvevoImageCycleView;
import syvevo.zxbs.view.MyListView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteFragment extends BaseFragment {

	/**
	 * Host activity captured in onCreate. Used for resources, intents and analytics throughout, so
	 * nothing here may run before onCreate.
	 */
	private Context context = null;

	private TextView tv_search;
	private TextView tv_start;
	private TextView tv_end;
	private TextView tv_nearby_route;
	private TextView tv_list_tip;
	private ImageView iv_change;
	private MyListView lv_content;
	private SyvevoImageCycleView mAdView;
	private LinearLayout ll_main;
	private ImageView iv_station_clear;

	/**
	 * Filled in the same order as IApplication.adcolumnBeans, so a banner position also indexes
	 * that list in the click listener.
	 */
	private ArrayList<String> mImageUrl; // 广告图片路径

	/**
	 * Shared with the adapter and refilled in place with clear and addAll, so the adapter never
	 * needs a new list reference.
	 */
	private ArrayList<PurchaseTicketHistoryBean> historyBeans;
	private PurchaseTicketHistoryAdapter adapter;
	/**
	 * Start and end codes pick which bean onActivityResult fills. A LOGIN_APP result with
	 * RESULT_OK reloads the history list.
	 */
	private static final int START_STATION_REQUEST_CODE = 1;
	private static final int END_STATION_REQUEST_CODE = 2;
	private static final int LOGIN_APP = 4;

	private IApplication application;
	/**
	 * Extra key and value sent only when the start field opens the station search, so that screen
	 * can tell the start field from the end field.
	 */
	public static final String CLICK_TYPE = "click_type";
	public static final String TYPE_VALUE = "click_start";
	/**
	 * A null bean means that field is unset; search needs at least one set. A bean whose field
	 * shows the current-location text gets its coordinates filled in at search time.
	 */
	private StationSearchBean startBean;
	private StationSearchBean endBean;
	private SharedPreferences preferences;

	private ScrollView sv_content;
	/**
	 * Same value, -1, as Activity.RESULT_OK; compared with the login result code.
	 */
	private static final int RESULT_OK = -1;

	/**
	 * Example: a screen height of 1920 px gives a banner height of (int)(1920 × 0.25) = 480 px.
	 */
	private static final double BANNER_RATIO = 0.25;// 广告栏高度占屏幕高度的比例

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.route_fragment_layout, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		System.err.println("onResume");
		try {
			// The history request runs only while the fragment is attached and visible. Any
			// exception during setup is swallowed so initStations still runs.
			if (isAdded() && !this.isHidden()) {
				doGetHistoryLine(false);
			}
		} catch (Exception e) {
		}
		initStations();
	}

	/**
	 * Restores the start field to the current-location text only when both beans are null, for
	 * example after the clear button. A partly filled selection is left as it is.
	 */
	public void initStations() {
		if (startBean == null && endBean == null) {
			startBean = new StationSearchBean();
			tv_start.setText(context.getResources().getString(R.string.current_location));
			tv_end.setText("");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		historyBeans = new ArrayList<PurchaseTicketHistoryBean>();

		adapter = new PurchaseTicketHistoryAdapter(historyBeans, context);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast works because context was set from getActivity() in onCreate. initView must
		// come first because every later step uses the views, and initData sets preferences before
		// the notLogin check below reads them.
		Activity act = (Activity) context;
		application = ((IApplication) act.getApplication());
		initView();
		disableAutoScrollToBottom();
		initData();
		initEvent();

		// If the stored notLogin flag is not set, the saved user fields are loaded into the global
		// user model.
		boolean notLogin = SharPreferenceTool.getBValue(preferences, "notLogin");
		if (!notLogin) {
			setUserInforData();
		}

	}

	private void initView() {
		// 初始化控件
		mAdView = (SyvevoImageCycleView) getView().findViewById(R.id.syvevo_ad);
		tv_search = (TextView) getView().findViewById(R.id.tv_search);
		tv_start = (TextView) getView().findViewById(R.id.tv_start);
		tv_end = (TextView) getView().findViewById(R.id.tv_end);

		lv_content = (MyListView) getView().findViewById(R.id.lv_content);
		lv_content.setHaveScrollbar(false);

		tv_nearby_route = (TextView) getView().findViewById(R.id.tv_nearby_route);
		iv_change = (ImageView) getView().findViewById(R.id.iv_change);

		tv_list_tip = (TextView) getView().findViewById(R.id.tv_list_tip);

		sv_content = (ScrollView) getView().findViewById(R.id.sv_content);

		ll_main = (LinearLayout) getView().findViewById(R.id.ll_main);

		iv_station_clear = (ImageView) getView().findViewById(R.id.iv_station_clear);

	}

	/**
	 * Builds the banner URL list, sizes and starts the banner, attaches the adapter, resets the
	 * start bean, loads preferences and then runs the daily guide check. That check needs
	 * preferences, so it comes last.
	 */
	private void initData() {
		mImageUrl = new ArrayList<String>();

		if(IApplication.adcolumnBeans != null && IApplication.adcolumnBeans.size() > 0){
			for (HomePageAdcolumnBean adcolumnBean : IApplication.adcolumnBeans) {
				mImageUrl.add(adcolumnBean.getFtpRelativeAddress());
			}
		}
		mAdView.setImageResources(mImageUrl, mAdCycleViewListener);// 设置图片资源

		// The height is set before startImageCycle so the banner starts at its final size.
		initHeight();
		if (mAdView != null) {
			mAdView.startImageCycle();
		}
		// 设置adapter
		lv_content.setAdapter(adapter);
		// Gives the start field an empty bean without changing its text, so search is not blocked
		// by the "both null" check.
		startBean = new StationSearchBean();
		preferences=getActivity().getSharedPreferences("check",Context.MODE_PRIVATE);

		initGuide();
	}


	/**
	 * Works out a day value and compares it with the day last stored. If they differ it asks the
	 * server once and records the new day.
	 */
	private void initGuide(){
		String sysTime=SharPreferenceTool.getValue(preferences,"systemTime");
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
		String nowDateT;
		// The stored systemTime is used when it has at least 11 characters, otherwise today's
		// date. parse reads from the start of the text, so the trailing eleventh character is
		// ignored and only the yyyy-MM-dd part sets the day.
		if(sysTime!=null && !"".equals(sysTime) && sysTime.length()>=11){
			nowDateT = sysTime.substring(0,11);
		}else{
			Date date=new Date(System.currentTimeMillis());//获取当前时间
			nowDateT=df.format(date);
		}
		Date date = null;
		try {
			date = df.parse(nowDateT);
			long last_time=SharPreferenceTool.getLongValue(preferences,"guide_hui_li_cai_last_time");

			// A non-zero day difference triggers the server check. The new day is stored right
			// away, before any response, so a failed request is not retried until the next day.
			if(TimeTool.getDaySub(last_time,date.getTime())!=0){
				//每天检查一次是否显示引导
				doGetIsStopAd();
				SharPreferenceTool.putValue(preferences,"guide_hui_li_cai_last_time",date.getTime());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts with no parameters. The guide is shown only when the response's a1 field is exactly
	 * "0"; a missing field gives null and shows nothing.
	 */
	private void doGetIsStopAd() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();

		client.post(LibApplication.SERVER_URL + "/app_carpooling/isStopAd",
				new MyAsyncHttpResponseHandler(getActivity(), false) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// pCallbackValue is read after the base handler's onSuccess has run. An
						// empty value is skipped.
						if (pCallbackValue != null && !"".equals(pCallbackValue)) {
							try {
								JSONObject dataJson = new JSONObject(pCallbackValue);
								String a1 = dataJson.optString("a1", null);
								if("0".equals(a1)){
									showGuide();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Makes the window full screen, shows the guide dialog and starts a five-step countdown. Every
	 * way of dismissing it runs the dismiss listener, which stops the timer and restores the
	 * window flags.
	 */
	private void showGuide(){

		//隐藏状态栏
		final Activity activity = getActivity();
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			final Dialog guideDialog = new Dialog(context, R.style.Dialog_guide_no_animate);
			View view = LayoutInflater.from(context).inflate(R.layout.home_page_guide_view, null);
			LinearLayout ll_skip = (LinearLayout)view.findViewById(R.id.ll_skip);
			final TextView tv_free_get = (TextView)view.findViewById(R.id.tv_free_get);
			final TextView tv_count = (TextView)view.findViewById(R.id.tv_count);

			// Skip only closes the dialog; the other button opens the promotion page first.
			ll_skip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guideDialog.dismiss();
				}
			});
			tv_free_get.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					handleDismiss(guideDialog);
				}
			});

			guideDialog.setContentView(view);
			guideDialog.setCancelable(true);
			guideDialog.show();


			final Timer timer=new Timer();
			// The timer thread cannot touch views, so each tick is sent to this handler, which
			// updates the count text or closes the dialog.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 1) {
						// msg.obj holds the boxed Integer count from obtainMessage, and this cast
						// unboxes it.
						int time = (int) msg.obj;
						if(time==0){
							if(guideDialog.isShowing()){
								guideDialog.dismiss();
							}
						}else{
							tv_count.setText(""+time);
						}
					}
				}
			};

			// Ticks send counts 5, 4, 3, 2 and 1 at 0.3 s, 1.3 s, 2.3 s, 3.3 s and 4.3 s. The
			// sixth tick, 0, closes the dialog at about 5.3 s.
			TimerTask timerTask=new TimerTask() {
				public int count = 5;
				@Override
				public void run() {
					handler.sendMessage(handler.obtainMessage(1, count));
					count--;
				}
			};
			timer.schedule(timerTask,300,1000);

			// Runs for skip, the promotion button, the countdown and back-key cancel. It cancels
			// the timer so ticks stop, then swaps the full-screen flag for a translucent status
			// bar on KitKat and later.
			guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					if(timer!=null){
						timer.cancel();
					}
					//清除标志
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						//透明状态栏
						activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					}
				}
			});

		} catch (Exception e) {

		}
	}

	/**
	 * Opens the content page with a bean built here, holding only a title and a fixed link. It
	 * then dismisses the dialog, which triggers the dismiss listener's cleanup.
	 */
	private void handleDismiss(Dialog guideDialog){
		Intent intent = new Intent(context, HomePagerAdContentActivity.class);
		HomePageAdcolumnBean bean=new HomePageAdcolumnBean();
		bean.setAdTitle(getResources().getString(R.string.hui_li_cai));
		bean.setChainedAddress("http://static.promo.example/promotions/huilc/");
		intent.putExtra("HomePageAdcolumnBean", bean);
		startActivity(intent);
		guideDialog.dismiss();
	}

	/**
	 * Does nothing until both the location city and the current city are known. A field is treated
	 * as holding the current location by comparing its displayed text with the current_location
	 * string.
	 */
	public void reFreshView() {
		if (application.location_city == null || application.current_city == null) {
			return;
		}
		if (application.location_city.equals(application.current_city)) {
			// In the same city, the nearby button is shown only when MenuLeftFragment.isChange is
			// true. The flag is then reset, so this happens once per change.
			if (MenuLeftFragment.isChange != null && MenuLeftFragment.isChange) {
				tv_nearby_route.setVisibility(View.VISIBLE);
				MenuLeftFragment.isChange = false;
			}
		} else {
			tv_nearby_route.setVisibility(View.INVISIBLE);
			//如果输入或者输出包含了位置信息，那么他的文字会是当前位置，所以也要清空
			if (context.getResources().getString(R.string.current_location).equals(tv_start.getText().toString())) {
				startBean = null;
				tv_start.setText("");
			}

			if (context.getResources().getString(R.string.current_location).equals(tv_end.getText().toString())) {
				endBean = null;
				tv_end.setText("");
			}
		}
	}

	// 获取历史线路
	public void doGetHistoryLine(boolean bool) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();

		params.put("lat", "" + application.mLatLng.latitude);
		params.put("lon", "" + application.mLatLng.longitude);
		params.put("cityName", application.current_city);

		client.post(LibApplication.SERVER_URL + "/app_lineInfo/getHistoryLine.action", params,
				new MyAsyncHttpResponseHandler(getActivity(), bool) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// When the fragment's isFinish flag is set the reply is dropped, so views
						// are not updated after the screen has finished.
						if (RouteFragment.this.isFinish) {
							return;
						}
						if (!StringUtils.isEmpty(pCallbackValue)) {
							try {
								Type type = new TypeToken<ArrayList<PurchaseTicketHistoryBean>>() {
								}.getType();
								List<PurchaseTicketHistoryBean> list = JsonUtils.jsonToArray(pCallbackValue, type);
								if (list != null && list.size() > 0) {
									String state = list.get(0).getA8();
									//判断什么时候要显示历史购票
									if ("1".equals(state)) {// 显示历史购票
										tv_list_tip.setText(context.getResources().getString(R.string.histroy_buy));
									} else if ("2".equals(state)) {// 显示附近线路
										tv_list_tip.setText(context.getResources().getString(R.string.near_by_route));
									}
									lv_content.setVisibility(View.VISIBLE);
									historyBeans.clear();
									historyBeans.addAll(list);
									adapter.notifyDataSetChanged();
									ll_main.setBackgroundColor(context.getResources().getColor(R.color.background));
									tv_list_tip.setVisibility(View.VISIBLE);
								} else {
									// 没有历史线路的时候不显示
									tv_list_tip.setVisibility(View.GONE);
									lv_content.setVisibility(View.GONE);
									ll_main.setBackgroundColor(context.getResources().getColor(R.color.white));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				});
	}

	/**
	 * Casts to LinearLayout.LayoutParams, so the banner must sit inside a LinearLayout or this
	 * throws.
	 */
	private void initHeight(){
		LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) mAdView.getLayoutParams();
		params.height=(int) (ScreenUtil.getHight(context)*BANNER_RATIO);
		mAdView.setLayoutParams(params);
	}
	private void initEvent() {
		// Clears both beans and texts. The next onResume then puts back the current-location start
		// through initStations.
		iv_station_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startBean = null;
				endBean = null;
				tv_start.setText("");
				tv_end.setText("");
				MobclickAgent.onEvent(context, "clear_on_off_station", "clear_on_off_station");
			}
		});

		// 搜索按钮点击事件
		tv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one of the two beans may be set. A missing one is sent to the results
				// screen as a null extra.
				if (startBean == null && endBean == null) {
					ToastUtil.doToast(context, context.getResources().getString(R.string.input_start));
					return;
				}
				Intent intent = new Intent(context, BusSearchResultActivity.class);
				// The current location is recognised by the field text. Longitude goes into A2 and
				// latitude into A3 from mLatLng every time, while street and address are added
				// only when mLocation exists.
				if (context.getResources().getString(R.string.current_location).equals(tv_start.getText().toString())) {
					//设置出发点为当前位置
					if (application.mLocation != null) {
						startBean.setA1(application.mLocation.getStreet());
						startBean.setA4(application.mLocation.getAddrStr());
					}
					startBean.setA2("" + application.mLatLng.longitude);
					startBean.setA3("" + application.mLatLng.latitude);
				}
				if (context.getResources().getString(R.string.current_location).equals(tv_end.getText().toString())) {
					//设置终点为当前位置
					if (application.mLocation != null) {
						endBean.setA1(application.mLocation.getStreet());
						endBean.setA4(application.mLocation.getAddrStr());
					}
					endBean.setA2("" + application.mLatLng.longitude);
					endBean.setA3("" + application.mLatLng.latitude);
				}

				intent.putExtra("startBean", startBean);
				intent.putExtra("endBean", endBean);

				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "search_bus", "search_bus");
			}
		});
		// 输入起点事件
		tv_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the start search sends CLICK_TYPE; the end search sends no extra.
				Intent intent = new Intent(context, SearchStationFromBaiduActivity.class);
				intent.putExtra(CLICK_TYPE, TYPE_VALUE);
				startActivityForResult(intent, START_STATION_REQUEST_CODE);
				MobclickAgent.onEvent(context, "start_select_event", "start station search");
			}
		});

		// 输入终点事件
		tv_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchStationFromBaiduActivity.class);
				startActivityForResult(intent, END_STATION_REQUEST_CODE);
				MobclickAgent.onEvent(context, "end_select_event", "end station search");
			}
		});

		// 购票按钮点击事件
		adapter.setPurchaseButtonClick(new PurchaseTicketHistoryAdapter.OnPurchaseButtonClick() {
			@Override
			public void onClick(PurchaseTicketHistoryBean purchaseTicketHistoryBean) {
				Intent intent = new Intent(context, ChooseToBookActivity2.class);
				intent.putExtra("lineBaseId", purchaseTicketHistoryBean.getA1());
				intent.putExtra("slineId", purchaseTicketHistoryBean.getA2());
				startActivity(intent);
			}
		});

		// 进入抢票详情事件
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PurchaseTicketHistoryBean purchaseTicketHistoryBean = (PurchaseTicketHistoryBean) adapter
						.getItem(position);
				Intent intent = new Intent(context, ChooseToBookActivity2.class);
				intent.putExtra("lineBaseId", purchaseTicketHistoryBean.getA1());
				intent.putExtra("slineId", purchaseTicketHistoryBean.getA2());
				startActivity(intent);
				String history=context.getResources().getString(R.string.histroy_buy);
				// The analytics event is logged only while the heading shows the history text, not
				// the nearby text.
				if(history.equals(tv_list_tip.getText().toString())){
					MobclickAgent.onEvent(context,"search_history_ticket","search_history_ticket");
				}
			}
		});
		//搜索附近线路
		tv_nearby_route.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchNearbyRouteActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(context, "search_nearby_route", "search_nearby_route");
			}
		});

		//交换上车车站和下车车站
		iv_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Texts and beans are swapped together so each field keeps its matching bean,
				// including the current-location case.
				String start = tv_start.getText().toString();
				String end = tv_end.getText().toString();
				tv_start.setText(end);
				tv_end.setText(start);
				StationSearchBean temp = endBean;
				endBean = startBean;
				startBean = temp;

				MobclickAgent.onEvent(context, "change_on_off_station", "change_on_off_station");
			}
		});

	}

	// 广告点击事件
	private SyvevoImageCycleView.ImageCycleViewListener mAdCycleViewListener = new SyvevoImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView, int type) {
			// Only click type 0 is handled. position indexes adcolumnBeans, which matches
			// mImageUrl because initData built that list from it in order.
			if (type == 0) {
				if(IApplication.adcolumnBeans != null && IApplication.adcolumnBeans.size() > 0){
					HomePageAdcolumnBean bean = IApplication.adcolumnBeans.get(position);
					if(bean != null){
						String url = bean.getChainedAddress();
						if (!StringUtils.isEmpty(url)) {
							if (url.startsWith("pig84:")) {
								try {
									String[] part1 = url.split("//");
									if (part1 != null && part1.length >= 2) {
										String[] part2 = part1[1].split("\\?");
										if (part2 != null && part2.length >= 2) {
											if ("setting".equals(part2[0])) {
												if (!StringUtils.isEmpty(part2[1])) {
													String[] part3 = part2[1].split("=");
													if (part3 != null && part3.length >= 2) {
														String link = part3[1];
														if ("1".equals(link)) {
															//邀请好友
															Intent intent = new Intent(getActivity(), RecommendActivity.class);
															startActivity(intent);
														} else if ("2".equals(link)) {
															//包车首页
															Intent intent = new Intent(context, CharteredBusStep1Activity.class);
															startActivity(intent);
														}
													}
												}
											}
										}
									}
								} catch (Exception e) {

								}
							} else {
								// Any other non-empty link opens the content page with the whole
								// bean.
								Intent intent = new Intent(context, HomePagerAdContentActivity.class);
								intent.putExtra("HomePageAdcolumnBean", bean);
								startActivity(intent);
							}
						}
					}

					// Logged for every type-0 click while the list is non-empty, including beans
					// with empty links, using the link as the event label.
					MobclickAgent.onEvent(context, "ad_click_envent", IApplication.adcolumnBeans.get(position).getChainedAddress());
				}
			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// Loading is handed to the shared image loader instance, which fills imageView
			// asynchronously.
			ImageLoader.getInstance().displayImage(imageURL, imageView);// 必须调用此方法来填充图片
		}
	};

	@Override
	public void onDestroy() {
		// Calls the banner's pushImageCycle, the counterpart of the startImageCycle call in
		// initData, before the fragment goes away.
		if (mAdView != null) {
			mAdView.pushImageCycle();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Station results are accepted only with data present and a result code of 0 or 5. The
		// bean arrives under the "Bean" extra.
		if (data != null && (resultCode == 0 || resultCode == 5)) {

			switch (requestCode) {
				case START_STATION_REQUEST_CODE:
					// A null bean still clears the selection but leaves the old text. Only a start
					// bean marked as the current position shows the current-location text, which
					// makes search fill in live coordinates.
					startBean = (StationSearchBean) data.getSerializableExtra("Bean");
					if (startBean != null) {
						if (startBean.isCurrPosition()) {
							tv_start.setText(getResources().getString(R.string.current_location));
						} else {
							tv_start.setText(startBean.getA1());
						}
					}
					break;
				case END_STATION_REQUEST_CODE:
					endBean = (StationSearchBean) data.getSerializableExtra("Bean");
					if (endBean != null) {
						// The end field always shows A1, so it never gets the current-location
						// text from this path.
						tv_end.setText(endBean.getA1());
					}
					break;
			}
		}

		// isAdded guards against a result arriving after the fragment has detached.
		if (requestCode == LOGIN_APP && RESULT_OK == resultCode && isAdded()) {
			doGetHistoryLine(false);
		}
	}

	/**
	 * Copies nine stored strings into a new UserInfoModel and replaces IApplication.userInfor with
	 * it. Fields that were never stored are passed through as SharPreferenceTool returns them.
	 */
	private void setUserInforData() {
		String userName = SharPreferenceTool.getValue(preferences, "userName");
		String passWord = SharPreferenceTool.getValue(preferences, "password");
		String userId = SharPreferenceTool.getValue(preferences, "userId");
		String nickName = SharPreferenceTool.getValue(preferences, "nickName");
		String gender = SharPreferenceTool.getValue(preferences, "gender");
		String echoId = SharPreferenceTool.getValue(preferences, "echoId");
		String rmdSwitch = SharPreferenceTool.getValue(preferences, "rmdSwitch");
		String imId = SharPreferenceTool.getValue(preferences, "imId");
		String state = SharPreferenceTool.getValue(preferences, "state");
		UserInfoModel infoModel = new UserInfoModel();
		infoModel.setA6(userName);
		infoModel.setA8(passWord);
		infoModel.setA2(userId);
		infoModel.setA4(nickName);
		infoModel.setA5(gender);
		infoModel.setA3(echoId);
		infoModel.setA13(rmdSwitch);
		infoModel.setA12(imId);
		infoModel.setA1(state);

		IApplication.userInfor = infoModel;
	}

	/**
	 * Makes the ScrollView take focus ahead of its children, so a focusable child such as the list
	 * cannot take focus and pull the scroll position to itself.
	 */
	private void disableAutoScrollToBottom() {

		sv_content.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		sv_content.setFocusable(true);
		sv_content.setFocusableInTouchMode(true);
		sv_content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching moves focus back to the ScrollView. Returning false lets normal
				// scrolling still handle the event.
				v.requestFocusFromTouch();
				return false;
			}
		});

		// Over-scroll mode exists from API 9; setting it to never removes the edge effect.
		if (Build.VERSION.SDK_INT >= 9) {
			sv_content.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		}
	}
}
