/*
 * Lets a signed-in user submit a personal commute line, with a home and a company station plus
 * going-to-work and leaving times. Stations come from the launching intent or from
 * HomepageStationSearchActivity results, and times come from a reusable TimePickerDialog. Pressing
 * release checks the inputs and then requires a logged-in user. It then asks Baidu's
 * RoutePlanSearch for a driving route between the two stations. The route callback turns the route
 * length into whole kilometres and always goes on to addUserLine, which posts the line. The
 * server's a1 code then picks a success dialog or an error toast.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.view.CustomProgressDialog;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.StationSearchBean;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.utils.ScreenUtil;
import syvevo.zxbs.view.TimePickerDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个性路线
 */
public class CustomIndividualLineActivity extends BaseActivity {

	/**
	 * The two request codes tell onActivityResult which station field a search result fills.
	 */
	private static final int START_STATION_REQUEST_CODE = 1;  // 起始站点
	private static final int END_STATION_REQUEST_CODE = 2;  // 终点站点
	
	private TextView tv_start;
	private TextView tv_end;
	private TextView tv_work;
	private TextView tv_off;
	private TextView tv_release;
	private TimePickerDialog timePickDialog;
	/**
	 * Whole-kilometre string written by the driving route callback and read by addUserLine; it is
	 * "0" when the search fails or the length is not positive.
	 */
	private String distance;
	private RoutePlanSearch mSearch;
	private StationSearchBean startBean;//起始点数据实体
	private StationSearchBean endBean;//终点数据实体
	/**
	 * Created on the first release, shown before the route search, and dismissed only in
	 * addUserLine's success or failure callbacks.
	 */
	private CustomProgressDialog progDialog;		//进度条对话框
	private TextView tv_middle_title;//居中的头部
	private TextView tv_right_title;
	private RelativeLayout rl_top_bar;//上方标题栏
	/**
	 * Hours offered by the picker: three morning hours and four evening hours.
	 */
	private List<String> hours;
	private List<String> minutes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_individual_line_layout);
		initView();
		initData();
		// Must run before initEvent, which registers the route listener on mSearch.
		initBaiduMap();
		initEvent();
	}
	
	/**
	 * 初始化百度地图请求方法
	 */
	private void initBaiduMap(){
		mSearch = RoutePlanSearch.newInstance();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the route search; nulling it makes a second call skip the destroy.
		if(mSearch!=null){
			mSearch.destroy();
			mSearch = null;
		}
		super.onDestroy();
	}
	
	private void initView() {
		initTopBar();
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		tv_work = (TextView) findViewById(R.id.tv_work);
		tv_off = (TextView) findViewById(R.id.tv_off);
		tv_release = (TextView) findViewById(R.id.tv_release);
	}
	
	/**
	 * 初始化顶部
	 */
	private void initTopBar(){
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_right_title = (TextView) findViewById(R.id.tv_right_title);
		
	}

	private void initData() {
		tv_middle_title.setText(getResources().getString(R.string.tab_release));
		tv_right_title.setText(getResources().getString(R.string.custom_made));
		hours = new ArrayList<>();
		hours.add("06");
		hours.add("07");
		hours.add("08");
		hours.add("17");
		hours.add("18");
		hours.add("19");
		hours.add("20");
		
		minutes = new ArrayList<>();
		// Builds twelve two-digit minute labels in steps of five: i=1 gives "05", i=2 gives "10",
		// and i=11 gives "55".
		for (int i = 0; i < 12; i++) {
			if(i*5<10){
				minutes.add("0" + i*5);
			}else{
				minutes.add(i*5+"");
			}
		}
		// A search result hands on its two stations and the going-to-work time picked there.
		startBean = (StationSearchBean) getIntent().getSerializableExtra("startBean");
		endBean = (StationSearchBean) getIntent().getSerializableExtra("endBean");
		if(startBean!=null){
			tv_start.setText(startBean.getA1());
		}
		if(endBean!=null){
			tv_end.setText(endBean.getA1());
		}
		tv_work.setText(getIntent().getStringExtra("workTime"));
	}
	
	private void initEvent() {
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		tv_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomIndividualLineActivity.this,HomepageStationSearchActivity.class);
				// Both station fields open the same search page with the same extra; only the
				// request code separates the two results.
				intent.putExtra("comeFrom","CustomIndividualLineActivity");
				startActivityForResult(intent, START_STATION_REQUEST_CODE);
			}
		});
		tv_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomIndividualLineActivity.this,HomepageStationSearchActivity.class);
				intent.putExtra("comeFrom","CustomIndividualLineActivity");
				startActivityForResult(intent, END_STATION_REQUEST_CODE);
			}
		});
		tv_work.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectWorkAndOffTime(true);
			}
		});
		tv_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectWorkAndOffTime(false);
			}
		});
		
		//进入发起的路线页面
		tv_right_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomIndividualLineActivity.this,MyInitiateRouteActivity.class);
				startActivity(intent); 
				// Finishing here keeps back navigation from returning to this form.
				finish();
			}
		});
		
		//录入
		tv_release.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String wTime = tv_work.getText().toString();
				String oTime = tv_off.getText().toString();
				// Only the first missing item is reported, in this order: work time, leaving time,
				// home station, company station. For example, with both times set and no end
				// station, the input_company_address toast shows.
				if(startBean==null||endBean==null||wTime==null||oTime==null||"".equals(wTime)||"".equals(oTime)){
					if(null==wTime||"".equals(wTime)){
						ToastUtil.doToast(CustomIndividualLineActivity.this, getResources().getString(R.string.choose_work_time));
					}else if(null==oTime||"".equals(oTime)){
						ToastUtil.doToast(CustomIndividualLineActivity.this, getResources().getString(R.string.choose_closing_time));
					}else{
						if(startBean==null){
							ToastUtil.doToast(CustomIndividualLineActivity.this, getResources().getString(R.string.input_home_address));
						}else if(endBean==null){
							ToastUtil.doToast(CustomIndividualLineActivity.this, getResources().getString(R.string.input_company_address));
						}
					}
				} else {
					// With no user signed in, only the login page opens; the form keeps its
					// values, and release must be pressed again after login.
					if(IApplication.userInfor==null){
						Intent intent = new Intent(CustomIndividualLineActivity.this,LoginActivity.class);
						intent.putExtra("EnrollOnlineActivity", "CustomIndividualLineActivity");
						startActivity(intent);
					} else {
						String sA1 = startBean.getA1();
						String eA1 = endBean.getA1();
						// The names are checked so that the same station cannot be picked as both
						// home and company.
						if(sA1==null||eA1==null||"".equals(sA1)||sA1.equals(eA1)){
							ToastUtil.doToast(CustomIndividualLineActivity.this, getResources().getString(R.string.rechoose_home_company));
						}else{
							// A2 is read as longitude and A3 as latitude, matching LatLng(lat,
							// lng) below. Values not parsed before an exception stay 0, and the
							// search still runs.
							double sLng = 0, sLat = 0, eLng = 0, eLat = 0;
							try {
								sLng = Double.valueOf(startBean.getA2());
								sLat = Double.valueOf(startBean.getA3());
								eLng = Double.valueOf(endBean.getA2());
								eLat = Double.valueOf(endBean.getA3());
							} catch (Exception e) {
								
							}
							if(progDialog==null){
								progDialog =  new  CustomProgressDialog(CustomIndividualLineActivity.this);
							}
							progDialog.show();
							PlanNode stNode = PlanNode.withLocation(new LatLng(sLat, sLng));
						    PlanNode enNode = PlanNode.withLocation(new LatLng(eLat, eLng));
						    // The search is asynchronous; its result arrives in
						    // onGetDrivingRouteResult, registered below, which then submits the
						    // line.
						    mSearch.drivingSearch((new DrivingRoutePlanOption())
						            .from(stNode)
						            .to(enNode));
						}
					}
				}
			}
		});
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult arg0) {
			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				// Only the first route line is used for the distance.
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					int dist = ((DrivingRouteLine) result.getRouteLines().get(0)).getDistance();
					if(dist>0){
						DecimalFormat df = new DecimalFormat("#");
						// Rounded to whole km: 12345 gives "12" and 800 gives "1".
						distance = df.format(dist/1000.0);
					}else{
						distance = "0";
					}
				}else{
					distance = "0";
				}
				// Called for every search outcome, so a line is posted even with a distance of
				// "0".
				addUserLine();
			}
		});
	}
	
	/**
	 * 录入乘客用户线路
	 */
	private void addUserLine() {
		AsyncHttpClient httpclient = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		// hlat/hlon come from the start bean's A3/A2 and clat/clon from the end bean's. cityName
		// is the city last stored in application.current_city, for example by
		// ChooseOpenedCityActivity.
		params.put("stime", tv_work.getText().toString());
		params.put("xtime", tv_off.getText().toString());
		params.put("haddr", startBean.getA1());
		params.put("caddr", endBean.getA1());
		params.put("hlat", startBean.getA3());
		params.put("hlon", startBean.getA2());
		params.put("clat", endBean.getA3());
		params.put("clon", endBean.getA2());
		params.put("km", distance);
		params.put("cityName", application.current_city);
		String url = LibApplication.SERVER_URL	+ "/app_lineInfo/addUserLine.action";
		httpclient.post(url, params, new MyAsyncHttpResponseHandler(this, true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				if(progDialog!=null){
					progDialog.dismiss();
				}
				// a1 "1" opens the success dialog, "0" shows release_fail, "2" shows
				// more_than_5_lines, and "3" shows have_enrolled_this_line. Any other value shows
				// nothing, and a reply that is not JSON shows data_exception.
				if (!StringUtils.isEmpty(pCallbackValue)) {
					JSONObject jObj;
					try {
						jObj = new JSONObject(pCallbackValue);
						String a1 = jObj.optString("a1");
						if("1".equals(a1)){
							showReleaseSuccessDialog();
						}else if("0".equals(a1)){
							ToastUtil.doToast(CustomIndividualLineActivity.this, getResources().getString(R.string.release_fail));
						}else if("2".equals(a1)){
							ToastUtil.doToast(CustomIndividualLineActivity.this, getResources().getString(R.string.more_than_5_lines));
						}else if("3".equals(a1)){
							ToastUtil.doToast(CustomIndividualLineActivity.this, getResources().getString(R.string.have_enrolled_this_line));
						}
					} catch (JSONException e) {
						ToastUtil.doToast(CustomIndividualLineActivity.this, getResources().getString(R.string.data_exception));
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// On failure only the progress dialog is closed here; the form keeps its values
				// for another try.
				if(progDialog!=null){
					progDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * 录入线路成功弹框
	 */
	private void showReleaseSuccessDialog() {
		// The message and two button labels; submit opens the list of released routes, and cancel
		// clears the form for a new entry.
		final DialogUtil dialogUtil = new DialogUtil(this, null, getResources().getString(R.string.release_success_hint), 
				getResources().getString(R.string.bus_confirm), getResources().getString(R.string.search_released_route));
		dialogUtil.show();
		// Not cancelable, so back or an outside tap cannot close it; the user must pick one of the
		// two buttons.
		dialogUtil.setCancelable(false);
		dialogUtil.setSubmitListener(new DialogUtil.DialogSubmitInterface() {
			@Override
			public void dialogSubmitCallback() {
				Intent intent = new Intent(CustomIndividualLineActivity.this, MyInitiateRouteActivity.class);
				startActivity(intent);
				finish();
			}
		});
		dialogUtil.setCancelListener(new DialogUtil.DialogCancelInterface() {
			
			@Override
			public void dialogCancelCallback() {
				// Clearing the beans as well as the texts makes the next release fail validation
				// until new stations are chosen.
				dialogUtil.dismiss();
				tv_work.setText("");
				tv_off.setText("");
				tv_start.setText("");
				tv_end.setText("");
				startBean = null;
				endBean = null;
			}
		});
		
		
	}

	/**
	 * 选择上下班时间
	 * @param workTime 上班时间：true;下班时间：false
	 */
	private void selectWorkAndOffTime(final Boolean workTime) {
		// A single dialog is reused; its listeners are replaced on every call, so the captured
		// workTime flag decides which field receives the picked time.
		if(timePickDialog==null){
			timePickDialog = new TimePickerDialog(this, "", "");
		}
		timePickDialog.show();
		timePickDialog.setSubmitListener(new TimePickerDialog.TimeDialogSubmitInterface() {
			
			@Override
			public void dialogSubmitCallback(String time) {
				if(workTime){
					tv_work.setText(time);
				}else{
					tv_off.setText(time);
				}
				timePickDialog.cancel();
			}
		});
		timePickDialog.setCancelListener(new TimePickerDialog.TimeDialogCancelInterface() {
			
			@Override
			public void dialogCancelCallback() {
				timePickDialog.cancel();
			}
		});
		if(workTime){
			timePickDialog.initData(hours, minutes, 1, 1);
		}else{
			timePickDialog.initData(hours, minutes, 3, 1);
		}
		Window dialogWindow = timePickDialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		int screenWidth = ScreenUtil.getWidth(this);
		int screenHight = ScreenUtil.getHight(this);
		// The dialog is sized to 85% of the screen width and half its height; a 1080x1920 screen
		// gives 918x960.
		params.width = (int) (screenWidth * 0.85);
		params.height = (int) (screenHight * 0.5);
		dialogWindow.setAttributes(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A search page closed without returning data leaves both stations unchanged.
		if(data==null){
			return;
		}
		// Only result codes 0 and 5 are handled; any other code is ignored.
		if(resultCode==0||resultCode==5){
			switch (requestCode) {
			
			case START_STATION_REQUEST_CODE:
				// A result without a Bean extra sets the bean to null but leaves the old name
				// shown in the field.
				startBean = (StationSearchBean) data.getSerializableExtra("Bean");
				if(startBean!=null){
					tv_start.setText(startBean.getA1());
				}
				break;
			case  END_STATION_REQUEST_CODE:
				endBean = (StationSearchBean) data.getSerializableExtra("Bean");
				if(endBean!=null){
					tv_end.setText(endBean.getA1());
				}
				break;
			}
		}
	}
}
