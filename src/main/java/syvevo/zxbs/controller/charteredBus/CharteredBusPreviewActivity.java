/*
 * Shows a chartered-bus request filled from the shared IApplication.charterBusInfoBean so the user
 * can check and edit it, then posts it to the server as a published line or a draft. onCreate
 * reads the intent extras, initView binds the views and builds two popup lists, initData copies
 * the bean into the fields and asks for the city list, and initEvent attaches the listeners. Text
 * watchers and the invoice checkbox keep eight isOk flags, which changeButtonState combines into
 * whether the next button is enabled. The server reply decides whether the page opens the user's
 * chartered list, opens login or only shows a toast. Leaving either clears the shared bean at once
 * or asks first, depending on which page opened this one.
 */
package syvevo.zxbs.controller.charteredBus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.TimeTool;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.BusAgePickAdapter;
import syvevo.zxbs.beans.CharterCityBean;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.parseData.GetCharterCityInfoJson;
import syvevo.zxbs.fragment.MainFragmentActivity;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.utils.ScreenUtil;
import syvevo.zxbs.utils.ViewUtil;
import syvevo.zxbs.view.DatePicker;
import syvevo.zxbs.view.SelectPopupWindow;
import syvevo.zxbs.view.TimePicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包车巴士预览页
 */
public class CharteredBusPreviewActivity extends BaseActivity {
	/**
	 * Views bound in initView. ll_next acts as the submit button and is enabled only while every
	 * isOk flag is true. ll_time_pick_back and iv_change are hidden for a single trip.
	 */
	private LinearLayout ll_next,ll_time_pick,ll_bus_age_pick,ll_invoice_title,ll_time_pick_back;
	private EditText et_start,et_end,et_arrange,et_total_people,et_bus_nums,et_contact,et_tel_num,et_invoice_title;
	private TextView tv_middle_title,tv_departure_time,tv_bus_age,tv_departure_time_back;
	private RadioButton rb_single,rb_return,rb_one_day;
	private RadioGroup rg_charter_type;
	private ImageView iv_change;
	private CheckBox cb_1;
	private ScrollView sv_content;
	//inner
	private RelativeLayout rl_main,rl_top_bar;
	/**
	 * Created again on each tap of either date row, so it always refers to the picker opened last;
	 * each picker's submit button dismisses it through this field.
	 */
	protected SelectPopupWindow selectDateWindow;
	/**
	 * dialogUtil asks before leaving without saving. dialogUtilPublish, used only when tag is
	 * "released", offers to publish (savaType "1") or to save a draft (savaType "2").
	 */
	private DialogUtil dialogUtil,dialogUtilPublish;
	//年龄选择listview
	private ListView listView;
	/**
	 * Adapter over the four fixed age labels built in initView; doGetSaveCharteredLine maps the
	 * same labels back to the codes "0" to "3".
	 */
	private BusAgePickAdapter adapter;
	/**
	 * Wraps listView and is created again on each tap of the age row.
	 */
	protected SelectPopupWindow busAgePopupWindow;
	/**
	 * City names shown in the city popup, refilled on each city reply in the same order as
	 * charterCityBeans, so a name can be traced back to its bean.
	 */
	private ArrayList<String> dataSet;
	//城市选择
	private TextView tv_departure_city;
	private LinearLayout ll_part1_departure_city;
	/**
	 * Stays null until a city reply has been parsed, so a tap on the city row does nothing before
	 * then.
	 */
	protected SelectPopupWindow cityListPopupWindow;
	private ListView city_list;
	private BusAgePickAdapter adapter_city;
	/**
	 * Pattern "yyyy-MM-dd HH:mm" used both to show and to parse the two times. Any text in those
	 * views that does not match it makes the compare and prefill steps fall into their
	 * ParseException branches.
	 */
	private SimpleDateFormat sDateFormat;
	/**
	 * Parsed city beans. Taps on a city name look the name up here to get the province and area
	 * codes that are sent on submit.
	 */
	protected List<CharterCityBean> charterCityBeans;
	//来自
	private String comeFrom;
	//各输入项是否有效，全部有效时才能点击下一步
	private Boolean isOk1,isOk2,isOk3,isOk4,isOk5,isOk6,isOk7,isOk8;
	/**
	 * Runnables posted here run after the current listener returns, which lets the invoice row
	 * become visible before the scroll view is moved to its bottom.
	 */
	private Handler handler = new Handler();
	/**
	 * Guards the direct publish path against a double tap. It is cleared on the tap, and set back
	 * to true when the request finishes or when submission stops for a missing city.
	 */
	private Boolean isSubmit;
	//判断是已经发布过的包车，还是新包的车
	private String tag;
	/**
	 * True for a single trip. Only when it is false does the departure picker move the return time
	 * forward.
	 */
	private Boolean isSingleTrip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chartered_bus_preview_layout);
		// comeFrom chooses how manageBack leaves the page; a tag of "released" sends the next
		// button through the publish-or-draft dialog.
		comeFrom = getIntent().getStringExtra("comeFrom");
		tag = getIntent().getStringExtra("tag");
		//第一次进来预览页时，可以点击确认发布按钮，且发布后改为不能再发布
		isSubmit = true;
		// Order matters. initData fills the fields before initEvent attaches any watcher or
		// checked listener, so prefilled values do not fire them. That is why initData sets the
		// flags and the visibility of the rows by hand.
		initView();
		initData();
		initEvent();
	}
	
	

	/**
	 * Binds the top bar; initEvent gives it a touch listener that treats its left fifth as a back
	 * button.
	 */
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.tv_charter_bus));
	}
	


	/**
	 * Attaches every listener. It needs the views, lists and dialogs made by initView, and the
	 * handlers read sDateFormat and the shared bean set up by initData.
	 */
	private void initEvent() {
		ll_next.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// For a line that is already released the choice is left to dialogUtilPublish.
				// Otherwise the line is posted straight away with savaType "1".
				if("released".equals(tag)){
					//第一次点击发布，才显示发布popupwindow
					if(!dialogUtilPublish.isShowing()){
						dialogUtilPublish.show();
					}
				}else{
					if(isSubmit){
						//重新发布一则包车信息，发布后,不用重新发不停的发，所以点击按钮后改变按钮不能发布
						isSubmit = false;
						doGetSaveCharteredLine("1");
					}else{
						ToastUtil.doToast(CharteredBusPreviewActivity.this, getResources().getString(R.string.do_not_resubmit));
					}
				}
			}
		});
		rg_charter_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			    public void onCheckedChanged(RadioGroup group, int checkedId) {
			    	// The mode is found by comparing the button's text with the string resources,
			    	// so the layout labels must match them exactly. Codes "1", "2" and "3" on the
			    	// shared bean follow the same mapping initData reads back.
			    	RadioButton checkRadioButton = (RadioButton)group.findViewById(checkedId);
			    	if(getResources().getString(R.string.single_trip).equals(checkRadioButton.getText())){
			    	        IApplication.charterBusInfoBean.setCharterType("1");
			    			ll_time_pick_back.setVisibility(View.GONE);
			    			iv_change.setVisibility(View.GONE);
			    			isSingleTrip = true;
			    	}else if(getResources().getString(R.string.come_and_go).equals(checkRadioButton.getText())){
			    			IApplication.charterBusInfoBean.setCharterType("2");
			    			ll_time_pick_back.setVisibility(View.VISIBLE);
			    			iv_change.setVisibility(View.VISIBLE);
			    			//如果出发时间大于返回时间，则返回时间等于出发时间
			    			String tempDate = tv_departure_time.getText().toString();
			    			String tempDateBack = tv_departure_time_back.getText().toString();
								Date d1;
								try {
									d1 = sDateFormat.parse(tempDate);
								    Date d2 = sDateFormat.parse(tempDateBack);  
								    int result = TimeTool.compareDate(d1, d2);
								    if(result == 1){
								    	//出发时间大于返回时间，则返回时间等于出发时间
								    	Calendar calendar = Calendar.getInstance();
								    	calendar.setTime(d1);
							    		tv_departure_time_back.setText(sDateFormat.format(calendar.getTime()));
								    }
								} catch (ParseException e) {
									e.printStackTrace();
								}  
			    			  isSingleTrip = false;
			    	}else if(getResources().getString(R.string.chartered_bus_with_whole_day).equals(checkRadioButton.getText())){
			    			IApplication.charterBusInfoBean.setCharterType("3");
			    			ll_time_pick_back.setVisibility(View.VISIBLE);
			    			iv_change.setVisibility(View.VISIBLE);
			    			//如果出发时间大于返回时间，则返回时间等于出发时间
			    			String tempDate = tv_departure_time.getText().toString();
			    			String tempDateBack = tv_departure_time_back.getText().toString();
								Date d1;
								try {
									d1 = sDateFormat.parse(tempDate);
								    Date d2 = sDateFormat.parse(tempDateBack);  
								    int result = TimeTool.compareDate(d1, d2);
								    if(result == 1){
								    	//出发时间大于返回时间，则返回时间等于出发时间
								    	Calendar calendar = Calendar.getInstance();
								    	calendar.setTime(d1);
							    		tv_departure_time_back.setText(sDateFormat.format(calendar.getTime()));
								    }
								} catch (ParseException e) {
									e.printStackTrace();
								}  
								 isSingleTrip = false;
			    	}
			    }
		});
		cb_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Checking the box needs a title. Clearing the text and setting isOk8 false
				// disables next until something is typed. Unchecking sets isOk8 true because no
				// title is needed then.
				if(isChecked){
					isOk8 = false;
					et_invoice_title.setText("");
					changeButtonState();
					IApplication.charterBusInfoBean.setIsBill("1");
					ll_invoice_title.setVisibility(View.VISIBLE);
					// Posted so that the scroll runs after the row has been made visible;
					// scrolling at once could stop short of the new row.
					handler.post(new Runnable() {
			              @Override
			              public void run() {
			                sv_content.fullScroll(ScrollView.FOCUS_DOWN);
			              }
					});
				}else{
					isOk8 = true;
					changeButtonState();
					IApplication.charterBusInfoBean.setIsBill("0");
					ll_invoice_title.setVisibility(View.GONE);
				}
			}
		});
		et_invoice_title.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		    // Any text of length one or more, even spaces, counts as a valid invoice title.
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	String text = s.toString();
		    	if("".equals(text)){
		    		isOk8 = false;
		    		changeButtonState();
		    	}else{
		    		isOk8 = true;
		    		changeButtonState();
		    	}
		    }
		});
		ll_time_pick.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				  // Each tap inflates a new picker view and window. The pickers start from the
				  // departure time shown, or keep their own default and show a toast if that text
				  // does not parse.
				  LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				  View view = inflater.inflate(R.layout.alert_dialog, null);
			      selectDateWindow = new SelectPopupWindow(CharteredBusPreviewActivity.this, view); 
			      selectDateWindow.showAtLocation(rl_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
			      Button btn_sumbmit = (Button) view.findViewById(R.id.btn_sumbmit);
			      final TimePicker timePicker = (TimePicker) view.findViewById(R.id.bus_timePicker);
			      final DatePicker datePicker = (DatePicker) view.findViewById(R.id.bus_datePicker);
			      try {
			    		  Calendar mCalendar = Calendar.getInstance();
						mCalendar.setTime(sDateFormat.parse(tv_departure_time.getText().toString()));
						timePicker.setCalendar(mCalendar);
						 datePicker.setCalendar(mCalendar);
					} catch (ParseException e) {
						ToastUtil.doToast(CharteredBusPreviewActivity.this, getResources().getString(R.string.date_format_incorrect));
					}
			      btn_sumbmit.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							// Starts from the current moment and overwrites only the year, month,
							// day, hour and minute, so seconds keep the current value; the display
							// format drops them.
							Calendar mCalendar = Calendar.getInstance();
					        mCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());  
					        mCalendar.set(Calendar.MINUTE, timePicker.getMinute());  
					        mCalendar.set(Calendar.YEAR, datePicker.getYear());
					        mCalendar.set(Calendar.MONTH, datePicker.getMonth());
					        mCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
					        //出发时间大于返回时间，则返回时间等于出发时间
					        if(!isSingleTrip){
					        	//不是单程才需要判断
					        	String time = tv_departure_time_back.getText().toString();
					        	Date d1;
								try {
									d1 = sDateFormat.parse(time);
							        int result = TimeTool.compareDate(d1, mCalendar.getTime());
									if(result == -1){
										tv_departure_time_back.setText(sDateFormat.format(mCalendar.getTime()));
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}  
					        }
					        // Written after the check, so the check above compared against the
					        // return text as it was before this change.
					        tv_departure_time.setText(sDateFormat.format(mCalendar.getTime()));
							selectDateWindow.dismiss();
						}
			      });
				}
		});
		ll_time_pick_back.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// Same picker as for the departure, but it starts from the return time
						// shown.
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
						View view = inflater.inflate(R.layout.alert_dialog, null);
						selectDateWindow = new SelectPopupWindow(CharteredBusPreviewActivity.this, view); 
						selectDateWindow.showAtLocation(rl_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
						Button btn_sumbmit = (Button) view.findViewById(R.id.btn_sumbmit);
						final TimePicker timePicker = (TimePicker) view.findViewById(R.id.bus_timePicker);
						final DatePicker datePicker = (DatePicker) view.findViewById(R.id.bus_datePicker);
						 try {
				    		  Calendar mCalendar = Calendar.getInstance();
							mCalendar.setTime(sDateFormat.parse(tv_departure_time_back.getText().toString()));
							  timePicker.setCalendar(mCalendar);
						      datePicker.setCalendar(mCalendar);
						} catch (ParseException e) {
							ToastUtil.doToast(CharteredBusPreviewActivity.this, getResources().getString(R.string.date_format_incorrect));
						}
						btn_sumbmit.setOnClickListener(new View.OnClickListener() {
																	
							public void onClick(View v) {
								Calendar mCalendar = Calendar.getInstance();
						        mCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());  
						        mCalendar.set(Calendar.MINUTE, timePicker.getMinute());  
						        mCalendar.set(Calendar.YEAR, datePicker.getYear());
						        mCalendar.set(Calendar.MONTH, datePicker.getMonth());
						        mCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
						        //返回时间大于出发时间
						        String time = tv_departure_time.getText().toString();
						        Date d1;
								try {
									d1 = sDateFormat.parse(time);
								        int result = TimeTool.compareDate(d1, mCalendar.getTime());
										if(result == 1){
											ToastUtil.doToast(CharteredBusPreviewActivity.this, getResources().getString(R.string.return_time_later_than_departure));
											return;
										}
								} catch (ParseException e) {
									e.printStackTrace();
								}  
								tv_departure_time_back.setText(sDateFormat.format(mCalendar.getTime()));
								selectDateWindow.dismiss();
							}
						 });			   										
					}
		});
		ll_bus_age_pick.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// A new window is wrapped around the same listView on every tap.
				busAgePopupWindow = new SelectPopupWindow(CharteredBusPreviewActivity.this, listView); 
				busAgePopupWindow.showAtLocation(rl_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen label is mapped to the carAge code only at submit time.
				String content = (String) adapter.getItem(position);  
				tv_bus_age.setText(content);
				busAgePopupWindow.dismiss();
			}
		});
		dialogUtil.setSubmitListener(new DialogUtil.DialogSubmitInterface(){

			// Confirming the leave dialog drops the shared bean, so the next form starts empty. It
			// then opens the main screen and closes this page.
			public void dialogSubmitCallback() {
				//清空静态变量
				IApplication.charterBusInfoBean = null;
				Intent intent = new Intent(CharteredBusPreviewActivity.this,MainFragmentActivity.class);
		    	startActivity(intent);
		    	dialogUtil.dismiss();
		    	finish();
			}			
		});
		dialogUtil.setCancelListener(new DialogUtil.DialogCancelInterface(){
			public void dialogCancelCallback() {
				dialogUtil.dismiss();
			}
		});
		//放弃发布，本来就是要先登录才能进来这里，所以放弃发布与保存不一样，是放弃发布后，进入“修改”状态的界面
		dialogUtilPublish.setSubmitListener(new DialogUtil.DialogSubmitInterface(){
			// Publishing from the dialog uses savaType "1", the same as the direct path, but
			// without the isSubmit guard.
			public void dialogSubmitCallback() {
				dialogUtilPublish.dismiss();
				doGetSaveCharteredLine("1");
			}			
		});
		dialogUtilPublish.setCancelListener(new DialogUtil.DialogCancelInterface(){
			public void dialogCancelCallback() {
				dialogUtilPublish.dismiss();
				// 保存为草稿：保存为服务器端的未发布状态
				doGetSaveCharteredLine("2");
			}
		});
		// Acts on release only, and only when x is in the left fifth of the width. For example, on
		// a 1080-pixel-wide screen x must be above 0 and at most 216. Returning false leaves the
		// event to other handlers.
		rl_top_bar.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				DensityUtils.dip2px(CharteredBusPreviewActivity.this, 48);
				final int screenwidth=getResources().getDisplayMetrics().widthPixels/5;
				float x = event.getX();
				event.getY();
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
			        if (x <= screenwidth && x > 0) {
					    //返回上一页(或者退出选择登录注册)
			        	CharteredBusPreviewActivity.this.manageBack();
				    }
					break;
				}
				return false;
			}
		});
		// This watcher and the five that follow mark their field valid when it is not empty and
		// then recompute the button. They react only to edits made after initData.
		et_start.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	String temp = s.toString();
		    	if("".equals(temp)){
		    		isOk1 = false;
		    	}else{
		    		isOk1 = true;
		    	}
		    	changeButtonState();
		    }
		});
		et_end.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	String temp = s.toString();
		    	if("".equals(temp)){
		    		isOk2 = false;
		    	}else{
		    		isOk2 = true;
		    	}
		    	changeButtonState();
		    }
		});
		et_arrange.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	String temp = s.toString();
		    	if("".equals(temp)){
		    		isOk3 = false;
		    	}else{
		    		isOk3 = true;
		    	}
		    	changeButtonState();
		    }
		});
		et_total_people.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	String temp = s.toString();
		    	if("".equals(temp)){
		    		isOk4 = false;
		    	}else{
		    		isOk4 = true;
		    	}
		    	changeButtonState();
		    }
		});
		et_bus_nums.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	String temp = s.toString();
		    	if("".equals(temp)){
		    		isOk5 = false;
		    	}else{
		    		isOk5 = true;
		    	}
		    	changeButtonState();
		    }
		});
		et_contact.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	String temp = s.toString();
		    	if("".equals(temp)){
		    		isOk6 = false;
		    	}else{
		    		isOk6 = true;
		    	}
		    	changeButtonState();
		    }
		});
		et_tel_num.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	String temp = s.toString();
		    	// The phone number is checked by length only. "123456" (6 characters) is invalid
		    	// and "1234567" is valid; the characters themselves are not checked.
		    	if("".equals(temp) || temp.length() < 7){
		    		isOk7 = false;
		    	}else{
		    		isOk7 = true;
		    	}
		    	changeButtonState();
		    }
		});
		// The window is built only by a successful city reply, so taps before that are ignored.
		ll_part1_departure_city.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(cityListPopupWindow!=null){
					cityListPopupWindow.showAtLocation(rl_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}else{
					return;
				}
			}
		});
		  city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						//通过点击事件返回来的区域名称获取区域编码，同一个区域名称的区域名称有可能不同区域编码，所以现在用名称来比较
							String cityName = (String) adapter_city.getItem(position);  
							// dataSet was built from charterCityBeans, so the tapped name should
							// have a match. If names repeat, the first bean with that name is
							// stored.
							for(CharterCityBean charterCityBean:charterCityBeans){
								if(cityName.equals(charterCityBean.getDepartureCity())){
									IApplication.charterBusInfoBean.setCharterCityBean(charterCityBean);
									break;
								}
							}
						tv_departure_city.setText(cityName);
						cityListPopupWindow.dismiss();
				}
			});
	}
	

	/**
	 * Requests the city list. A non-empty reply is parsed, fills dataSet and gives the popup a
	 * fresh window. Called from initData, and again by doGetSaveCharteredLine when the shared bean
	 * has no city.
	 */
	private void doGetCityList() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		client.post(LibApplication.SERVER_URL + "/app_chartered/getBcCityList.action",new  MyAsyncHttpResponseHandler(this,true) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					// A null or empty reply body is ignored, so the list and any earlier window
					// stay as they were.
					if(pCallbackValue != null && !"".equals(pCallbackValue)){
							GetCharterCityInfoJson charterCityInfoJson =new GetCharterCityInfoJson(pCallbackValue);
							charterCityBeans = charterCityInfoJson.parseCharterCityInfoJson();
							if(charterCityBeans == null){
								//解析异常
								ToastUtil.doToast(CharteredBusPreviewActivity.this,  getResources().getString(R.string.data_exception));
							}else{
								// Cleared first so that a repeated call replaces the names rather
								// than adding to them, keeping dataSet in step with
								// charterCityBeans.
								dataSet.clear();
								for(CharterCityBean charterCityBean:charterCityBeans){
									dataSet.add(charterCityBean.getDepartureCity());
								}
								adapter_city.notifyDataSetChanged();
								// A draft without a city (Step1's list did not load) takes the city shown, else the first one,
								// so that publishing has the codes to send.
								if(IApplication.charterBusInfoBean != null && IApplication.charterBusInfoBean.getCharterCityBean() == null && !charterCityBeans.isEmpty()){
									// Starts with the first city and switches to the one whose
									// name equals the label. If the label shows a default city
									// that is not in the list, the first city is used and the
									// label is changed to match.
									CharterCityBean city = charterCityBeans.get(0);
									for(CharterCityBean charterCityBean:charterCityBeans){
										if(charterCityBean.getDepartureCity().equals(tv_departure_city.getText().toString())){
											city = charterCityBean;
											break;
										}
									}
									IApplication.charterBusInfoBean.setCharterCityBean(city);
									tv_departure_city.setText(city.getDepartureCity());
								}
								// The window height is capped at a third of the screen. For
								// example, on a 1920-pixel-high screen a list measuring 900 gets
								// 640, and a list measuring 400 keeps 400.
								int totalHeight = ViewUtil.getListViewHeightBasedOnChildren(city_list);
								int height = (int) ScreenUtil.getHight(CharteredBusPreviewActivity.this);
								cityListPopupWindow = new SelectPopupWindow(CharteredBusPreviewActivity.this, city_list); 
								if(totalHeight >= height/3){
									cityListPopupWindow.setHeight(height/3);
								}else{
									cityListPopupWindow.setHeight(totalHeight);
								}
							}
						
					}
				}
		});

	}
	/**
	 * Builds the request from what the views show now, not from the shared bean, except for the
	 * city codes. type becomes savaType, and a draft ("2") also sends the bcLineId given to this
	 * page in its intent.
	 */
	private void doGetSaveCharteredLine(final String type) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("businessType", "1");
		params.put("beginAddress",et_start.getText().toString());
		params.put("endAddress",et_end.getText().toString());
		// The mode is derived from the checked button's label, as in the group listener. If the
		// label matches none of the three strings, an empty mode is sent.
		RadioButton radioButton = (RadioButton)rg_charter_type.findViewById(rg_charter_type.getCheckedRadioButtonId());
		String text = radioButton.getText().toString();
		String charteredMode = "";
		if(getResources().getString(R.string.single_trip).equals(text)){
			charteredMode = "1";
		}else if(getResources().getString(R.string.come_and_go).equals(text)){
			charteredMode = "2";
		}else if(getResources().getString(R.string.chartered_bus_with_whole_day).equals(text)){
			charteredMode = "3";
		}
		params.put("journeyRemark", et_arrange.getText().toString());
		params.put("charteredMode",charteredMode );
		params.put("startTime", tv_departure_time.getText().toString());
		// The province, area code and name are all read from the shared bean's city bean. Without
		// one, nothing is sent and the city list is requested again.
		if(IApplication.charterBusInfoBean.getCharterCityBean() == null){
			isSubmit = true;
			ToastUtil.doToast(CharteredBusPreviewActivity.this, getResources().getString(R.string.data_exception));
			doGetCityList();
			return;
		}
		params.put("provinceCode", IApplication.charterBusInfoBean.getCharterCityBean().getProvinceCode());
		params.put("cityCode", IApplication.charterBusInfoBean.getCharterCityBean().getAreaCode());
		params.put("cityName", IApplication.charterBusInfoBean.getCharterCityBean().getDepartureCity());
		// The return time is sent for every mode except "1", including an empty mode.
		if(!"1".equals(charteredMode)){
			params.put("returnTime", tv_departure_time_back.getText().toString());
		}
		String bus_age = tv_bus_age.getText().toString();
		String carAge = "";
		// Age labels map to "0" (unlimited), "1", "2" and "3" (up to five years). Any other text
		// sends an empty carAge.
		if(getResources().getString(R.string.unlimited).equals(bus_age)){
			carAge = "0";
		}else if(getResources().getString(R.string.within_one_year).equals(bus_age)){
			carAge = "1";
		}else if(getResources().getString(R.string.within_3_year).equals(bus_age)){
			carAge = "2";
		}else if(getResources().getString(R.string.within_5_year).equals(bus_age)){
			carAge = "3";
		}
		params.put("carAge", carAge);
		params.put("totalPassengers", et_total_people.getText().toString());
		params.put("totalCars", et_bus_nums.getText().toString());
		String needInvoice;
		// The invoice header is sent only while the box is checked; needInvoice is "1" or "0" to
		// match.
		if(cb_1.isChecked()){
			needInvoice = "1";
			params.put("invoiceHeader", et_invoice_title.getText().toString());
		}else{
			needInvoice = "0";
		}
		params.put("needInvoice", needInvoice );
		params.put("contacts",et_contact.getText().toString() );
		params.put("contactPhone",et_tel_num.getText().toString() );
		params.put("savaType",type );
		if("2".equals(type)){
			params.put("bcLineId",getIntent().getStringExtra("bcLineId"));
		}
		client.post(LibApplication.SERVER_URL + "/app_chartered/saveCharteredLine.action", params, new  MyAsyncHttpResponseHandler(this,true) {
				@Override
				public void onFinish() {
					super.onFinish();
					isSubmit = true;
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
				// isSubmit is re-enabled once the request finishes, whatever the reply or a1
				// holds, so the user can retry after a failure.
				if(pCallbackValue != null && !"".equals(pCallbackValue)){
					    isSubmit = true;
						try {
							JSONObject jsonObject = new JSONObject(pCallbackValue);
							String a1 = jsonObject.getString("a1");
							String a2 = jsonObject.getString("a2");
							// a1 decides the outcome. "0" shows a failure toast, "1" moves on, "2"
							// reports missing fields, "3" opens login and "-1" shows another
							// toast; any other value does nothing. A missing a1 or a2 key throws
							// JSONException and shows the data error toast.
							if("0".equals(a1)){
								ToastUtil.doToast(CharteredBusPreviewActivity.this, getResources().getString(R.string.fail_to_publish_chartered_bus_info));
							}else if("1".equals(a1)){
								    // On success the next page is started, the shared bean is
								    // dropped and this page finishes. A centred long toast then
								    // shows a2 placed between two message strings.
								    Intent intent = new Intent(CharteredBusPreviewActivity.this,MyCharteredBusActivity.class);
								    intent.putExtra("comeFrom", "CharteredBusPreviewActivity");
									startActivity(intent);
									//跳转成功后则: 静态变量清空
									IApplication.charterBusInfoBean = null;
									//此页面退出
									finish();
									//Toast搞成好看点
									LayoutInflater layoutInflater = LayoutInflater.from(CharteredBusPreviewActivity.this);
					        		View view = layoutInflater.inflate(R.layout.popup_window_toast, null);
					        		TextView tv_charter_tip = (TextView) view.findViewById(R.id.tv_charter_tip);
					        		tv_charter_tip.setText(getResources().getString(R.string.may_publish_1)+a2+getResources().getString(R.string.may_publish_2));
					        		Toast toast = new Toast(CharteredBusPreviewActivity.this);
					        		toast.setView(view);
								    toast.setDuration(Toast.LENGTH_LONG);
								    toast.setGravity(Gravity.CENTER, 0, 0);
								    toast.show();
							}else if("2".equals(a1)){
								//填写的字段不完整
								ToastUtil.doToast(CharteredBusPreviewActivity.this, getResources().getString(R.string.may_publish_3));
							}else if("3".equals(a1)){
								//跳转登录
								Intent intent = new Intent(CharteredBusPreviewActivity.this,LoginActivity.class);
								// The extra names this page as the one that opened login.
								intent.putExtra("EnrollOnlineActivity", "CharteredBusPreviewActivity");
								startActivity(intent);
							}else if("-1".equals(a1)){
								ToastUtil.doToast(CharteredBusPreviewActivity.this, getResources().getString(R.string.may_publish_4));
							}
						} catch (JSONException e) {
							//数据异常，数据可能为空指针异常
							ToastUtil.doToast(CharteredBusPreviewActivity.this, getResources().getString(R.string.data_exception));
						}
					}
				}		

				
		});
	}
	
	/**
	 * Copies the shared bean into the views, so IApplication.charterBusInfoBean must be non-null
	 * when the page opens. The flags start true because the prefilled values are taken as
	 * complete, and the watchers attached later only react to edits.
	 */
	@SuppressLint("SimpleDateFormat") 
	private void initData() {
		isOk1 = true;isOk2 = true;isOk3 = true;isOk4= true;
		isOk5= true;isOk6= true;isOk7= true;isOk8= true;
		isSingleTrip = true;
		// The request is asynchronous. Its reply can still replace the city label and set the
		// bean's city after the fields below are filled.
		doGetCityList();
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		//输入信息page1
		et_start.setText(IApplication.charterBusInfoBean.getStartStation());
		et_end.setText(IApplication.charterBusInfoBean.getEndStation());
		et_arrange.setText(IApplication.charterBusInfoBean.getTravelArrangements());
		// Without a city bean, the label shows the default city. The city list reply then sets its bean.
		tv_departure_city.setText(IApplication.charterBusInfoBean.getCharterCityBean()==null?getResources().getString(R.string.shenzhen):IApplication.charterBusInfoBean.getCharterCityBean().getDepartureCity());
		//需求信息part2
		tv_departure_time.setText(IApplication.charterBusInfoBean.getDepartureTime());
		tv_bus_age.setText(IApplication.charterBusInfoBean.getBusAge());
		et_total_people.setText(IApplication.charterBusInfoBean.getTotalPeople());
		et_bus_nums.setText(IApplication.charterBusInfoBean.getTotalBus());
		et_contact.setText(IApplication.charterBusInfoBean.getContactName());
		et_tel_num.setText(IApplication.charterBusInfoBean.getContactTel());
		//没有返回时间时默认为当前时间
		if(IApplication.charterBusInfoBean.getReturnTime() != null && !"".equals(IApplication.charterBusInfoBean.getReturnTime())){
		   tv_departure_time_back.setText(IApplication.charterBusInfoBean.getReturnTime());
		   
		}else{
			Calendar calendar = Calendar.getInstance();
			String date = sDateFormat.format(calendar.getTime());
            tv_departure_time_back.setText(date);
		}
		// setChecked runs before the group listener exists, so the row visibility and isSingleTrip
		// are set here by hand. A type outside "1" to "3" keeps the layout's state, with
		// isSingleTrip still true.
		if("1".equals(IApplication.charterBusInfoBean.getCharterType())){
			rb_single.setChecked(true);
			ll_time_pick_back.setVisibility(View.GONE);
			iv_change.setVisibility(View.GONE);
			isSingleTrip = true;
		}else if("2".equals(IApplication.charterBusInfoBean.getCharterType())){
			rb_return.setChecked(true);
			ll_time_pick_back.setVisibility(View.VISIBLE);
			iv_change.setVisibility(View.VISIBLE);
			isSingleTrip = false;
		}else if("3".equals(IApplication.charterBusInfoBean.getCharterType())){
			rb_one_day.setChecked(true);
			ll_time_pick_back.setVisibility(View.VISIBLE);
			iv_change.setVisibility(View.VISIBLE);
			isSingleTrip = false;
		}
		// The checkbox listener is not attached yet, so checking it here keeps the saved invoice
		// title instead of clearing it, and isOk8 stays true. Any other value keeps the layout's
		// state.
		if("0".equals(IApplication.charterBusInfoBean.getIsBill())){
			cb_1.setChecked(false);
			ll_invoice_title.setVisibility(View.GONE);
		}else if("1".equals(IApplication.charterBusInfoBean.getIsBill())){
			cb_1.setChecked(true);
			et_invoice_title.setText(IApplication.charterBusInfoBean.getInvoiceTitle());
			ll_invoice_title.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * Binds the layout views and builds two ListViews in code that serve as popup contents. The
	 * age list holds four fixed labels; the city list stays empty until the city reply arrives.
	 */
	private void initView() {
		//inner
		initTopBar();
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		//输入信息page1
		et_start = (EditText) findViewById(R.id.et_start);
	    et_end = (EditText) findViewById(R.id.et_end);
	    et_arrange = (EditText) findViewById(R.id.et_arrange);
	    //需求信息page2
	    rb_single = (RadioButton) findViewById(R.id.rb_single);
	    rb_return = (RadioButton) findViewById(R.id.rb_return);
	    rb_one_day = (RadioButton) findViewById(R.id.rb_one_day);
	    cb_1 = (CheckBox) findViewById(R.id.cb_1);
	    rg_charter_type = (RadioGroup) findViewById(R.id.rg_charter_type);
	    tv_departure_time = (TextView) findViewById(R.id.tv_departure_time);
	    ll_time_pick = (LinearLayout) findViewById(R.id.ll_time_pick);
	    ll_time_pick_back = (LinearLayout) findViewById(R.id.ll_time_pick_back);
	    ll_bus_age_pick = (LinearLayout) findViewById(R.id.ll_bus_age_pick);
	    tv_departure_time_back = (TextView) findViewById(R.id.tv_departure_time_back);
	    tv_bus_age = (TextView) findViewById(R.id.tv_bus_age);
	    et_total_people = (EditText) findViewById(R.id.et_total_people);
	    et_bus_nums = (EditText) findViewById(R.id.et_bus_nums);
	    et_contact = (EditText) findViewById(R.id.et_contact);
	    et_tel_num = (EditText) findViewById(R.id.et_tel_num);
	    iv_change = (ImageView) findViewById(R.id.iv_change);
	    ll_next = (LinearLayout) findViewById(R.id.ll_next);
	    ll_invoice_title = (LinearLayout) findViewById(R.id.ll_invoice_title);
	    et_invoice_title = (EditText) findViewById(R.id.et_invoice_title);
	    sv_content = (ScrollView) findViewById(R.id.sv_content);
	    // White selector background and cache colour so that the popup list keeps a white
	    // background while scrolling.
	    listView = new ListView(this);
	    listView.setSelector(R.drawable.list_background);
	    listView.setCacheColorHint(getResources().getColor(R.color.white));
	    listView.setBackgroundColor(getResources().getColor(R.color.white));
	    List<String> list = new ArrayList<String>();
	    list.add(getResources().getString(R.string.unlimited));
	    list.add(getResources().getString(R.string.within_one_year));
	    list.add(getResources().getString(R.string.within_3_year));
	    list.add(getResources().getString(R.string.within_5_year));
	    adapter = new BusAgePickAdapter(this, list);
	    listView.setAdapter(adapter);
	    dialogUtil = new DialogUtil(this, null, getResources().getString(R.string.home_dialog_hint_1), getResources().getString(R.string.cancel), getResources().getString(R.string.home_dialog_hint_2));
	    dialogUtilPublish = new DialogUtil(this, null, getResources().getString(R.string.publish_dialog_hint_1), getResources().getString(R.string.publish_dialog_hint_2),getResources().getString(R.string.publish_dialog_hint_3));
	    tv_departure_city = (TextView) findViewById(R.id.tv_departure_city);
	    ll_part1_departure_city = (LinearLayout) findViewById(R.id.ll_part1_departure_city);
	    city_list = new ListView(this);
	    city_list.setSelector(R.drawable.list_background);
	    city_list.setCacheColorHint(getResources().getColor(R.color.white));
	    city_list.setBackgroundColor(getResources().getColor(R.color.white));
	    dataSet =  new ArrayList<String>();
	    adapter_city = new BusAgePickAdapter(CharteredBusPreviewActivity.this, dataSet);
	    city_list.setAdapter(adapter_city);
	    
	}

	/**
	 * Only the first back event (repeat count 0) goes to manageBack and is consumed; repeats from
	 * a held key go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
			manageBack();
	    	return true;
	    }else{
	    	return super.onKeyDown(keyCode, event);
	    }
	}
	
	/**
	 * 抽象为一个方法，针对不同返回方式
	 */
	private void manageBack(){
		if("HasPayDetailActivity".equals(comeFrom)){
			//清空静态变量
			IApplication.charterBusInfoBean = null;
			finish();
		}else if("ReleasedDetailActivity".equals(comeFrom)){
			//清空静态变量
			IApplication.charterBusInfoBean = null;
			finish();
		}else{
			if(!dialogUtil.isShowing()){
				dialogUtil.show();
			}
		}
	}
	/**
	 * All eight flags must be true for next to be enabled. For example, clearing the contact field
	 * sets isOk6 false and disables it until a name is typed again.
	 */
	private void changeButtonState(){
		if(isOk1 && isOk2 && isOk3 && isOk4 && isOk5 && isOk6 && isOk7 && isOk8){
			ll_next.setEnabled(true);
		}else{
			ll_next.setEnabled(false);
		}
	}
}
