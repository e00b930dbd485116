/*
 * Collects the first step of a charter-bus request: start station, end station and travel
 * arrangements typed into three fields, plus a departure city picked from a list loaded from the
 * server and shown in a popup. onCreate runs initView, initData and initEevent in that order,
 * because each later step uses views or objects the earlier one created. State is shared through
 * the static IApplication.charterBusInfoBean. This screen creates it if absent, writes into it on
 * city selection and on Next, and sets it to null when the user confirms discarding input. Leaving
 * through the top bar's left area or the back key asks for confirmation only when some field holds
 * text.
 */
package syvevo.zxbs.controller.charteredBus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.BusAgePickAdapter;
import syvevo.zxbs.beans.CharterBusInfoBean;
import syvevo.zxbs.beans.CharterCityBean;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.parseData.GetCharterCityInfoJson;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.utils.ScreenUtil;
import syvevo.zxbs.utils.ViewUtil;
import syvevo.zxbs.view.SelectPopupWindow;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CharteredBusStep1Activity extends BaseActivity {
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title,tv_right_title;  //标题栏控件
	private DialogUtil dialogUtil;
	private EditText et_start,et_end,et_arrange;
	private LinearLayout ll_next;  //下一步按钮
	/**
	 * Each flag is true while its field (start, end, arrange) is non-empty; Next is enabled only
	 * when all three are true.
	 */
	private Boolean isOk1,isOk2,isOk3;
	
	private TextView tv_departure_city;  //选择出发城市
	private LinearLayout ll_part1_departure_city;
	private RelativeLayout rl_main;
	/**
	 * Stays null until the city request returns a non-empty list, so tapping the departure-city
	 * row does nothing before then.
	 */
	private SelectPopupWindow cityListPopupWindow;
	private ListView city_list;  //展示数据列表
	/**
	 * Holds the departure city names in the same order as charterCityBeans, so adapter positions
	 * line up with the parsed beans.
	 */
	private List<String> dataSet;//适配器数据（城市列表）
	private BusAgePickAdapter adapter;  //适配器
	private List<CharterCityBean> charterCityBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chartered_bus_step1_layout);
		// initView must come first since initData touches ll_next and tv_departure_city, and
		// initData builds city_list and dialogUtil's listeners target objects that initEevent then
		// wires.
		initView();
		initData();
		initEevent();
	}

	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_right_title = (TextView) findViewById(R.id.tv_right_title);
		tv_middle_title.setText(getResources().getString(R.string.tv_charter_bus));
		tv_right_title.setText(getResources().getString(R.string.my_chartered_bus));
	}
	
	private void initData() {
		isOk1=false;
		isOk2=false;
		isOk3=false;
		// Next starts disabled; only the three TextWatchers below can enable it.
		ll_next.setEnabled(false);
		
		city_list = new ListView(this);  
		// Shows the current city straight away; the server response may replace it with the first
		// listed city if the current one is absent.
		tv_departure_city.setText(application.current_city);
		city_list.setSelector(R.drawable.list_background);
		city_list.setCacheColorHint(this.getResources().getColor(R.color.white));
		city_list.setBackgroundColor(this.getResources().getColor(R.color.white));
		city_list.setDivider(this.getResources().getDrawable(R.drawable.gray_line));  //设置分割线
		dataSet = new ArrayList<String>();  //初始化数据集
		adapter = new BusAgePickAdapter(this, dataSet);  //初始化适配器
		city_list.setAdapter(adapter);  //设置适配器
		
		doGetCityList();
		// Recreated here after a confirmed discard set it to null; city selection and Next both
		// write into this bean.
		if (IApplication.charterBusInfoBean == null) {
			IApplication.charterBusInfoBean = new CharterBusInfoBean();
		}
	}

	private void initEevent() {
		ll_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CharteredBusStep1Activity.this, CharteredBusStep2Activity.class);
				CharteredBusStep1Activity.this.startActivity(intent);
				//存储信息
				IApplication.charterBusInfoBean.setStartStation(et_start.getText().toString());
				IApplication.charterBusInfoBean.setEndStation(et_end.getText().toString());
				IApplication.charterBusInfoBean.setTravelArrangements(et_arrange.getText().toString());
			}
		});
		rl_top_bar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int top_bar_hight=DensityUtils.dip2px(CharteredBusStep1Activity.this, 48);
				// The left fifth of the screen width acts as a back button, e.g. on a 1080 px wide
				// screen an ACTION_UP with x in (0, 216] triggers it.
				int top_bar_left_width=CharteredBusStep1Activity.this.getResources().getDisplayMetrics().widthPixels/5;
				float eventLastX=event.getX();//最后一次的x,y坐标
				float eventLastY=event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP://抬起动作
					if (eventLastX<=top_bar_left_width&&eventLastX>0) {
						boolean isInput;
						//判断输入框内容
						if ("".equals(et_start.getText().toString())&&"".equals(et_end.getText().toString())&&"".equals(et_arrange.getText().toString())) {
							isInput=false;
						}else {
							isInput=true;
						}
						//没有输入框内没有输入内容或点击确定直接finish（） 否则弹框提示
						if (isInput) {
							if (!dialogUtil.isShowing()) {
								dialogUtil.show();
							}
						}else {
							CharteredBusStep1Activity.this.finish();
						}
					}
					break;

				default:
					break;
				}
				// Returning false leaves the touch unconsumed, so other handlers on the bar still
				// receive it.
				return false;
			}
		});
		
		dialogUtil.setSubmitListener(new DialogUtil.DialogSubmitInterface() {
			@Override
			public void dialogSubmitCallback() {
				//----------------------------清空包车信息
				IApplication.charterBusInfoBean = null;
				dialogUtil.dismiss();
				CharteredBusStep1Activity.this.finish();
			}
		});
		dialogUtil.setCancelListener(new DialogUtil.DialogCancelInterface() {

			@Override
			public void dialogCancelCallback() {
				dialogUtil.dismiss();
			}
		});
		//文本改变的监听
		et_start.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			  String temp=s.toString();
			  // Each watcher updates only its own flag, then recomputes the combined state from
			  // all three, so clearing any field disables Next again.
			  isOk1= !"".equals(temp);
			  if (isOk1&&isOk2&&isOk3) {
				ll_next.setEnabled(true);
			  }else {
				ll_next.setEnabled(false);
			  }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		//文本改变的监听
		et_end.addTextChangedListener(new TextWatcher() {
					
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String temp=s.toString();
				isOk2= !"".equals(temp);
				if (isOk1&&isOk2&&isOk3) {
					ll_next.setEnabled(true);
				}else {
					ll_next.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		//文本改变的监听
		et_arrange.addTextChangedListener(new TextWatcher() {
						
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String temp=s.toString();
				isOk3= !"".equals(temp);
				if (isOk1&&isOk2&&isOk3) {
					ll_next.setEnabled(true);
				}else {
					ll_next.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		//点击选择出发城市按钮
		ll_part1_departure_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guard needed because the popup exists only after a successful city fetch with at
				// least one city.
				if (cityListPopupWindow!=null) {
					cityListPopupWindow.showAtLocation(rl_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		//选择出发城市
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position,
					long id) {
				// Maps the shown name back to its bean by the first bean whose departure city
				// matches; with duplicate names the first one wins, and with no match the bean's
				// city stays unchanged.
				String cityName=(String) adapter.getItem(position);
				for (CharterCityBean charterCityBean : charterCityBeans) {
					if (cityName.equals(charterCityBean.getDepartureCity())) {
						IApplication.charterBusInfoBean.setCharterCityBean(charterCityBean);
						break;
					}
				}
				tv_departure_city.setText(cityName);
				cityListPopupWindow.dismiss();
			}
		});
		//我的包车
		tv_right_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a logged-in user, the login screen opens instead, with an extra naming
				// this activity.
				if (IApplication.userInfor!=null) {
					Intent intent = new Intent(CharteredBusStep1Activity.this, MyCharteredBusActivity.class);
					CharteredBusStep1Activity.this.startActivity(intent);
				}else {
					Intent intent=new Intent(CharteredBusStep1Activity.this,LoginActivity.class);
					intent.putExtra("EnrollOnlineActivity", "CharteredBusStep1Activity");
					CharteredBusStep1Activity.this.startActivity(intent);
				}
				
			}
		});
	}
	
	// 获取城市数据
	private void doGetCityList() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		client.post(LibApplication.SERVER_URL + "/app_chartered/getBcCityList.action", new MyAsyncHttpResponseHandler(this, true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// A null or empty response text is ignored silently: no toast, no list, and the
				// popup stays null.
				if (pCallbackValue != null && !"".equals(pCallbackValue)) {
					GetCharterCityInfoJson charterCityInfoJson = new GetCharterCityInfoJson(pCallbackValue);
					charterCityBeans = charterCityInfoJson.parseCharterCityInfoJson();
					if (charterCityBeans != null && !charterCityBeans.isEmpty()) {
						dataSet.clear();
						for (CharterCityBean charterCityBean : charterCityBeans) {
							dataSet.add(charterCityBean.getDepartureCity());
						}
						// 默认选中当前城市，不在列表中则选第一个
						String city_name = dataSet.get(0);
						for (String data : dataSet) {
							if (data.equals(application.current_city)) {
								city_name = data;
								break;
							}
						}
						tv_departure_city.setText(city_name);
						// Keeps the shared bean in step with the preselected city, so a user who
						// never opens the popup still has a departure city stored.
						for (CharterCityBean charterCityBean : charterCityBeans) {
							if (city_name.equals(charterCityBean.getDepartureCity())) {
								IApplication.charterBusInfoBean.setCharterCityBean(charterCityBean);
								break;
							}
						}
						// Notifying before measuring makes the height calculation below reflect
						// the newly loaded rows.
						adapter.notifyDataSetChanged();
						// 1.获取列表高度
						int listViewHeight = ViewUtil.getListViewHeightBasedOnChildren(city_list);
						// 2.获取屏幕高度
						int hight = (int) ScreenUtil.getHight(CharteredBusStep1Activity.this);
						// 3.生成popwindow
						cityListPopupWindow = new SelectPopupWindow(CharteredBusStep1Activity.this, city_list);
						// 4.设置高度
						if (listViewHeight >= hight / 3) {
							cityListPopupWindow.setHeight(hight / 3);
						} else {
							cityListPopupWindow.setHeight(listViewHeight);
						}
					} else {
						// A parse result that is null or empty shows a data error and leaves the
						// popup unbuilt.
						ToastUtil.doToast(CharteredBusStep1Activity.this, getResources().getString(R.string.data_exception));
					}
				}
				
			}
		});
	}

	private void initView() {
		initTopBar();
		dialogUtil = new DialogUtil(this, null, getResources().getString(R.string.home_dialog_hint_1), getResources().getString(R.string.cancel), getResources().getString(R.string.home_dialog_hint_2));
		ll_next=(LinearLayout) findViewById(R.id.ll_next);
		et_start=(EditText) findViewById(R.id.et_start);
		et_end=(EditText) findViewById(R.id.et_end);
		et_arrange=(EditText) findViewById(R.id.et_arrange);
		tv_departure_city=(TextView) findViewById(R.id.tv_departure_city);
		rl_main=(RelativeLayout) findViewById(R.id.rl_main); 
		ll_part1_departure_city=(LinearLayout) findViewById(R.id.ll_part1_departure_city);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back event of a press, not auto-repeats; other keys and repeats
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
        	boolean isInput;
        	//判断输入框内容
			if ("".equals(et_start.getText().toString())&&"".equals(et_end.getText().toString())&&"".equals(et_arrange.getText().toString())) {
				isInput=false;
			}else {
				isInput=true;
			}
			//没有输入框内没有输入内容或点击确定直接finish（） 否则弹框提示
			if (isInput) {
				if (!dialogUtil.isShowing()) {
					dialogUtil.show();
				}
			}else {
				// With all fields empty the normal back behaviour runs, which finishes the screen
				// without touching the shared bean.
				return super.onKeyDown(keyCode, event);
			}
        }else {
			return super.onKeyDown(keyCode, event);
		}
        // Consumes the back press while the discard dialog is shown or about to show, so the
        // screen stays open until the user answers.
        return true;
	}
}
