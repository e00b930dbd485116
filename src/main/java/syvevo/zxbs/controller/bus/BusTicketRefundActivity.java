/*
 * Refund screen for one electronic ticket. onCreate reads localId and an EticketBean from the
 * Intent. If the bean is present, it takes the order number and price from the bean and posts them
 * to the ticket detail action, which fills in the order fields, the fee rate, the refund amount
 * and a grid of tickets. Tapping confirm checks the state of the first ticket; state "0" opens a
 * chain of two dialogs, and either dialog can start BusRebookActivity for a result, while
 * cancelling the second one posts the refund request. A successful refund or rebook sets RESULT_OK
 * and closes the screen, and isStop stops the detail callback and the dialogs once the activity is
 * destroyed.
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
import syvevo.zxbs.beans.EticketBean;
import syvevo.zxbs.beans.RefundListBean;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.view.MyGridView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 电子票退票页
 */
public class BusTicketRefundActivity extends BaseActivity {

	private RelativeLayout rl_top_bar;
	private TextView tv_order_num;
	private TextView tv_order_time;
	private TextView tv_start_time;
	private TextView tv_start_station;
	private TextView tv_aboard_station;
	private TextView tv_get_off_station;
	private MyGridView gv_content;
	private LinearLayout ll_ensure_refund;
	
	private TextView tv_ticket_price;
	private TextView tv_charge_rate;
	private TextView tv_refund_amount;

	/**
	 * When absent, orderNo and price stay null and no detail request is sent.
	 */
	private EticketBean eticketBean;

	/**
	 * Request code used to match BusRebookActivity's result in onActivityResult.
	 */
	private static final int TICKET_REBOOK = 3;

	private String localId;
	private String orderNo;
	private String price;
	/**
	 * Filled only by a successful detail response; until then it is null and the confirm button
	 * does nothing.
	 */
	private List<CanReBookTicketBean> list;
	
	private CanReBookAdapter adapter;
	
	/**
	 * Set in onDestroy; checked by the detail callback and both dialog methods so they skip work
	 * after the activity is gone.
	 */
	private boolean isStop = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bus_ticket_refund);
		
		localId = getIntent().getStringExtra("localId");
		eticketBean = (EticketBean) getIntent().getSerializableExtra(
				"EticketBean");
		
		initView();
		initEvent();

		if (eticketBean != null) {
			
			// Both values are read before doQueryNeedReturn and reused by the rebook intents and
			// the refund request.
			orderNo = eticketBean.getA3();
			price = eticketBean.getA4();
			
			doQueryNeedReturn();
		}
	}

	private void initView() {
		
		initTopBar();
		
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_start_station = (TextView) findViewById(R.id.tv_start_station);
		tv_aboard_station = (TextView) findViewById(R.id.tv_aboard_station);
		tv_get_off_station = (TextView) findViewById(R.id.tv_get_off_station);
		
		gv_content = (MyGridView) findViewById(R.id.gv_content);
		gv_content.setHaveScrollbar(false);
		
		ll_ensure_refund = (LinearLayout) findViewById(R.id.ll_ensure_refund);

		tv_ticket_price = (TextView) findViewById(R.id.tv_ticket_price);
		tv_charge_rate = (TextView) findViewById(R.id.tv_charge_rate);
		tv_refund_amount = (TextView) findViewById(R.id.tv_refund_amount);
	}
	
	private void doQueryNeedReturn() {

		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("orderNo", orderNo);
		params.put("localId", localId);
		params.put("price", price);

		client.post(LibApplication.SERVER_URL
				+ "/app_ticket/returnTicketDetail_V2_1.action", params,
				new MyAsyncHttpResponseHandler(this, true) {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);

						// An empty reply, or a reply that arrives after onDestroy, leaves the
						// screen unchanged.
						if (!StringUtils.isEmpty(pCallbackValue) && !isStop) {
							
							RefundListBean refundListBean = JsonUtils
									.jsonToEntity(pCallbackValue,
											RefundListBean.class);
							
							if (refundListBean != null) {
								
								// a1 acts as a status here: "1" means a data error, "2" means the
								// user must log in, and any other value is taken as success and
								// shown as the order number.
								if ("1".equals(refundListBean.getA1())) {
									
									ToastUtil.doToast(BusTicketRefundActivity.this,
											getResources().getString(R.string.data_exception));
								} else if ("2".equals(refundListBean.getA1())) {
									
									// 跳转到登录页面
									Intent intent = new Intent(
											BusTicketRefundActivity.this,
											LoginActivity.class);
									// Tells LoginActivity which screen sent the user to it.
									intent.putExtra("EnrollOnlineActivity",
											"BusTicketRefundActivity");
									startActivity(intent);
								} else {
									
									tv_order_num.setText(refundListBean.getA1());
									tv_order_time.setText(refundListBean.getA5());
									tv_start_time.setText(refundListBean.getA4());
									tv_start_station.setText(refundListBean.getA11());
									tv_aboard_station.setText(refundListBean.getA9());
									tv_get_off_station.setText(refundListBean.getA10());
									tv_ticket_price.setText(refundListBean.getA6() 
											+ getResources().getString(R.string.yuan_text));
									
									// An empty or null rate leaves the fee field as it is.
									String rate = refundListBean.getA7();
									if (rate != null && !"".equals(rate)) {
										
										// The rate arrives as a fraction and is shown as a whole
										// percent, so "0.05" becomes 5.0 and then "5" followed by
										// the percent string; text that is not a number makes
										// parseDouble throw NumberFormatException.
										double rt = Double.parseDouble(refundListBean.getA7()) * 100;
										tv_charge_rate.setText(new DecimalFormat("##0").format(rt) + getResources().getString(R.string.percent));
									}
									tv_refund_amount.setText(refundListBean.getA8() +  getResources().getString(R.string.yuan_text));
									
									// Kept in a field because the confirm click and doTicketRefund
									// read list.get(0).
									list = refundListBean.getList();
									
									adapter = new CanReBookAdapter(list, 3,BusTicketRefundActivity.this);
									gv_content.setAdapter(adapter);
								}
							}
						}
					}
				});
	}
	
	private void initTopBar() {

		TextView tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		
		tv_middle_title.setText(getResources().getString(R.string.refund));
	}
	
	/**
	 * 获取不能改签的返回错误的信息
	 *
	 */
	private String getStateInfo(String state) {
		// The default covers any state other than "1" to "4", including null.
		String info = getResources().getString(R.string.unknown_condition);
		
		if ("1".equals(state)) {
			info = getResources().getString(R.string.refund_tip_1);
		} else if ("2".equals(state)) {
			info = getResources().getString(R.string.refund_tip_2);
		} else if ("3".equals(state)) {
			info = getResources().getString(R.string.refund_tip_3);
		} else if ("4".equals(state)) {
			info = getResources().getString(R.string.refund_tip_4);
		}
		return info;
	}
	
	private void initEvent() {
		
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		
		// 退订
		ll_ensure_refund.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only the first ticket's state decides the flow; an empty or not yet loaded list
				// makes the tap do nothing.
				if (list != null && list.size() != 0) {
					
					CanReBookTicketBean bookTicketBean = list.get(0);
					String state = bookTicketBean.getA6();
					
					// 如果该票能改签
					if ("0".equals(state)) {
						doShowDialogTip1();
					} else {
						// 不能改签
						ToastUtil.doToast(BusTicketRefundActivity.this, getStateInfo(bookTicketBean.getA6()));
					}
				}
			}
		});
	}
	
	/**
	 * 退票方法
	 * 
	 * @param localIds
	 */
	private void doGetReturnTicket(String localIds) {
		
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		// Sends the a1 value of the first ticket as localIds, together with the order number.
		params.put("localIds", localIds);
		params.put("orderNo", orderNo);
		
		client.post(LibApplication.SERVER_URL +
				"/app_payNew/returnOrder.action", params, new MyAsyncHttpResponseHandler(this, true){
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						super.onSuccess(statusCode, headers, responseBody);
						
						if (!StringUtils.isEmpty(pCallbackValue)) {
							try {
								JSONObject rebookObj = new JSONObject(pCallbackValue);
								String code = rebookObj.optString("a1");
								
								// Reply code "1" returns RESULT_OK to the caller and closes the
								// screen; "0" shows a failure toast and keeps it open; any other
								// code does nothing.
								if ("1".equals(code)) {
									setResult(RESULT_OK);
									finish();
									
									ToastUtil.doToast(BusTicketRefundActivity.this, getResources().getString(R.string.refund_success));
								} else if ("0".equals(code)) {
									ToastUtil.doToast(BusTicketRefundActivity.this, getResources().getString(R.string.refund_fail));
								}
								
							} catch (JSONException e) {
								
								// A reply that is not valid JSON only shows a data error toast.
								ToastUtil.doToast(BusTicketRefundActivity.this, getResources().getString(R.string.data_exception));
							}
						}
					}
				});
	}
	
	/**
	 * 调用退票
	 *
	 */
	private void doTicketRefund() {
		
		// Precondition: list is non-empty, which holds because this is reached only from the
		// second dialog, after the confirm check passed.
		String localIds = list.get(0).getA1();
		// 退票
		doGetReturnTicket(localIds);
	}
	
	/**
	 * 方法作用：弹出退票对话框
	 * 
	 */
	private void doShowDialogTip1() {
		
		// First step of the chain: submit starts a rebook, and cancel moves on to the second
		// dialog instead of refunding at once.
		if (!isStop) {
			
			final DialogUtil dialogUtil = new DialogUtil(this, getResources()
					.getString(R.string.the_tip_by_pig), getResources()
					.getString(R.string.refund_dialog_tip1), getResources()
					.getString(R.string.keep_refund_ticket), getResources()
					.getString(R.string.keep_rebook_ticket));
			dialogUtil.show();
	
			// 确定按钮监听
			dialogUtil.setSubmitListener(new DialogUtil.DialogSubmitInterface() {
	
				@Override
				public void dialogSubmitCallback() {
	
					dialogUtil.dismiss();
					
					Intent intent = new Intent(BusTicketRefundActivity.this, BusRebookActivity.class);
					intent.putExtra("orderNo", orderNo);
					intent.putExtra("localId", localId);
					
					// The result comes back in onActivityResult under TICKET_REBOOK.
					startActivityForResult(intent, TICKET_REBOOK);
				}
			});
	
			// 取消按钮监听
			dialogUtil.setCancelListener(new DialogUtil.DialogCancelInterface() {
	
				@Override
				public void dialogCancelCallback() {
					
					dialogUtil.dismiss();
					
					doShowDialogTip2();
				}
			});
		}
	}
	
	/**
	 * 方法作用：弹出改签对话框
	 * 
	 */
	private void doShowDialogTip2() {
		
		// Second step: submit also starts a rebook, and only cancel here goes on to the actual
		// refund.
		if (!isStop) {
			
			final DialogUtil dialogUtil = new DialogUtil(this, getResources()
					.getString(R.string.the_tip_by_pig), getResources()
					.getString(R.string.refund_dialog_tip), getResources()
					.getString(R.string.do_refund_ticket), getResources()
					.getString(R.string.keep_rebook_ticket));
			dialogUtil.show();
	
			// 确定按钮监听
			dialogUtil.setSubmitListener(new DialogUtil.DialogSubmitInterface() {
	
				@Override
				public void dialogSubmitCallback() {
	
					dialogUtil.dismiss();
					
					Intent intent = new Intent(BusTicketRefundActivity.this, BusRebookActivity.class);
					intent.putExtra("orderNo", orderNo);
					intent.putExtra("localId", localId);
					
					startActivityForResult(intent, TICKET_REBOOK);
				}
			});
	
			// 取消按钮监听
			dialogUtil.setCancelListener(new DialogUtil.DialogCancelInterface() {
	
				@Override
				public void dialogCancelCallback() {
					
					dialogUtil.dismiss();
					
					doTicketRefund();
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

			case TICKET_REBOOK:

				// A successful rebook passes its result Intent on to this screen's caller and
				// closes; any other result code keeps the refund screen open.
				if (resultCode == RESULT_OK) {
					
					setResult(RESULT_OK, data);
					finish();
				}
				break;

			default:
				break;
		}
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// After this the pending detail callback and the dialog methods return without touching
		// the views.
		isStop = true;
	}
}
