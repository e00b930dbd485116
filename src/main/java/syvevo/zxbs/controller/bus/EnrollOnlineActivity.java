/*
 * Android screen that shows one bus line's enrollment details and lets the user enroll, choosing
 * where to board and where to get off. onCreate finds the views, attaches listeners, then initData
 * posts the line id to the server and fills the labels, the station name list and the preselected
 * stations from the reply. The boarding and drop-off rows open a popup listing only stations
 * before the chosen drop-off or after the chosen boarding point; a pick updates the label and the
 * matching station id. Submit either opens login (request 11) or confirms with a dialog and then
 * calls busLineEnroll, which sends the two station ids. After a login returns OK, the data is
 * reloaded and flag makes leaving the screen report RESULT_OK.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.PopupWindowAdapter;
import syvevo.zxbs.beans.BusOnlineModel;
import syvevo.zxbs.beans.DetailStationModel;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.parseData.GetEnrollInfoJson;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.utils.ScreenUtil;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class EnrollOnlineActivity extends BaseActivity{

	private ListView listView;

	/**
	 * Set to "need_refresh" only in onActivityResult after login succeeds; both the top-bar back
	 * tap and the hardware back key then call setResult(RESULT_OK) before finishing.
	 */
	private String flag;

	private String buslineId;
	private TextView tv_middle_title;
	private TextView tvType;
	private TextView tvGoTime;
	private TextView tvRunPeriod;
	private TextView tvTotal;
	private Button tvSubmit;
	private TextView tv_boarding_name;//上车点
	private TextView tv_drop_off_name;//下车点
	private RelativeLayout rl_top_bar;
	private RelativeLayout rl_boarding_point;
	private RelativeLayout rl_drop_off_point;

	/**
	 * Station names in route order from the latest initData reply; upList and downList are rebuilt
	 * from it on each popup open, and popup item positions index into those two lists.
	 */
	private ArrayList<String> list;    //上下车点总集合
	private ArrayList<String> upList;	//上车点列表
	private ArrayList<String> downList;	//下车点列表

	/**
	 * Maximum popup heights in pixels: screen height minus status bar minus 350dp (boarding) or
	 * 410dp (drop-off). Example: 1920px screen, 60px status bar, density 3 gives height = 1920 -
	 * 60 - 1050 = 810.
	 */
	private float height;
	private float height1;
	private LinearLayout layout;
	private PopupWindow popupWindow;
	private BusOnlineModel onlineModel;
	/**
	 * Same order as list; a chosen name is mapped back to its station id by the first model with
	 * an equal name.
	 */
	private List<DetailStationModel> details;

	/**
	 * Sent by busLineEnroll; initialised to the first and last station when the user is not yet
	 * enrolled, then replaced by popup picks.
	 */
	private String upStationId;
	private String downStationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enroll_online);
		list = new ArrayList<String>();
		upList = new ArrayList<String>();
		downList = new ArrayList<String>();

		// Order matters: views must exist before setListener attaches to them and before initData
		// writes into them.
		findViewById();

		setListener();

		initData();
	}

	private void findViewById() {

		initTopBar();	//初始化顶部栏

		tvType = (TextView) findViewById(R.id.enroll_line_type);
		tvGoTime = (TextView) findViewById(R.id.enroll_departure_time);
		tvRunPeriod = (TextView) findViewById(R.id.enroll_run_period);
		tvTotal = (TextView)findViewById(R.id.total_cast_id);
		tvSubmit = (Button)findViewById(R.id.bus_submit_order);
		rl_boarding_point = (RelativeLayout) findViewById(R.id.rl_boarding_point);
		rl_drop_off_point = (RelativeLayout) findViewById(R.id.rl_drop_off_point);
		tv_boarding_name = (TextView) findViewById(R.id.tv_boarding_name);
		tv_drop_off_name = (TextView) findViewById(R.id.tv_drop_off_name);
		// Inflated once and reused as the content of every popup; only the adapter of its list
		// view is swapped per open.
		layout = (LinearLayout) LayoutInflater.from(EnrollOnlineActivity.this).inflate(R.layout.dialog, null);
		listView = (ListView) layout.findViewById(R.id.lv_dialog);
	}

	private void initTopBar(){
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
	}

	private void setListener() {
		//点击左上角，关闭页面
		rl_top_bar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns true only for a release inside the left fifth of the bar, so other
				// touches keep the bar's normal handling. Example: 1080px wide gives backWidth
				// 216; release at x=100 closes, at x=300 does nothing.
				boolean consume = false;
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				int backWidth = metrics.widthPixels / 5;	//顶部栏左边返回键所占的横向空间
				float x = event.getX();	//获取点击X坐标
				switch (event.getAction()) {
					case  MotionEvent.ACTION_UP:		//抬起事件才触发
						if (x > backWidth || x <= 0) {
							break;
						} else {	//左上角返回键触发点击事件，关闭本页面
							if("need_refresh".equals(flag)){
								setResult(RESULT_OK);
							}
							finish();
							consume = true;
						}
						break;
					default:
						break;
				}
				return consume;
			}
		});

		tvSubmit.setOnClickListener(new SubmitOnClickListener());

		//点击上车点弹出popupWindow
		rl_boarding_point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_boarding_point.getTop();
				String downName = tv_drop_off_name.getText().toString();
				// Rebuilt each open with the stations strictly before the current drop-off.
				// Example: list [A,B,C,D] with drop-off C gives [A,B]; a name not in list gives an
				// empty popup, and a name listed twice adds the stations before each match.
				upList.clear();
				for(int i=0;i<list.size();i++){	//遍历站点列表
					if(downName.equals(list.get(i))){	//将当前已选的下车点之前的站点添加到列表中
						for(int j =0;j<i;j++){
							upList.add(list.get(j));
						}
					}
				}

				// Popup is placed under the row and shifted right by one fifth of the screen
				// width.
				int width = (int) (ScreenUtil.getWidth(EnrollOnlineActivity.this)/5.0F);
				listView.setAdapter(new PopupWindowAdapter(upList, EnrollOnlineActivity.this));
				// 45dp per station plus 20dp, capped at height. Example: 3 stations is 155dp,
				// 310px at density 2; with height 300 the popup gets 300.
				int listHeight = DensityUtils.dip2px(EnrollOnlineActivity.this, upList.size()*45+20);
				showPopupWindow(width,0,R.id.rl_boarding_point, listHeight < (int)height ? listHeight : (int)height);	//点击聚焦位置显示popWindow
			}
		});

		//点击下车点
		rl_drop_off_point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_drop_off_point.getTop();
				downList.clear();
				String upName = tv_boarding_name.getText().toString();
				// Stations strictly after the current boarding point. Example: list [A,B,C,D] with
				// boarding B gives [C,D].
				for(int i=0;i<list.size();i++){
					if(upName.equals(list.get(i))){
						for(int j =i+1;j<list.size();j++){
							downList.add(list.get(j));
						}
					}
				}

				int width = (int) (ScreenUtil.getWidth(EnrollOnlineActivity.this)/5.0F);
				listView.setAdapter(new PopupWindowAdapter(downList, EnrollOnlineActivity.this));
				int listHeight = DensityUtils.dip2px(EnrollOnlineActivity.this, downList.size()*45+20);
				// Same sizing as the boarding popup but capped by height1, which is 60dp smaller.
				showPopupWindow(width,0,R.id.rl_drop_off_point, listHeight < (int)height1 ? listHeight : (int)height1);	//点击聚焦位置显示popWindow
			}
		});
	}

	private void initData() {
		tv_middle_title.setText(getResources().getString(R.string.detail_entroll));

		Intent intent = getIntent();
		// Line id from the launching intent; it is sent in both the detail request and the enroll
		// request.
		buslineId = intent.getStringExtra("busline_id");

		//上车点弹出框最大高度
		height = ScreenUtil.getHight(this)
				- ScreenUtil.getStatusBarHeight(this)
				- DensityUtils.dip2px(this, 350);
		//下车点弹出框最大高度
		height1 = ScreenUtil.getHight(this)
				- ScreenUtil.getStatusBarHeight(this)
				- DensityUtils.dip2px(this, 410);
		//请求上下车点
		AsyncHttpClient asyClient = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("lineBaseId", buslineId);
		asyClient.post(LibApplication.SERVER_URL+"/app_lineInfo/getZMLine.action", params, new MyAsyncHttpResponseHandler(EnrollOnlineActivity.this, true) {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				super.onSuccess(arg0, arg1, arg2);
				// pCallbackValue is read after super.onSuccess; a null or empty reply leaves the
				// screen unchanged with no message.
				if(pCallbackValue!=null&&!"".equals(pCallbackValue)){
					GetEnrollInfoJson parse = new GetEnrollInfoJson(pCallbackValue);
					parse.parseEnrollInfoJson();
					onlineModel = parse.onlineModel;
					details = parse.stationList;
					// The preselection below reads details at 0 and size-1, so at least one
					// station is required; otherwise a data-error toast is shown.
					if(onlineModel!=null&&details.size()>=1){
						// Cleared because initData runs again after login, and the names would
						// otherwise be appended twice.
						list.clear();
						for(DetailStationModel station : details){		//获取该线路所有站点
							list.add(station.getStationName());
						}

						tvTotal.setText(getResources().getString(R.string.had_enroll_tip)+onlineModel.getApplicantNum()+
								getResources().getString(R.string.people));
						tvRunPeriod.setText(onlineModel.getSchedule());
						tvType.setText(onlineModel.getType());
						tvGoTime.setText(onlineModel.getStartTime());

						// "0" means not yet enrolled, and the whole route, first to last station,
						// is preselected, ids included.
						if("0".equals(onlineModel.getIsApplicant())){
							tvSubmit.setText(getResources().getString(R.string.enroll));
							tvSubmit.setEnabled(true);
							tv_boarding_name.setText(details.get(0).getStationName());
							tv_drop_off_name.setText(details.get(details.size()-1).getStationName());
							upStationId = details.get(0).getStationId();
							downStationId = details.get(details.size()-1).getStationId();
						}else{
							// Already enrolled: submit is disabled, labels show the server's
							// stations (falling back to the route ends when those are empty
							// strings), and the row listeners are removed so the stations cannot
							// be changed.
							tvSubmit.setEnabled(false);
							tvSubmit.setText(getResources().getString(R.string.had_enroll));
							tv_boarding_name.setText("".equals(onlineModel.getBeinStation()) ? details.get(0).getStationName():onlineModel.getBeinStation());
							tv_drop_off_name.setText("".equals(onlineModel.getEndStation()) ? details.get(details.size()-1).getStationName():onlineModel.getEndStation());
							rl_boarding_point.setOnClickListener(null);
							rl_drop_off_point.setOnClickListener(null);
						}

					}else{
						ToastUtil.doToast(EnrollOnlineActivity.this, getResources().getString(R.string.data_exception));
					}
				}
			}
		});
	}

	/**
	 * 车线报名接口
	 */
	private void busLineEnroll() {
		// Posts the line id with the boarding and drop-off ids. Reply type "0" opens login with
		// request 11, "1" shows the already-enrolled toast, "2" shows success, sets RESULT_OK and
		// finishes; anything else shows a data-error toast.
		AsyncHttpClient asyClient = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("lineBaseId", buslineId);	//班车线路ID
		params.put("ustation", upStationId);	//上车站点ID
		params.put("dstation", downStationId);	//下车站点ID
		asyClient.post(LibApplication.SERVER_URL+"/app_lineInfo/signer.action", params, new MyAsyncHttpResponseHandler(EnrollOnlineActivity.this, true) {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				super.onSuccess(arg0, arg1, arg2);
				if(pCallbackValue!=null&&!"".equals(pCallbackValue)){
					GetEnrollInfoJson parse = new GetEnrollInfoJson();
					String type = parse.parseUserEnrollJson(pCallbackValue);
					if("0".equals(type)){		//登录异常，跳转登录页面
						Intent intent = new Intent(EnrollOnlineActivity.this, LoginActivity.class);
						intent.putExtra("EnrollOnlineActivity", "EnrollOnlineActivity");
						startActivityForResult(intent, 11);
					}else if("1".equals(type)){	//当前登录用户已报名
						ToastUtil.doToast(EnrollOnlineActivity.this, getResources().getString(R.string.enroll_tip_1));
					}else if("2".equals(type)) {	//报名成功
						ToastUtil.doToast(EnrollOnlineActivity.this, getResources().getString(R.string.enroll_tip_2));
						setResult(RESULT_OK);
						finish();
					}else{
						ToastUtil.doToast(EnrollOnlineActivity.this, getResources().getString(R.string.data_exception));
					}
				}
			}
		});
	}

	private void showPopupWindow(int x,int y,final int layoutId,int height) {
		// A new window is created on each open, but it shares the same layout and list view, and
		// the field is replaced each time.
		popupWindow = new PopupWindow(EnrollOnlineActivity.this);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));	//设置背景
		popupWindow.setWidth((int) (ScreenUtil.getWidth(this) / 1.5));
		popupWindow.setHeight(height);
		popupWindow.setOutsideTouchable(true);	//点击外部popupWindow消失
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(findViewById(layoutId),x,y);	//设置位置，第二个参数、第三个参数是相对与第一个参数的位置
		// Re-set on each open so the listener captures layoutId, which decides whether the pick
		// fills the boarding or the drop-off fields; position indexes the list built just before
		// this popup opened.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if(rl_boarding_point.getId() == layoutId){	//上车站点
					tv_boarding_name.setText(upList.get(position));
					for(DetailStationModel model : details){
						if(upList.get(position).equals(model.getStationName())){
							upStationId = model.getStationId();
							break;
						}
					}
				}else if(rl_drop_off_point.getId() == layoutId){
					tv_drop_off_name.setText(downList.get(position));
					for(DetailStationModel model : details){
						if(downList.get(position).equals(model.getStationName())){
							downStationId = model.getStationId();
							break;
						}
					}
				}
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login the details are requested again, since enrolled state and
		// preselected stations depend on the user, and flag is set so the caller is told to
		// refresh.
		if(requestCode == 11 && resultCode == RESULT_OK){
			initData();
			flag = "need_refresh";
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not key repeats, is taken over and only after a login;
		// otherwise default back handling applies without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && "need_refresh".equals(flag)) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 提交点击事件
	 */
	private class SubmitOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			// The branch is chosen by comparing the button text with the string resources, so the
			// label itself records the enrollment state.
			if(getResources().getString(R.string.had_enroll).equals(tvSubmit.getText().toString())){	//已报名
				//报名不可点击，弹出提示
				ToastUtil.doToast(EnrollOnlineActivity.this, getResources().getString(R.string.enroll_tip));
			}else if(getResources().getString(R.string.enroll).equals(tvSubmit.getText().toString())){	//报名
				//1、打开登录页面，2、确认报名弹出框（取消、我要报名），3、请求报名接口
				if(IApplication.userInfor==null){	//未登录，跳转登录页面
					// Not logged in: open the login screen with request 11; onActivityResult
					// reloads the data when it returns OK.
					Intent intent = new Intent(EnrollOnlineActivity.this, LoginActivity.class);
					intent.putExtra("EnrollOnlineActivity", "EnrollOnlineActivity");
					startActivityForResult(intent, 11);
				}else{		//已登录，网络请求

					// Logged in: a confirm dialog is shown, and only its submit callback sends the
					// enroll request; cancel just closes the dialog.
					final DialogUtil dialogUtil = new DialogUtil(EnrollOnlineActivity.this, null,
							getResources().getString(R.string.is_enroll),
							getResources().getString(R.string.cancel),
							getResources().getString(R.string.click_ok));
					dialogUtil.show();
					dialogUtil.setSubmitListener(new DialogUtil.DialogSubmitInterface() {
						@Override
						public void dialogSubmitCallback() {
							//网络请求
							busLineEnroll();
							dialogUtil.dismiss();
						}
					});
					dialogUtil.setCancelListener(new DialogUtil.DialogCancelInterface() {
						@Override
						public void dialogCancelCallback() {
							dialogUtil.dismiss();
						}
					});
				}

			}
		}
	}


}
