/*
 * Lets the user move the tickets of one bus order to other dates and send the change to the
 * server. On creation it loads the order details and its ticket list into the upper grid, and
 * loads the dates on offer into a grid inside a date dialog. Tapping a ticket whose a6 is "0"
 * opens that dialog. Dates that a listed ticket already holds are locked there. Confirming a date
 * copies its a4, a5 and a2 into the ticket and marks the ticket selected. The bottom button joins
 * the selected tickets into an "a1@a2" list and, after a confirm dialog, posts it; on success the
 * activity returns RESULT_OK with the server's a2 and finishes.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.CanReBookAdapter;
import syvevo.zxbs.beans.CanReBookTicketBean;
import syvevo.zxbs.beans.RebookListBean;
import syvevo.zxbs.controller.parseData.GetReBookUtil;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.utils.ScreenUtil;
import syvevo.zxbs.view.MyGridView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 改签
 */
public class BusRebookActivity extends BaseActivity {
	
	private TextView tv_middle_title;
	private RelativeLayout rl_top_bar;
	/**
	 * Tickets of the order shown in the upper grid. The list is filled in place because the
	 * adapter keeps this same list object.
	 */
	private ArrayList<CanReBookTicketBean> beans;
	private MyGridView gv_content;
	/**
	 * Dates shown in the dialog grid. The list is cleared and refilled in place, never reassigned,
	 * because dg_adapter holds the same reference.
	 */
	private ArrayList<CanReBookTicketBean> dg_beans;
	private GridView gv_dg_content;
	/**
	 * Kept so onStart can unregister the previous listener before adding a new one. Without that,
	 * every restart would stack another listener on the same observer.
	 */
	private ViewTreeObserver.OnPreDrawListener preDrawListener;
	private CanReBookAdapter adapter;
	private CanReBookAdapter dg_adapter;
	private LinearLayout ll_ensure_rebook;
	private LayoutInflater inflater;
	private TextView tv_order_id;
	private TextView tv_order_time;
	private TextView tv_tickets;
	private TextView tv_start_time;
	private TextView tv_start_station;
	private TextView tv_total;
	private TextView tv_paid;
	private TextView tv_distance;
	private TextView tv_estimate_time;
	private TextView tv_aboard_station;
	private TextView tv_get_off_station;
	private String orderNo;
	/**
	 * Sent as the page index of the date list. Only a response for page 0 replaces dg_beans.
	 */
	private int currentPage;
	private final int PAGESIZE = 20;
	/**
	 * Ticket whose grid cell was tapped last. The dialog's submit button writes the chosen date
	 * into this bean.
	 */
	private CanReBookTicketBean currentNeedRebookBean;
	private String localId;
	private Dialog selectDialog;
	private TextView tv_line_name;
	private TextView tv_departure_time;
	private TextView tv_rebooking_date;
	private TextView bus_dialog_cancel;
	private TextView bus_dialog_submit;
	private TextView tv_rebook_to_date;
	private View view;
	/**
	 * Date tapped in the dialog. It is reset to null after a successful submit, so the next dialog
	 * needs a fresh choice.
	 */
	private CanReBookTicketBean currentToBookBean;
	/**
	 * Attributes of the dialog window, reused to set the dialog width in initData.
	 */
	private WindowManager.LayoutParams params;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The init calls must run in this order. initView finds the activity views, initData
		// builds the dialog and both adapters, and initEvent needs the dialog's buttons and grid,
		// which initData looks up. The two requests are started last so their callbacks find the
		// adapters ready.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bus_rebook_layout);
		orderNo = this.getIntent().getStringExtra("orderNo");
		localId = this.getIntent().getStringExtra("localId");
		currentPage = 0;
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		initData();
		initEvent();
		doGetchangeList();
		doGetchangeDateList(currentPage,false);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The observer belongs to the dialog's grid, so the listener runs as that grid is drawn.
		ViewTreeObserver vto = gv_dg_content.getViewTreeObserver(); 
		if (preDrawListener != null) {
			vto.removeOnPreDrawListener(preDrawListener);
		}
		preDrawListener = new ViewTreeObserver.OnPreDrawListener() { 
		    @Override public boolean onPreDraw() { 
		        int height = (int) (gv_dg_content.getMeasuredHeight()); 
		        // Caps the grid at 45% of the screen height. For example, with a 1920 px screen
		        // maxH is 864, so a grid measuring 1000 px is limited to 864 while one measuring
		        // 500 px keeps 500.
		        int maxH = (int) (ScreenUtil.getHight(BusRebookActivity.this)*0.45);
		        if(height>=maxH){
		        	height = maxH;
		        }
		        setselectDialogHeight(height);
		        // Returning true lets the current draw go ahead.
		        return true;
		    } 
		};
		vto.addOnPreDrawListener(preDrawListener);
	}
	
	@SuppressWarnings("deprecation")
	private void doGetchangeList() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("orderNo", orderNo);
		params.put("localId", localId);
		client.post(LibApplication.SERVER_URL
				+ "/app_ticket/changeTicketDetail_V2_1.action", params,
				new MyAsyncHttpResponseHandler(this,true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// pCallbackValue is read only after the superclass handler has run.
						super.onSuccess(statusCode, headers, responseBody);
						if (!StringUtils.isEmpty(pCallbackValue)) {
							RebookListBean listBean = JsonUtils.jsonToEntity(
									pCallbackValue, RebookListBean.class);
							String a1 = listBean.getA1();
							// a1 carries the status: "1" is a data error and "2" is not logged in.
							// Any other value is taken as the order id and shown in tv_order_id.
							if("1".equals(a1)){
								//数据异常
								ToastUtil.doToast(BusRebookActivity.this,getResources().getString(R.string.data_exception));
							}
							else if("2".equals(a1)){
								//未登录
								ToastUtil.doToast(BusRebookActivity.this,getResources().getString(R.string.not_login));
							}
							else{
								tv_order_id.setText(listBean.getA1());
								tv_order_time.setText(listBean.getA5());
								tv_start_time.setText(listBean.getA4());
								tv_start_station.setText(listBean.getA11());
								tv_tickets.setText(listBean.getA6()+getResources().getString(R.string.tickets));
								tv_total.setText(getResources().getString(R.string.money_sign)+listBean.getA7());
								tv_paid.setText(getResources().getString(R.string.bus_have_pay)+getResources().getString(R.string.money_sign)+listBean.getA8());
								tv_distance.setText(getResources().getString(R.string.route_distance)+listBean.getA2()+getResources().getString(R.string.km));
								tv_estimate_time.setText(getResources().getString(R.string.about)+listBean.getA3()+getResources().getString(R.string.minute));
								tv_aboard_station.setText(listBean.getA9());
								tv_get_off_station.setText(listBean.getA10());
								List<CanReBookTicketBean> reBookTicketList = listBean.getList();
								// A missing list is reported as a data error, and the grid keeps
								// its old contents.
								if(reBookTicketList!=null){
									beans.clear();
									beans.addAll(reBookTicketList);
									adapter.notifyDataSetChanged();									
								}
								else{
									//数据异常
									ToastUtil.doToast(BusRebookActivity.this,getResources().getString(R.string.data_exception));
								}
								
							}
							
						}
					}
				});
	}
	
	private void initEvent() {
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		
		gv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				currentNeedRebookBean = (CanReBookTicketBean)adapter.getItem(position);
				
				// Each bean that is not selected is set to false again, so this loop leaves every
				// flag as it was.
				for(CanReBookTicketBean cn:beans){
					if(cn.isSelected()){
						
					}
					else{
						cn.setSelected(false);
					}
				}
				
				// Every date is unlocked and unselected before the locks are worked out again for
				// this tap.
				for(CanReBookTicketBean cn:dg_beans){
					cn.setA6("0");
				}
				
				for(CanReBookTicketBean cn:dg_beans){
					cn.setSelected(false);
				}
				
				// Only a ticket whose a6 is "0" can be moved. Any other state is explained by
				// getDescription.
				if("0".equals(currentNeedRebookBean.getA6())){
					
					if(dg_beans.size()>0){
						tv_rebooking_date.setText(currentNeedRebookBean.getA4());
						
						// Locks any date whose a4 matches the a4 of any ticket in the list, so a
						// date a ticket already holds (its own, or one picked for it earlier)
						// cannot be chosen again. The else branch only keeps a "1" from being
						// overwritten by a later ticket that doesn't match. For example, tickets
						// dated {D1, D2} and dates {D1, D3} give D1 "1" and D3 "0".
						for(CanReBookTicketBean bean1:dg_beans){
							for(CanReBookTicketBean bean_:beans){
								if(bean1.getA4().equals(bean_.getA4())){
									bean1.setA6("1");	
								}
								else{
									if(!"1".equals(bean1.getA6())){
										bean1.setA6("0");			
									}
								}
							}
						}
						
						showSelectDialog();
						// Refreshes the dialog grid after the new locks. This is also the first
						// refresh after doGetchangeDateList has filled dg_beans.
						dg_adapter.notifyDataSetChanged();	
					}
					else{
						ToastUtil.doToast(BusRebookActivity.this, getResources().getString(R.string.no_rebook_date));
					}
				}
				else{
					String description = getDescription(currentNeedRebookBean.getA6());
					ToastUtil.doToast(BusRebookActivity.this, description);
				}
			}
		});
		
		gv_dg_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				currentToBookBean = (CanReBookTicketBean)dg_adapter.getItem(position);
				
				// Locked dates ignore taps. The selection is single: every date is cleared and
				// then the tapped one is marked.
				if("0".equals(currentToBookBean.getA6())){
					
					for(CanReBookTicketBean bean1:dg_beans){
						
							bean1.setSelected(false);
						

					}
					currentToBookBean.setSelected(true);
					tv_rebook_to_date.setText(currentToBookBean.getA4());
					dg_adapter.notifyDataSetChanged();
				}	
			}
		});
		
		bus_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if((selectDialog!=null)&&(selectDialog.isShowing())){
					selectDialog.dismiss();
				}			
			}
		});
		
		bus_dialog_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if((currentToBookBean!=null)&&(currentToBookBean.isSelected())){
					// a2 is copied as well because getSelectedDate sends a1@a2. After this step a
					// ticket's a2 comes from the chosen date.
					currentNeedRebookBean.setA4(currentToBookBean.getA4());
					currentNeedRebookBean.setA5(currentToBookBean.getA5());
					currentNeedRebookBean.setA2(currentToBookBean.getA2());
					if((selectDialog!=null)&&(selectDialog.isShowing())){
						selectDialog.dismiss();
					}	
					// Marking the ticket selected is what includes it in getSelectedDate and the
					// final request.
					currentNeedRebookBean.setSelected(true);
					adapter.notifyDataSetChanged();
					currentToBookBean = null;
				}
				else{
					ToastUtil.doToast(BusRebookActivity.this, getResources().getString(R.string.choose_date));
				}
			}
		});
		
		ll_ensure_rebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The button works only when at least one ticket has been given a new date. The
				// request is sent only after the user agrees in the confirm dialog.
				String s = getSelectedDate();
				if((s==null)||("".equals(s))){
					ToastUtil.doToast(BusRebookActivity.this, getResources().getString(R.string.choose_rebook_date));
				}
				else{
					final DialogUtil dialogUtil = new DialogUtil(BusRebookActivity.this,
							null, getResources().getString(R.string.rebook_dialog_tip),getResources().getString(R.string.cancel), getResources().getString(R.string.click_ok));
					dialogUtil.show();
					dialogUtil.setSubmitListener(new DialogUtil.DialogSubmitInterface() {
						
						@Override
						public void dialogSubmitCallback() {
							dialogUtil.dismiss();
							doGetChangeOrderDate();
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
		});
	}
	
	private void doGetChangeOrderDate() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("orderNo", orderNo);
		// cids is the same a1@a2 list that the confirm button checked for emptiness.
		String cids = getSelectedDate();
		params.put("cids", cids);
		client.post(LibApplication.SERVER_URL
				+ "/app_book/newChangeTicket.action", params,
				new MyAsyncHttpResponseHandler(this,true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						if ((pCallbackValue != null)
								&& (!"".equals(pCallbackValue))) {
							try {
								JSONObject jsonObject = new JSONObject(
										pCallbackValue);
								String a1 = jsonObject.optString("a1");
								String a2 = jsonObject.optString("a2");
								// "1" means success. The a2 from the response goes back to the
								// caller in the result Intent, and the screen closes. Codes "2" to
								// "7" each show their own tip, and any other code gives no
								// feedback.
								if("1".equals(a1)){									
									ToastUtil.doToast(BusRebookActivity.this,
											getResources().getString(R.string.rebook_success));
									Intent data = new Intent();
									data.putExtra("a2", a2);
									setResult(RESULT_OK, data);
									finish();
								}
								else if("2".equals(a1)){									
									ToastUtil.doToast(BusRebookActivity.this,
											getResources().getString(R.string.rebook_tip_1));
								}
								else if("3".equals(a1)){									
									ToastUtil.doToast(BusRebookActivity.this,
											getResources().getString(R.string.rebook_tip_2));
								}
								else if("4".equals(a1)){									
									ToastUtil.doToast(BusRebookActivity.this,
											getResources().getString(R.string.rebook_tip_3));
								}
								else if("5".equals(a1)){									
									ToastUtil.doToast(BusRebookActivity.this,
											getResources().getString(R.string.rebook_tip_4));
								}
								else if("6".equals(a1)){									
									ToastUtil.doToast(BusRebookActivity.this,
											getResources().getString(R.string.rebook_tip_5));
								}
								else if("7".equals(a1)){									
									ToastUtil.doToast(BusRebookActivity.this,
											getResources().getString(R.string.rebook_tip_6));
								}
								
								

							} catch (JSONException e) {
								ToastUtil.doToast(BusRebookActivity.this, getResources().getString(R.string.data_exception));
							}
						}
					}
				});
	}

	/**
	 * Joins a1@a2 of every selected ticket with commas and then drops the trailing comma. For
	 * example, selected tickets (11, 7) and (12, 9) give "11@7,12@9". The result is "" when
	 * nothing is selected.
	 */
	private String getSelectedDate() {
		String s = "";
		for(CanReBookTicketBean bean : beans){
			if(bean.isSelected()){
				s = s + bean.getA1() + "@" + bean.getA2() + ",";	
			}
		}
		if(!s.equals("")){
			s = s.substring(0, s.length()-1);
		}
		return s;
	}

	/**
	 * Maps ticket states "1" to "5" to their tips. Any other value, null included, gives the
	 * "unknown" text.
	 */
	private String getDescription(String state) {
		String description = getResources().getString(R.string.unknown);
		if("1".equals(state)){
			description = getResources().getString(R.string.rebook_tip_7);
		}
		else if("2".equals(state)){
			description = getResources().getString(R.string.rebook_tip_8);
		}
		else if("3".equals(state)){
			description = getResources().getString(R.string.rebook_tip_9);
		}
		else if("4".equals(state)){
			description = getResources().getString(R.string.rebook_tip_a);
		}
		else if("5".equals(state)){
			description = getResources().getString(R.string.rebook_tip_b);
		}
		
		return description;
	}

	
	@SuppressWarnings("deprecation")
	protected void doGetchangeDateList(int page, final boolean showProgress) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("orderNo", orderNo);
		params.put("pageSize", String.valueOf(PAGESIZE));
		// The request sends the currentPage field value, with PAGESIZE as the page size.
		params.put("currentPage", String.valueOf(currentPage));
		client.post(LibApplication.SERVER_URL
				+ "/app_book/changeDateList.action", params,
				new MyAsyncHttpResponseHandler(this,showProgress) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						if ((pCallbackValue != null)
								&& (!"".equals(pCallbackValue))) {
							JSONObject jsonObject;
							JSONArray array = null;
							try {
								jsonObject = new JSONObject(pCallbackValue);
								String a1 = jsonObject.optString("a1");
								// a1 and a2 fill the dialog's line name and departure time. A
								// JSONException still shows a toast, but the code goes on with a
								// null array, which counts as an empty list.
								tv_line_name.setText(a1);
								String a2 = jsonObject.optString("a2");
								tv_departure_time.setText(a2);
								array = jsonObject.optJSONArray("list");
							} catch (JSONException e) {
								ToastUtil.doToast(BusRebookActivity.this, getResources().getString(R.string.data_exception));
							}
							List<CanReBookTicketBean> list = null;
							if(array!=null){
								list = GetReBookUtil
										.getReBookDateList(array);
							}
							// Only a page-0 response replaces the dates. An empty or missing list
							// hides the dialog grid. A non-empty list is added without a refresh
							// here; the grid updates when the dialog is opened.
							if (currentPage == 0) {
								dg_beans.clear();
								if ((list == null)|| (list.size()==0)) {
									gv_dg_content.setVisibility(View.GONE);
									dg_adapter.notifyDataSetChanged();
								} 
								else {
									gv_dg_content.setVisibility(View.VISIBLE);
									dg_beans.addAll(list);
								}
							}

						}
					}
				});
	}

	protected void setselectDialogHeight(int height) {
		// The cast assumes the dialog grid sits in a LinearLayout. The height is written into the
		// grid's existing layout params object.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)gv_dg_content.getLayoutParams();
		params.height = height;

	}

	protected void showSelectDialog() {
		// Clears any earlier date choice so each opening of the dialog starts with no date
		// selected.
		for(CanReBookTicketBean bean : dg_beans){
			bean.setSelected(false);
		}
		selectDialog.show();
	}

	private void initData() {
		tv_middle_title.setText(getResources().getString(R.string.rebook));
		selectDialog = new Dialog(this,
				R.style.SyvevoDialog);
		// With the dialog not cancelable, the back key doesn't close it, so the cancel and submit
		// buttons are the ways out.
		selectDialog.setCancelable(false);
		view = inflater.inflate(
				R.layout.select_rebook_date_layout, null);
		selectDialog.setContentView(view);
		selectDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// getMetrics writes the display size into the DisplayMetrics object that Resources
		// returned.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		params = selectDialog
				.getWindow().getAttributes();
		// The dialog takes 90% of the display width. For example, a 1080 px wide display gives a
		// 972 px dialog.
		params.width = (int) (dm.widthPixels * 0.9);
		selectDialog.getWindow()
				.setAttributes(params);
		
		beans = new ArrayList<CanReBookTicketBean>();
		// The ticket grid's adapter is built with 0 and the date grid's with 1, over their own
		// lists.
		adapter = new CanReBookAdapter(beans, 0, this);
		gv_content.setAdapter(adapter);
		
		gv_content.setHaveScrollbar(false);
		
		// Has to run after the dialog layout is inflated into view and before gv_dg_content
		// receives its adapter, since that field is assigned here.
		initDialogView();
		
		dg_beans = new ArrayList<CanReBookTicketBean>();
		dg_adapter = new CanReBookAdapter(dg_beans, 1, this);
		gv_dg_content.setAdapter(dg_adapter);
		
	}

	private void initDialogView() {
		// These lookups go through the dialog's view. R.id.gv_content also names the ticket grid
		// in the activity layout, so the activity's findViewById would return the wrong grid.
		tv_line_name = (TextView) view.findViewById(R.id.tv_line_name);
		tv_departure_time = (TextView)view.findViewById(R.id.tv_re_departure_time);
		tv_rebooking_date = (TextView)view.findViewById(R.id.tv_rebooking_date);
		gv_dg_content = (GridView)view.findViewById(R.id.gv_content);
		bus_dialog_cancel = (TextView)view.findViewById(R.id.bus_dialog_cancel);
		bus_dialog_submit = (TextView)view.findViewById(R.id.bus_dialog_submit);
		tv_rebook_to_date = (TextView)view.findViewById(R.id.tv_rebook_to_date);
	}

	private void initView() {
		// These views come from bus_rebook_layout and must be found before initData and the
		// response handlers use them.
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		gv_content = (MyGridView) findViewById(R.id.gv_content);
		ll_ensure_rebook = (LinearLayout) findViewById(R.id.ll_ensure_rebook);
		tv_order_id = (TextView)findViewById(R.id.tv_order_id);
		tv_order_time = (TextView)findViewById(R.id.tv_order_time);
		tv_tickets = (TextView)findViewById(R.id.tv_tickets);
		tv_start_time = (TextView)findViewById(R.id.tv_start_time);
		tv_start_station = (TextView)findViewById(R.id.tv_start_station);
		tv_total = (TextView)findViewById(R.id.tv_total);
		tv_paid = (TextView)findViewById(R.id.tv_paid);
		tv_distance = (TextView)findViewById(R.id.tv_distance);
		tv_estimate_time = (TextView)findViewById(R.id.tv_estimate_time);
		tv_aboard_station = (TextView)findViewById(R.id.tv_aboard_station);
		tv_get_off_station = (TextView)findViewById(R.id.tv_get_off_station);
	}

}
