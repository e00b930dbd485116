/*
 * Runs the ticket-choosing screen for one bus line: it loads the user's usable coupons, then the
 * line's stations and per-day tickets, and lets the user toggle days in two month grids while it
 * keeps a running total and a coupon chosen automatically or by hand. Startup chains requests: the
 * coupon-list reply starts the line request, so coupon thresholds exist before any ticket can be
 * picked, while comments and the seat-strain threshold load alongside. Toggling a cell goes
 * through increaseTicket or reduceTickets, which update money, relMoney and the sliding coupon
 * panel. The confirm button joins the selected class ids and posts the booking, whose reply leads
 * to payment, success or login. Fields such as money, couponId, conditionSum and the two ticket
 * lists are shared by all these handlers.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.util.TimeTool;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.DayTicketAdapter;
import syvevo.zxbs.adapter.UsersCommentsAdapter1;
import syvevo.zxbs.adapter.WeekDayAdapter;
import syvevo.zxbs.beans.BusDetailsBean;
import syvevo.zxbs.beans.CouponBean;
import syvevo.zxbs.beans.CouponBean1;
import syvevo.zxbs.beans.DayTicketBean;
import syvevo.zxbs.beans.SharesContentModel;
import syvevo.zxbs.beans.StationBean;
import syvevo.zxbs.beans.UserCommentBean1;
import syvevo.zxbs.controller.campaign.UseCouponActivity;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.utils.ConfigSharesPlatforms;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.utils.Utils;
import syvevo.zxbs.view.CustomShareBoard;
import syvevo.zxbs.view.MyGridView;
import syvevo.zxbs.view.MyListView;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选票页面
 * 
 */
public class ChooseToBookActivity1 extends BaseActivity {

	private String lineBaseId;// 路线ID
	private String slineId;// 上下行
	private BusDetailsBean busDetailsBean;
	/**
	 * Optional tiered prices: when set, the n-th ticket bought costs prices[n-1] until the count
	 * passes the array length, after which each cell's own price is used.
	 */
	private String[] prices;
	/**
	 * Number of currently selected tickets across both grids; also the index into prices, so it
	 * must change in step with money.
	 */
	private int buyTimes;
	/**
	 * Price of the ticket most recently added or removed; kept when a cell has no price string, so
	 * that cell reuses the previous value.
	 */
	private double singlePrice;
	/**
	 * Sum of the selected tickets before any coupon; compared against coupon thresholds
	 * everywhere.
	 */
	private double money = 0;
	/**
	 * Id sent as gifId with the booking; set by automatic coupon search or by UseCouponActivity,
	 * and cleared to null when no coupon applies.
	 */
	private String couponId;// 优惠券id
	private List<DayTicketBean> ticketModels;
	private MyGridView gv_content;
	private MyListView mlv_comment;
	private TextView tv_comment_count;
	private MyGridView gv_content_date;
	private DayTicketAdapter adapter;
	private TextView tv_order_amount;
	private TextView tv_ticket_num;
	private TextView tv_date;
	private TextView tv_date_1;
	private TextView tv_order_ok;
	/**
	 * Comma-joined class ids of the selected tickets, rebuilt on each confirm tap and read by
	 * getInfoByDays.
	 */
	private StringBuffer banCiId;
	/**
	 * Scratch list for gathering selected class ids; cleared after joining so a second tap does
	 * not send duplicates.
	 */
	private List<String> classIds;
	private LinearLayout ll_coupon_choose;
	/**
	 * Coupons from the server, sorted by ascending threshold (A2) when they arrive; null until a
	 * non-empty reply parses.
	 */
	private List<CouponBean1> list;
	/**
	 * Shared scratch list that both coupon searches clear and refill, so its contents only hold
	 * for the search that just ran.
	 */
	private List<CouponBean1> canUseList;
	/**
	 * Threshold of a coupon picked by hand in UseCouponActivity; -1 means none was picked, which
	 * makes the ticket handlers fall back to the automatic search.
	 */
	private double conditionSum;// 优惠券条件金额
	/**
	 * Face amount of the coupon in effect, whether picked by hand or found automatically;
	 * subtracted from money to give relMoney.
	 */
	private double couponSum;// 优惠券可抵扣金额
	/**
	 * Amount text of the hand-picked coupon, shown again as-is whenever the total crosses its
	 * threshold.
	 */
	private String couponSum_string;
	private TextView tv_purchase;// 购票信息
	private TextView tv_ask_for_more;// 申请加班车
	private RelativeLayout rl_comment;
	private TextView tv_start_time;
	private TextView tv_start_station;
	private TextView tv_aboard_station;
	private TextView tv_get_off_station;
	private TextView tv_distance;
	private TextView tv_estimate_time;
	private LinearLayout ll_content;
	private TextView tv_price;// 票价
	/**
	 * Amount actually due after the coupon, clamped to 0 before display.
	 */
	private double relMoney = 0;// 要实际支付的金额
	private LinearLayout ll_deduction_money;// 优惠券抵扣
	private TextView tv_deduction_money;
	private TextView tv_go_tip;// 购票提示
	private TextView tv_coupon_money;
	private TextView tv_need;
	private ImageView iv_preferential;

	private UMSocialService mController;
	/**
	 * Ensures configShares runs only on the first successful line load.
	 */
	private boolean isInitSharePlate = true;// 是否执行分享配置

	// 标题栏
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;
	private ImageView iv_right_title;
	private CustomShareBoard shareBoard;// 分享

	private MyGridView gv_content_1;
	private MyGridView gv_content_date_1;
	private LinearLayout ll_content_1;
	private DayTicketAdapter adapter1;
	private List<DayTicketBean> ticketModels1;
	private TextView tv_day;
	private TextView tv_day_1;
	/**
	 * Both flags feed changeButtonState; each is recomputed from its own grid after every tap.
	 */
	private Boolean isOk1; // 第一行是否有选择的时间
	private Boolean isOk2; // 第二行是否有选择的时间
	/**
	 * Request code for the login screen; onActivityResult uses it to tell login returns from
	 * coupon returns, which use 1.
	 */
	private static final int BUT_TICKET = 2;
	/**
	 * Coupon last shown in the panel; when the search returns a different one the panel slides out
	 * first so the change is visible.
	 */
	private CouponBean1 tempCoupon;// 临时变量

	/**
	 * Lowest coupon threshold, taken from the first entry of the sorted list; -1 until coupons
	 * load, which keeps the coupon chooser closed.
	 */
	private double useCondition;// 优惠券门槛条件

	protected static final int PAGESIZE = 2;// 每页显示评论条数

	/**
	 * Whether the coupon panel is currently slid in; doAnimatorIn plays only when this is false,
	 * and doAnimatorOut resets it.
	 */
	private Boolean isCouponIn = false;

	/**
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before initView looks up its widgets, and initData must
		// create the ticket lists before initEvent's listeners can iterate them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_to_book1_layout);
		lineBaseId = getIntent().getStringExtra("lineBaseId");
		slineId = getIntent().getStringExtra("slineId");
		application = (IApplication) getApplication();
		// The -1 sentinels below mean no coupon threshold is known yet; increaseTicket and
		// reduceTickets test for them to choose between the manual and automatic coupon paths.
		isOk1 = isOk2 = false;
		buyTimes = 0;
		couponId = null;
		useCondition = -1;
		conditionSum = -1;
		canUseList = new ArrayList<CouponBean1>();
		initView();
		initData();
		initEvent();
		doGetCommonData();

		// The coupon request is started first because its reply, with type 0, starts
		// doGetFreeSeat; tickets therefore only appear once coupon data is in place.
		doGetCouponList(0);// 先优惠券处理
		doGetCommentList(lineBaseId);
	}

	/**
	 * 获取可用优惠券
	 * 
	 * @param type
	 *            0 表示从请求车次进来的 1 表示从登陆操作进来的
	 */
	private void doGetCouponList(final int type) {
		// Asks the server for usable coupons and, once they arrive, either loads the line (type 0)
		// or re-runs automatic coupon selection (type 1, after login). The follow-up step runs
		// even when the reply is empty, in which case list keeps whatever it held before.
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("type", "1");
		client.post(LibApplication.SERVER_URL + "/app_book/getUsableGif.action",
				params, new MyAsyncHttpResponseHandler(this, true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						if (pCallbackValue != null
								&& !"".equals(pCallbackValue)) {
							// 优惠券列表

							Type type1 = new TypeToken<ArrayList<CouponBean1>>() {
							}.getType();
							list = JsonUtils.jsonToArray(pCallbackValue, type1);
							// Sorting ascending by threshold makes element 0 the cheapest coupon
							// to reach; e.g. thresholds 50, 20, 100 become 20, 50, 100 and
							// useCondition becomes 20.
							if (list != null && list.size() > 0) {
								sortListAsc();
								useCondition = Double.parseDouble(list.get(0)
										.getA2());
							}
						}
						if (type == 0) {
							doGetFreeSeat(lineBaseId, slineId);
						} else if (type == 1) {
							autoProcessCoupon();
						}
					}

					// 优惠券从小到大排列
					private void sortListAsc() {
						// Compares thresholds as parsed doubles, so "100" sorts after "20" rather
						// than before it as plain string order would put it; a non-numeric A2
						// throws NumberFormatException here.
						Collections.sort(list, new Comparator<CouponBean1>() {
							@Override
							public int compare(CouponBean1 lhs,
									CouponBean1 rhs) {
								String x = lhs.getA2();
								String y = rhs.getA2();
								if (Double.parseDouble(x) > Double
										.parseDouble(y)) {
									return 1;
								} else if (Double.parseDouble(x) < Double
										.parseDouble(y)) {
									return -1;
								} else {
									return 0;
								}
							}
						});
					}

				});
	}

	/**
	 * 获取用户评论列表
	 */
	private void doGetCommentList(String lineBaseId) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		// Requests the first page of PAGESIZE comments; only a preview is shown here, and the full
		// list opens in UserCommentsActivity.
		params.put("pageSize", PAGESIZE + "");
		params.put("currentPage", String.valueOf(0));
		params.put("lineBaseId", lineBaseId);
		client.post(LibApplication.SERVER_URL + "/app_book/commentList.action",
				params, new MyAsyncHttpResponseHandler(this, false) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						if (pCallbackValue != null
								&& !"".equals(pCallbackValue)) {
							Type type = new TypeToken<ArrayList<UserCommentBean1>>() {
							}.getType();
							List<UserCommentBean1> list = JsonUtils
									.jsonToArray(pCallbackValue, type);
							if (list != null && list.size() > 0) {
								// The total comment count travels in A6 of the first entry rather
								// than as a separate field, so it is read from element 0.
								String count = list.get(0).getA6();
								tv_comment_count.setText(getResources()
										.getString(R.string.all) + count
										+ getResources().getString(R.string.comments_num));
								UsersCommentsAdapter1 commentAdapter = new UsersCommentsAdapter1(
										ChooseToBookActivity1.this, list);
								mlv_comment.setAdapter(commentAdapter);
								rl_comment.setVisibility(View.VISIBLE);
							} else {
								// An empty list hides the section, while an empty reply string
								// leaves its visibility unchanged.
								rl_comment.setVisibility(View.GONE);
							}
						}
					}
				});
	}

	/**
	 * 事件处理
	 */
	private void initEvent() {
		// Opens the coupon picker only when at least one ticket is selected and the total reaches
		// the lowest threshold; useCondition of -1 means coupons never loaded, so the picker stays
		// closed. Request code 1 is handled in onActivityResult.
		ll_coupon_choose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isChooseTicket()) {
					if (useCondition != -1 && money >= useCondition) {
						// 选择优惠券
						Intent intent = new Intent(ChooseToBookActivity1.this,
								UseCouponActivity.class);
						intent.putExtra("orderPrice", "" + money);
						intent.putExtra("comeFrom", "ChooseToBookActivity1");
						startActivityForResult(intent, 1);
					}
				}
			}
		});
		tv_order_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-out user is sent to login first; the BUT_TICKET return reloads coupons
				// instead of booking straight away.
				if (IApplication.userInfor == null) {
					Intent intent = new Intent(ChooseToBookActivity1.this,
							LoginActivity.class);
					intent.putExtra("EnrollOnlineActivity",
							"ChooseToBookActivity1");
					startActivityForResult(intent, BUT_TICKET);
				} else {
					// 买票
					for (DayTicketBean model : ticketModels) {
						if (model.isSelect()) {
							classIds.add(model.getLineClassid());
						}
					}
					for (DayTicketBean model : ticketModels1) {
						if (model.isSelect()) {
							classIds.add(model.getLineClassid());
						}
					}
					// Joins ids with commas and no trailing separator: selected ids 7 and 9 give
					// "7,9".
					if (classIds.size() > 0) {
						banCiId = new StringBuffer();
						for (int i = 0; i < classIds.size(); i++) {
							if (banCiId.length() > 0) {
								banCiId.append("," + classIds.get(i));
							} else {
								banCiId.append(classIds.get(i));
							}
						}
						if (classIds != null) {
							classIds.clear();
						}
						getInfoByDays();
					} else {
						ToastUtil.doToast(ChooseToBookActivity1.this, getResources().getString(R.string.choose_bus_ticket));
					}
				}
			}
		});
		// Disabled until changeButtonState sees a selected ticket.
		tv_order_ok.setEnabled(false);// 默认不能点击
		gv_content.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes on the grid's own child at this index, and that child is tagged with its
				// bean inside selectGridView.
				View v = gv_content.getChildAt(position);
				if (v != null) {
					selectGridView(v, position);
				}
			}
		});
		gv_content_1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				View v = gv_content_1.getChildAt(position);
				if (v != null) {
					selectGridView1(v, position);
				}
			}
		});

		rl_top_bar.setOnTouchListener(new ComeBackListener());
		tv_comment_count.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseToBookActivity1.this,
						UserCommentsActivity.class);
				intent.putExtra("lineBaseId", lineBaseId);
				startActivity(intent);
			}
		});

		// 购票信息 去办理&查询页面
		tv_purchase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (busDetailsBean != null) {
					Intent intent = new Intent(ChooseToBookActivity1.this,
							BusinessIntroduceActivity.class);
					intent.putExtra("businessId", busDetailsBean.getA8());
					startActivity(intent);
				}
			}
		});

		// 申请加班车
		tv_ask_for_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requesting an extra run uses the first class of the server's unpadded list1, not
				// a cell from the grids.
				if (IApplication.userInfor == null) {
					Intent intent = new Intent(ChooseToBookActivity1.this,
							LoginActivity.class);
					intent.putExtra("EnrollOnlineActivity",
							"ChooseToBookActivity1");
					startActivityForResult(intent, BUT_TICKET);
				} else {
					// 申请班次
					if (busDetailsBean != null) {
						List<DayTicketBean> list = busDetailsBean.getList1();
						if (list != null && list.size() > 0) {
							String lineClassId = list.get(0).getLineClassid();
							applyAddRoute(lineClassId);
						}
					}
				}
			}
		});
		// 分享
		iv_right_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareBoard.showAtLocation(getWindow()
						.getDecorView(), Gravity.BOTTOM, 0, 0);
			}
		});

	}

	/**
	 * 申请加班车
	 * 
	 * @param lineClassId
	 *            第一个班次classId
	 */
	private void applyAddRoute(String lineClassId) {
		// Posts a request for an extra run of the given class; the reply is not used to update the
		// screen.
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("lineClassId", lineClassId);
		client.post(LibApplication.SERVER_URL
				+ "/app_lineInfo/addApplyClass.action", params,
				new MyAsyncHttpResponseHandler(this, false) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						if (pCallbackValue != null
								&& !"".equals(pCallbackValue)) {

						}
					}
				});

	}

	/**
	 * 购票请求
	 */
	private void getInfoByDays() {
		// Posts the booking for the joined class ids; the coupon id is attached only when a coupon
		// id is set and the total has reached the hand-picked threshold, which is always true
		// while conditionSum is still -1.
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("lineBaseid", lineBaseId);
		params.put("lineClassIds", banCiId.toString());
		params.put("lineSplitId", slineId);
		// 是否使用优惠券
		if (money >= conditionSum && !"".equals(couponId) && couponId != null) {
			params.put("gifId", couponId);
		}
		client.post(LibApplication.SERVER_URL
				+ "/app_book/bookLineByDays_new.action", params,
				new MyAsyncHttpResponseHandler(this, false) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						if (pCallbackValue != null
								&& !"".equals(pCallbackValue)) {
							try {
								JSONObject jsonObject = new JSONObject(
										pCallbackValue);
								// a1 "1" means the booking was processed for a logged-in user and
								// a1 "0" means the session is missing; a3 "1" means payment is
								// needed and a3 "0" means the order completed with nothing to pay.
								String a1 = jsonObject.optString("a1");
								if ("1".equals(a1)) {
									String a3 = jsonObject.optString("a3");
									if ("1".equals(a3)) {
										String a2 = jsonObject.optString("a2");
										// a2 values 1 to 6 are status codes, each shown as its own
										// toast; any other a2 is treated as the order number and
										// opens the payment-method screen.
										if ("1".equals(a2)) {
											ToastUtil
													.doToast(
															ChooseToBookActivity1.this,
															getResources()
																	.getString(
																			R.string.purchase_ticket_tip));
										} else if ("2".equals(a2)) {

											ToastUtil
													.doToast(
															ChooseToBookActivity1.this,
															getResources()
																	.getString(
																			R.string.classes_invalid));
										} else if ("3".equals(a2)) {
											ToastUtil
													.doToast(
															ChooseToBookActivity1.this,
															getResources()
																	.getString(
																			R.string.purchase_ticket_tip_1));

										} else if ("4".equals(a2)) {
											ToastUtil
													.doToast(
															ChooseToBookActivity1.this,
															getResources()
																	.getString(
																			R.string.route_error));

										} else if ("5".equals(a2)) {
											ToastUtil
													.doToast(
															ChooseToBookActivity1.this,
															getResources()
																	.getString(
																			R.string.system_error));
										} else if ("6".equals(a2)) {
											ToastUtil
													.doToast(
															ChooseToBookActivity1.this,
															getResources()
																	.getString(
																			R.string.invalid_coupon));
										} else {
											Intent intent = new Intent(
													ChooseToBookActivity1.this,
													OrderPaySelectActivity.class);
											// Repeats the same coupon test as the request so the
											// payment screen receives the coupon only if the
											// server was sent it.
											if (money >= conditionSum
													&& !"".equals(couponId)
													&& couponId != null) {
												intent.putExtra(
														"counponTeleId",
														couponId);
											}
											intent.putExtra("orderNo", a2);
											startActivity(intent);
										}
									} else if ("0".equals(a3)) {
										Intent intent = new Intent(
												ChooseToBookActivity1.this,
												OrderPaySuccessActivity.class);
										startActivity(intent);
										// Finishes after a completed order so Back does not return
										// to a booked selection.
										finish();
									}
								} else if ("0".equals(a1)) {
									// 未登录
									Intent intent = new Intent(
											ChooseToBookActivity1.this,
											LoginActivity.class);
									intent.putExtra("EnrollOnlineActivity",
											"ChooseToBookActivity1");
									startActivityForResult(intent, BUT_TICKET);
								}
							} catch (JSONException e) {
							}
						}
					}
				});
	}

	/**
	 * 减少票
	 */
	private void reduceTickets(View v) {
		// The cell's bean was placed in the tag by selectGridView or selectGridView1 before this
		// call, which is what makes the cast here valid.
		DayTicketBean dayTicketBean = (DayTicketBean) v.getTag();
		if (prices == null) {
			if (dayTicketBean.getPrice() != null
					&& !"".equals(dayTicketBean.getPrice())) {
				singlePrice = Double.parseDouble(dayTicketBean.getPrice());
			}
			money = money - singlePrice;
		} else {
			// Removes the price of the ticket being dropped: buyTimes still holds the count before
			// removal, so with prices {"10","8"} and buyTimes 2 this subtracts 8 and leaves
			// buyTimes 1.
			if (buyTimes > prices.length) {
				if (dayTicketBean.getPrice() != null
						&& !"".equals(dayTicketBean.getPrice())) {
					singlePrice = Double.parseDouble(dayTicketBean.getPrice());
				}
				money = money - singlePrice;
			} else {
				singlePrice = Double.parseDouble(prices[buyTimes - 1]);
				money = money - singlePrice;
			}
		}

		buyTimes--;
		// Keeps money non-negative before it is compared against coupon thresholds.
		money = Math.abs(money);

		// 减后购票背景
		v.setBackgroundColor(getResources().getColor(R.color.white));
		// With a hand-picked coupon, falling below its threshold shows the shortfall, e.g.
		// threshold 30 and money 25 show 5.00, and the amount due is the full money; the panel
		// slides out only when no ticket remains.
		if (conditionSum != -1 && money < conditionSum) {
			// 未达到优惠券使用条件
			relMoney = money;
			tv_coupon_money.setText(""
					+ new DecimalFormat("##0.00").format(conditionSum - money));
			ll_deduction_money.setVisibility(View.GONE);
			ll_coupon_choose.setBackgroundResource(R.drawable.coupon_sel_no);
			tv_need.setVisibility(View.VISIBLE);
			if (!isChooseTicket()) {
				doAnimatorOut();// 门洞效果
			}
		} else if (conditionSum != -1 && money >= conditionSum) {
			// 优惠券头处理
			relMoney = money - couponSum;
			if (money < couponSum) {
				// 优惠券金额 超出 实际支付金额
				tv_deduction_money.setText(new DecimalFormat("##0.00")
						.format(money));
			} else {
				tv_deduction_money.setText(new DecimalFormat("##0.00")
						.format(couponSum));
			}
			tv_coupon_money.setText(couponSum_string);
			ll_deduction_money.setVisibility(View.VISIBLE);
			ll_coupon_choose.setBackgroundResource(R.drawable.coupon_sel_did);
			tv_need.setVisibility(View.GONE);
			if (!isChooseTicket()) {
				doAnimatorOut();// 门洞效果
			}
		} else {
			// With no hand-picked coupon the best coupon is searched again for the smaller total.
			reduceAutoProcessCoupon();
		}
		if (relMoney <= 0) {
			relMoney = 0;
		}
		String result = new DecimalFormat("##0.00").format((relMoney));
		tv_order_amount.setText(result);
		tv_ticket_num.setText(buyTimes + "");
		TextView tv_day = (TextView) v.findViewById(R.id.tv_day);
		TextView tv_m = (TextView) v.findViewById(R.id.tv_m);
		TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
		TextView tv_ticket_leave = (TextView) v
				.findViewById(R.id.tv_ticket_leave);
		// 取消选择后恢复颜色
		tv_day.setTextColor(getResources().getColor(R.color.TextColorBlack));
		tv_m.setTextColor(getResources().getColor(R.color.text_yellow));
		// A price below the original A10 is marked red as a discount; otherwise the cell returns
		// to its normal yellow.
		String originalPrice = busDetailsBean.getA10();
		if (originalPrice != null && !"".equals(originalPrice)
				&& singlePrice < Double.parseDouble(originalPrice)) {
			tv_price.setTextColor(getResources().getColor(R.color.red));
			tv_m.setTextColor(getResources().getColor(R.color.red));
		} else {
			tv_price.setTextColor(getResources().getColor(R.color.text_yellow));
			tv_m.setTextColor(getResources().getColor(R.color.text_yellow));
		}
		((LinearLayout) v.findViewById(R.id.ll_data))
				.setVisibility(View.GONE);

		// Shows the low-stock label when free seats are between 1 and the strain threshold: strain
		// 5 and 3 seats show it, 8 seats hide it, and -1 or 0 also hide it. The threshold comes
		// from doGetCommonData, and both parses throw on non-numeric text.
		String reSeat = dayTicketBean.getFreeSeat();
		String strainValue = adapter.getStrainValue();
		if (reSeat != null && !"".equals(reSeat) && strainValue != null
				&& !"".equals(strainValue)) {
			int seatNum = Integer.parseInt(reSeat);
			int strainNum = Integer.parseInt(strainValue);
			if (seatNum == -1 || seatNum == 0 || seatNum > strainNum) {
				tv_ticket_leave.setVisibility(View.GONE);
			} else {
				tv_ticket_leave.setText(getResources().getString(R.string.sell_strain));
				tv_ticket_leave.setVisibility(View.VISIBLE);
				tv_ticket_leave.setTextColor(getResources()
						.getColor(R.color.text_yellow));

			}
		}
	}

	/**
	 * 自动处理优惠券
	 */
	private void reduceAutoProcessCoupon() {
		// List中找到最合适的优惠券
		CouponBean1 couponBean = null;
		// Re-runs automatic coupon choice after a ticket is removed, and leaves the displayed
		// total to the caller. With nothing selected the search is skipped and the panel slides
		// out.
		if (isChooseTicket()) {
			couponBean = serachCoupon();
		} else {
			doAnimatorOut();// 门洞效果
		}
		if (couponBean != null) {
			// Sliding out before the new coupon is shown resets isCouponIn, which lets the later
			// doAnimatorIn replay the slide-in for the changed coupon.
			if (!couponBean.equals(tempCoupon)) {
				doAnimatorOut();// 门洞效果
				tempCoupon = couponBean;
			}

			// 优惠券金额转换
			couponSum = Double.parseDouble(couponBean.getA1());
			// 需要实际支付
			relMoney = money - couponSum;
			// 设置优惠券金额
			tv_coupon_money.setText(couponBean.getA1());

			if (money < couponSum) {
				tv_deduction_money.setText(new DecimalFormat("##0.00")
						.format(money));
			} else {
				tv_deduction_money.setText(new DecimalFormat("##0.00")
						.format(couponSum));
			}
			ll_deduction_money.setVisibility(View.VISIBLE);
			ll_coupon_choose.setBackgroundResource(R.drawable.coupon_sel_did);
			tv_need.setVisibility(View.GONE);
			// A6 is the coupon id later sent as gifId.
			couponId = couponBean.getA6();
			if (isChooseTicket()) {
				doAnimatorIn();// 门洞效果
			}
		} else {
			ll_deduction_money.setVisibility(View.GONE);
			// 再找暂不可用的优惠券，显示还差多少金额
			CouponBean1 couponBean1 = serachUnUsableCoupon();
			if (couponBean1 != null) {
				if (!couponBean1.equals(tempCoupon)) {
					doAnimatorOut();// 门洞效果
					tempCoupon = couponBean1;
				}
				tv_coupon_money
						.setText(""
								+ new DecimalFormat("##0.00").format((Double
										.parseDouble(couponBean1.getA2()) - money)));
				ll_deduction_money.setVisibility(View.GONE);
				ll_coupon_choose.setBackgroundResource(R.drawable.coupon_sel_no);
				tv_need.setVisibility(View.VISIBLE);
				if (isChooseTicket()) {
					doAnimatorIn();// 门洞效果
				}
			} else {
				doAnimatorOut();// 门洞效果
			}
			couponId = null;
			relMoney = money;
		}
	}

	/**
	 * 隐藏优惠券
	 */
	private void doAnimatorOut() {
		// Slides the coupon panel right by its own width plus 10dp over 300ms, starting from its
		// current offset so an unfinished slide-in reverses smoothly.
		int w = ll_coupon_choose.getWidth();
		ObjectAnimator objectAnimator = ObjectAnimator
				.ofFloat(
						ll_coupon_choose,
						"translationX",
						ll_coupon_choose.getTranslationX(),
						w
								+ DensityUtils.dip2px(ChooseToBookActivity1.this,
										10));
		objectAnimator.setDuration(300);
		objectAnimator.start();
		isCouponIn = false;
	}

	/**
	 * 显现优惠券
	 */
	private void doAnimatorIn() {
		if (!isCouponIn) {
			// Visibility is restored here because onResume and the login return set the panel
			// INVISIBLE when no user is logged in.
			ll_coupon_choose.setVisibility(View.VISIBLE);
			// Slides from one panel width off to the right back to offset 0; a width of 0 before
			// layout makes the slide a no-op.
			int w = ll_coupon_choose.getWidth();
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
					ll_coupon_choose, "translationX", w, 0);
			objectAnimator.setDuration(300);
			objectAnimator.start();
			isCouponIn = true;
		}
	}

	/**
	 * 当前票是否选择(只要有一个就行)
	 */
	private Boolean isChooseTicket() {
		// True when any cell in either grid is selected; both lists are scanned because a
		// selection can span two months.
		boolean isChoose = false;
		Boolean isChoose1 = false;
		Boolean isChoose2 = false;
		for (DayTicketBean t : ticketModels) {
			if (t.isSelect()) {
				isChoose1 = true;
				break;
			}
		}
		for (DayTicketBean t : ticketModels1) {
			if (t.isSelect()) {
				isChoose2 = true;
				break;
			}
		}
		if (isChoose1 || isChoose2) {
			isChoose = true;
		}
		return isChoose;
	}

	/**
	 * 增加票
	 */
	private void increaseTicket(View v) {
		// Incremented before pricing, so the first ticket takes prices[0] and the third takes
		// prices[2]; once the count passes prices.length the cell's own price is used.
		buyTimes++;
		DayTicketBean dayTicketBean = (DayTicketBean) v.getTag();
		if (prices == null) {
			if (dayTicketBean.getPrice() != null
					&& !"".equals(dayTicketBean.getPrice())) {
				singlePrice = Double.parseDouble(dayTicketBean.getPrice());
			}
			money = money + singlePrice;
		} else {
			if (buyTimes > prices.length) {
				if (dayTicketBean.getPrice() != null
						&& !"".equals(dayTicketBean.getPrice())) {
					singlePrice = Double.parseDouble(dayTicketBean.getPrice());
				}
				money = money + singlePrice;
			} else {
				singlePrice = Double.parseDouble(prices[buyTimes - 1]);
				money = money + singlePrice;
			}
		}

		// With a hand-picked coupon still below its threshold, the amount due is the full total
		// and the shortfall shown shrinks; e.g. threshold 50 and money 35 show 15.00.
		if (conditionSum != -1 && money < conditionSum) {
			relMoney = money;
			tv_coupon_money.setText(""
					+ new DecimalFormat("##0.00").format(conditionSum - money));
			doAnimatorIn();// 门洞效果
		} else if (conditionSum != -1 && money >= conditionSum) {
			// 优惠券头处理
			relMoney = money - couponSum;
			if (money < couponSum) {
				tv_deduction_money.setText(new DecimalFormat("##0.00")
						.format(money));
			} else {
				tv_deduction_money.setText(new DecimalFormat("##0.00")
						.format(couponSum));
			}
			tv_coupon_money.setText(couponSum_string);
			ll_deduction_money.setVisibility(View.VISIBLE);
			ll_coupon_choose.setBackgroundResource(R.drawable.coupon_sel_did);
			tv_need.setVisibility(View.GONE);
			doAnimatorIn();// 门洞效果
		} else {
			// With no hand-picked coupon the automatic search picks the best coupon for the new
			// total.
			autoProcessCoupon();
		}
		if (relMoney <= 0) {
			relMoney = 0;
		}
		String result = new DecimalFormat("##0.00").format((relMoney));
		tv_order_amount.setText(result);
		tv_ticket_num.setText(buyTimes + "");
		// 购票后背景
		v.setBackgroundColor(getResources().getColor(R.color.ticket_background));
		TextView tv_day = (TextView) v.findViewById(R.id.tv_day);
		((LinearLayout) v.findViewById(R.id.ll_data))
				.setVisibility(View.VISIBLE);
		TextView tv_m = (TextView) v.findViewById(R.id.tv_m);
		TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
		TextView tv_ticket_leave = (TextView) v
				.findViewById(R.id.tv_ticket_leave);
		tv_day.setTextColor(getResources().getColor(R.color.white));
		tv_m.setTextColor(getResources().getColor(R.color.white));
		tv_price.setTextColor(getResources().getColor(R.color.white));
		tv_ticket_leave.setVisibility(View.GONE);
	}

	/**
	 * 在优惠券list中查找合适的优惠券
	 */
	private CouponBean1 serachCoupon() {
		// Picks a coupon whose threshold A2 the total reaches. With several, it prefers the one
		// whose amount A1 is closest to the total, and breaks ties by the A5 date. Returns null
		// when coupons never loaded or none qualify.
		if (list == null) {
			return null;
		} else {
			canUseList.clear();
			for (int i = 0; i < list.size(); i++) {
				if (money >= Double.parseDouble(list.get(i).getA2())) {
					canUseList.add(list.get(i));
				}
			}
			if (canUseList.size() == 1) {
				return canUseList.get(0);
			} else if (canUseList.size() > 0) {
				for (CouponBean1 couponItem : canUseList) {
					double min = Math.abs(money
							- Double.parseDouble(couponItem.getA1()));
					// dValue is written onto the shared coupon objects, so the value from
					// serachUnUsableCoupon is overwritten here and the other way round.
					couponItem.setdValue(min);
				}
				// 从小到大排列
				Collections.sort(canUseList, new Comparator<CouponBean1>() {
					@Override
					public int compare(CouponBean1 lhs, CouponBean1 rhs) {
						double x = lhs.getdValue();
						double y = rhs.getdValue();
						if (x > y) {
							return 1;
						} else if (x < y) {
							return -1;
						} else {
							return 0;
						}
					}
				});
				List<CouponBean1> bean1s = new ArrayList<CouponBean1>();
				double value = canUseList.get(0).getdValue();
				int temp = 0;
				// Finds the run of equal distances at the head: if the second entry differs the
				// first wins at once, otherwise temp becomes the last index of the run. E.g.
				// distances 40, 40, 50 give temp 1 and keep two entries; when every entry ties the
				// loop ends without a break, temp stays 0 and only the first is kept.
				for (int i = 1; i < canUseList.size(); i++) {
					if (value != canUseList.get(i).getdValue()) {
						if (i != 1) {
							temp = i - 1;
							break;
						} else {
							return canUseList.get(0);
						}
					} else {
						continue;
					}
				}
				for (int k = 0; k <= temp; k++) {
					bean1s.add(canUseList.get(k));
				}

				// Among tied coupons, those for which TimeTool.compareDate(x, y) returns 1 come
				// first, so the first by that date order is returned.
				Collections.sort(bean1s, new Comparator<CouponBean1>() {
					@Override
					public int compare(CouponBean1 lhs, CouponBean1 rhs) {
						Date x = TimeTool.StrToDate(lhs.getA5());
						Date y = TimeTool.StrToDate(rhs.getA5());
						if (TimeTool.compareDate(x, y) == 1) {
							return -1;
						} else if (TimeTool.compareDate(x, y) == -1) {
							return 1;
						} else {
							return 0;
						}
					}
				});
				return bean1s.get(0);
			} else {
				return null;
			}
		}

	}

	/**
	 * 在优惠券list中查找使用条件最接近的，但不能用的优惠券
	 */
	private CouponBean1 serachUnUsableCoupon() {
		// Used when no coupon is usable: ranks every coupon by how far its threshold A2 is from
		// the total and returns the nearest, with the same tie handling and date order as
		// serachCoupon. From autoProcessCoupon it runs only after serachCoupon found none, so with
		// a loaded list every threshold then lies above the total.
		if (list == null) {
			return null;
		} else {
			canUseList.clear();
			canUseList.addAll(list);
			// An empty coupon list returns null, which makes callers slide the panel out.
			if (canUseList.size() > 0) {
				for (CouponBean1 couponItem : canUseList) {
					double min = Math.abs(money
							- Double.parseDouble(couponItem.getA2()));
					couponItem.setdValue(min);
				}
				// 从小到大排列
				Collections.sort(canUseList, new Comparator<CouponBean1>() {
					@Override
					public int compare(CouponBean1 lhs, CouponBean1 rhs) {
						double x = lhs.getdValue();
						double y = rhs.getdValue();
						if (x > y) {
							return 1;
						} else if (x < y) {
							return -1;
						} else {
							return 0;
						}
					}
				});
				List<CouponBean1> bean1s = new ArrayList<CouponBean1>();
				double value = canUseList.get(0).getdValue();
				int temp = 0;
				for (int i = 1; i < canUseList.size(); i++) {
					if (value != canUseList.get(i).getdValue()) {
						if (i != 1) {
							temp = i - 1;
							break;
						} else {
							return canUseList.get(0);
						}
					} else {
						continue;
					}
				}
				for (int k = 0; k <= temp; k++) {
					bean1s.add(canUseList.get(k));
				}

				Collections.sort(bean1s, new Comparator<CouponBean1>() {
					@Override
					public int compare(CouponBean1 lhs, CouponBean1 rhs) {
						Date x = TimeTool.StrToDate(lhs.getA5());
						Date y = TimeTool.StrToDate(rhs.getA5());
						if (TimeTool.compareDate(x, y) == 1) {
							return -1;
						} else if (TimeTool.compareDate(x, y) == -1) {
							return 1;
						} else {
							return 0;
						}
					}
				});
				return bean1s.get(0);
			} else {
				return null;
			}
		}

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The adapters keep these exact list instances, so later loads must clear and refill them
		// rather than replace them for notifyDataSetChanged to work.
		ticketModels = new ArrayList<DayTicketBean>();
		ticketModels1 = new ArrayList<DayTicketBean>();
		classIds = new ArrayList<String>();
		adapter = new DayTicketAdapter(ticketModels, this);
		gv_content.setAdapter(adapter);
		adapter1 = new DayTicketAdapter(ticketModels1, this);
		gv_content_1.setAdapter(adapter1);
		// Seven weekday headers; one WeekDayAdapter serves both header grids because they show the
		// same labels.
		List<String> weeks = Arrays.asList(new String[] {
				getResources().getString(R.string.week_1), getResources().getString(R.string.week_2), getResources().getString(R.string.week_3),
				getResources().getString(R.string.week_4), getResources().getString(R.string.week_5), getResources().getString(R.string.week_6),
				getResources().getString(R.string.week_7) });
		WeekDayAdapter weekAdapter = new WeekDayAdapter(weeks, this);
		gv_content_date.setHaveScrollbar(false);
		gv_content_date.setAdapter(weekAdapter);

		gv_content_date_1.setHaveScrollbar(false);
		gv_content_date_1.setAdapter(weekAdapter);
		// 分享
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		if (shareBoard == null) {
			shareBoard = new CustomShareBoard(mController,
					ChooseToBookActivity1.this, null);
		}

	}

	/**
	 * onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Updates the button label on return from other screens; when logged out the coupon panel
		// is hidden, and doAnimatorIn makes it visible again.
		if (IApplication.userInfor != null) {
			tv_order_ok.setText(getResources().getString(R.string.bus_pay_requestion));
		} else {
			tv_order_ok.setText(getResources().getString(R.string.login));
			ll_coupon_choose.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * View的声明
	 */
	private void initView() {
		initTopBar();
		tv_order_amount = (TextView) findViewById(R.id.tv_order_amount);
		gv_content = (MyGridView) findViewById(R.id.gv_content);
		tv_order_ok = (TextView) findViewById(R.id.tv_order_ok);
		gv_content.setHaveScrollbar(false);
		tv_date = (TextView) findViewById(R.id.tv_date);

		ll_content_1 = (LinearLayout) findViewById(R.id.ll_content_1);
		tv_date_1 = (TextView) findViewById(R.id.tv_date_1);
		gv_content_1 = (MyGridView) findViewById(R.id.gv_content_1);
		gv_content_1.setHaveScrollbar(false);

		gv_content_date = (MyGridView) findViewById(R.id.gv_content_date);
		gv_content_date_1 = (MyGridView) findViewById(R.id.gv_content_date_1);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_start_station = (TextView) findViewById(R.id.tv_start_station);
		tv_aboard_station = (TextView) findViewById(R.id.tv_aboard_station);
		tv_get_off_station = (TextView) findViewById(R.id.tv_get_off_station);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_estimate_time = (TextView) findViewById(R.id.tv_estimate_time);
		tv_price = (TextView) findViewById(R.id.tv_price);
		mlv_comment = (MyListView) findViewById(R.id.mlv_comment);
		mlv_comment.setHaveScrollbar(false);
		tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
		tv_coupon_money = (TextView) findViewById(R.id.tv_coupon_money);
		iv_preferential = (ImageView) findViewById(R.id.iv_preferential);

		tv_ticket_num = (TextView) findViewById(R.id.tv_ticket_num);
		ll_coupon_choose = (LinearLayout) findViewById(R.id.ll_coupon_choose);

		tv_purchase = (TextView) findViewById(R.id.tv_purchase);
		tv_ask_for_more = (TextView) findViewById(R.id.tv_ask_for_more);
		tv_go_tip = (TextView) findViewById(R.id.tv_go_tip);

		rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
		tv_deduction_money = (TextView) findViewById(R.id.tv_deduction_money);
		ll_deduction_money = (LinearLayout) findViewById(R.id.ll_deduction_money);
		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_day_1 = (TextView) findViewById(R.id.tv_day_1);

		tv_need = (TextView) findViewById(R.id.tv_need);
	}

	/**
	 * 初始化标题
	 */
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.bus_detail));
		iv_right_title = (ImageView) findViewById(R.id.iv_right_title);
		iv_right_title.setVisibility(View.VISIBLE);
		iv_right_title.setImageResource(R.drawable.share_title2);
	}

	/**
	 * 配置分享内容
	 */
	private void configShares() {
		// Builds two identical share contents from the boarding and alighting stations, A3 and A4,
		// plus a link keyed by lineBaseId; it needs busDetailsBean, so it runs only from the
		// line-load callback.
		String title = getResources().getString(R.string.bus_opend);
		String content = getResources().getString(R.string.bus_opend_1)
				+ busDetailsBean.getA3() + " - " + busDetailsBean.getA4()
				+ getResources().getString(R.string.come_to_grab_ticket);
		String wx_url = LibApplication.SERVER_URL
				+ "/app_book/shareByWx.action?lineBaseId=" + lineBaseId;
		SharesContentModel wx_model = new SharesContentModel();
		wx_model.setTitle(title);
		wx_model.setContent(content + wx_url);
		wx_model.setTargetUrl(wx_url);

		SharesContentModel wxCircle_model = new SharesContentModel();
		wxCircle_model.setTitle(title);
		wxCircle_model.setContent(content + wx_url);
		wxCircle_model.setTargetUrl(wx_url);

		ConfigSharesPlatforms sharesPlatforms = new ConfigSharesPlatforms(this);
		sharesPlatforms.setWx_model(wx_model);
		sharesPlatforms.setWxCircle_model(wxCircle_model);
		sharesPlatforms.initPlatForms(mController);
	}

	/**
	 * 绘制停车点列表
	 */
	private void drawStationsLine(List<StationBean> detailStationModels) {

		// Rebuilds the station strip, so a repeated load does not duplicate stations.
		ll_content.removeAllViews();
		int i = 0;

		for (StationBean detailStationModel : detailStationModels) {
			// i counts every station, including skipped ones, so the first and last checks use the
			// position in the full list.
			i++;
			// 站点状态为0不画
			if ("0".equals(detailStationModel.getA5())) {
				continue;
			}
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);

			TextView tv_up_down = new TextView(this);
			// The text view is added before its layout params are read, because addView gives it
			// default LinearLayout params; read earlier, the params would be null.
			layout.addView(tv_up_down);
			LinearLayout.LayoutParams tv_up_downParams = (LinearLayout.LayoutParams) tv_up_down
					.getLayoutParams();
			tv_up_downParams.width = DensityUtils.dip2px(this, 45);

			ImageView imageView1 = new ImageView(this);
			LinearLayout.LayoutParams imageView1Params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (i != 1 || i != detailStationModels.size()) {
				// A5 "1" marks a boarding stop and "2" an alighting stop; the first station is
				// then forced to the start icon whatever its type.
				if ("1".equals(detailStationModel.getA5())) {
					// 上车点
					imageView1.setImageResource(R.drawable.map_on);
					tv_up_down.setText(getResources().getString(R.string.aboard_station));
					tv_up_down.setTextColor(getResources().getColor(
							R.color.text_blue));
				} else if ("2".equals(detailStationModel.getA5())) {
					imageView1.setImageResource(R.drawable.map_off);
					tv_up_down.setText(getResources().getString(R.string.off_station));
					tv_up_down.setTextColor(getResources().getColor(
							R.color.text_red));
				}
			}
			if (i == 1) {
				imageView1.setImageResource(R.drawable.map_start);
				tv_up_down.setText(getResources().getString(R.string.aboard_station));
				tv_up_down.setTextColor(getResources().getColor(
						R.color.text_blue));
			}
			imageView1.setLayoutParams(imageView1Params);
			layout.addView(imageView1);

			TextView textView = new TextView(this);
			// One em wide so the name stacks one character per line; parentheses are swapped for
			// vertical presentation brackets so they read correctly in that stacked column.
			textView.setEms(1);
			String station = detailStationModel.getA2();
			if (station != null && !"".equals(station)) {
				station = station.replaceAll("[\\(\\（]", "︵ ");
				station = station.replaceAll("[\\)\\）]", "︶");
			}
			textView.setText(station);

			layout.addView(textView);
			LinearLayout.LayoutParams textViewParams = (LinearLayout.LayoutParams) textView
					.getLayoutParams();
			textViewParams.width = LayoutParams.WRAP_CONTENT;

			layout.setTag(detailStationModel);
			// The bean in the tag is what OnLayoutClickListener passes to the map screen.
			layout.setOnClickListener(new OnLayoutClickListener());

			ll_content.addView(layout);
			// Every station except the last gets a road connector after it; the last gets the end
			// icon and label, and the loop stops there.
			if (i != detailStationModels.size()) {
				ImageView road_bg = new ImageView(this);
				road_bg.setImageResource(R.drawable.road_bg);
				ll_content.addView(road_bg);
				LinearLayout.LayoutParams road_bgParams = (LinearLayout.LayoutParams) road_bg
						.getLayoutParams();
				road_bgParams.width = DensityUtils.dip2px(this, 35);
				road_bgParams.topMargin = DensityUtils.dip2px(this, 13);
				road_bgParams.height = LayoutParams.WRAP_CONTENT;
			} else {
				imageView1.setImageResource(R.drawable.map_end);
				tv_up_down.setText(getResources().getString(R.string.off_station));
				tv_up_down.setTextColor(getResources().getColor(R.color.text_red));
				break;
			}
		}
	}

	/**
	 * 通过线路ID获得车次信息
	 */
	private void doGetFreeSeat(final String lineId, final String slineId) {
		// Loads line details and all bookable days, fills the header texts, splits the days into
		// two month grids, and draws the stations. The reply is parsed with JsonUtils, and a null
		// bean shows a data error.
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("lineBaseId", lineId);
		params.put("slineId", slineId);
		client.post(LibApplication.SERVER_URL
				+ "/app_book/getLineAndClassInfo.action", params,
				new MyAsyncHttpResponseHandler(this, true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						if (pCallbackValue != null
								&& !"".equals(pCallbackValue)) {

							busDetailsBean = JsonUtils.jsonToEntity(
									pCallbackValue, BusDetailsBean.class);
							if (busDetailsBean == null) {
								ToastUtil.doToast(ChooseToBookActivity1.this,
										getResources().getString(
												R.string.data_exception));
							} else {
								// 初始化分享
								if (isInitSharePlate) {
									configShares();
									isInitSharePlate = false;
								}

								List<StationBean> stationBeans = busDetailsBean
										.getList();
								List<DayTicketBean> dayTicketBeans = busDetailsBean
										.getList1();
								tv_start_station.setText(busDetailsBean.getA2());
								tv_start_time.setText(busDetailsBean.getA1());
								tv_aboard_station.setText(busDetailsBean.getA3());
								tv_get_off_station.setText(busDetailsBean
										.getA4());
								tv_price.setText(getResources().getString(
										R.string.money_sign)
										+ busDetailsBean.getA7());
								tv_distance.setText(getResources().getString(R.string.route_distance)
										+ busDetailsBean.getA5() + getResources().getString(R.string.km));
								if (!"".equals(busDetailsBean.getA6())
										&& busDetailsBean.getA6() != null) {
									// A6 is a number of minutes, multiplied by 60 because
									// timeFormatNoSecond is given seconds.
									int time = Integer.parseInt(busDetailsBean
											.getA6());
									tv_estimate_time.setText(getResources().getString(R.string.about)
											+ TimeTool
													.timeFormatNoSecond(time * 60));
								}
								tv_go_tip.setText(getResources().getString(R.string.after_bus_departure) + busDetailsBean
										.getA11() + getResources().getString(R.string.stop_shop_ticket));

								// A7 is the current price and A10 the original; the discount badge
								// shows only when A7 is lower, and empty strings count as 0.
								double a7 = 0;
								if (!"".equals(busDetailsBean.getA7())
										&& busDetailsBean.getA7() != null) {
									a7 = Double.parseDouble(busDetailsBean
											.getA7());
								}
								double a10 = 0;
								if (!"".equals(busDetailsBean.getA10())
										&& busDetailsBean.getA10() != null) {
									a10 = Double.parseDouble(busDetailsBean
											.getA10());
								}
								adapter.setOriginalPrice(a10);
								adapter.setCurrentDayTickets(busDetailsBean.getA13());
								adapter1.setOriginalPrice(a10);
								if (a7 < a10) {
									iv_preferential.setVisibility(View.VISIBLE);
								} else {
									iv_preferential.setVisibility(View.GONE);
								}

								if (dayTicketBeans != null
										&& dayTicketBeans.size() > 0) {
									// Finds the first index whose month, taken from characters 5
									// and 6 of the order date, differs from the one before it.
									// With 10 days and a month change at index 6, indices 0 to 5
									// go to the first grid and 6 to 9 to the second.
									int k = 0;
									String temp = dayTicketBeans.get(0)
											.getOrderDate().substring(5, 7);
									for (int i = 0; i < dayTicketBeans.size(); i++) {
										String day = dayTicketBeans.get(i)
												.getOrderDate()
												.substring(5, 7);
										if (!temp.equals(day)) {
											k = i;
											break;
										}
										temp = day;
									}
									ticketModels.clear();
									for (int i = 0; i < k; i++) {
										ticketModels.add(dayTicketBeans.get(i));
									}
									ticketModels1.clear();
									for (int i = k; i < dayTicketBeans.size(); i++) {
										ticketModels1
												.add(dayTicketBeans.get(i));
									}
									// When no month change is found k stays 0, so every day landed
									// in the second list; this moves them back so a single month
									// always uses the first grid.
									if (ticketModels.size() == 0) {
										ticketModels.addAll(ticketModels1);
										ticketModels1.clear();
									}

									// Index 0 is the earliest day and is flagged as the current
									// day, which enables the cutoff notice in selectGridView.
									if (ticketModels.size() > 0) {
										// 第一项标记为当天
										ticketModels.get(0).setCurrentDay(true);
										// 判断是否需要申请加班车
										if ("0".equals(busDetailsBean.getA13())
												&& "0".equals(ticketModels.get(
														0).getIsbook())) {
											doApplyAddRoute();
										}

										// Pads the list with blank beans so the first ticket falls
										// under its weekday column. The blank beans carry no date
										// and free seat "-1", so they cannot be selected.
										dayTicketBeans = initData(ticketModels);
										if (dayTicketBeans != null
												&& dayTicketBeans.size() > 0) {
											ticketModels.clear();
											ticketModels.addAll(dayTicketBeans);
											// The last element is read because padding is
											// prepended, so it is always a real day with a date;
											// its year and month label the grid.
											String[] split = ticketModels
													.get(ticketModels.size() - 1)
													.getOrderDate().split("-");
											if (split != null
													&& split.length >= 2) {
												tv_date.setText(split[0]+ getResources().getString(R.string.year));

												String day = split[1];
												// Drops a leading zero from the month, so "03" shows
												// as "3".
												if (day != null
														&& day.startsWith("0")) {
													day = day.substring(1);
												}
												tv_day.setText(day+ getResources().getString(R.string.month));
											}
											adapter.notifyDataSetChanged();
										}
									}

									// The second grid stays hidden unless the days span two
									// months.
									if (ticketModels1.size() > 0) {
										ll_content_1.setVisibility(View.VISIBLE);
										dayTicketBeans = initData(ticketModels1);
										ticketModels1.clear();
										ticketModels1.addAll(dayTicketBeans);
										String[] split = ticketModels1.get(
												ticketModels1.size() - 1)
												.getOrderDate().split("-");
										if (split != null && split.length >= 2) {
											tv_date_1.setText(split[0]+ getResources().getString(R.string.year));
											String day = split[1];
											if (day != null
													&& day.startsWith("0")) {
												day = day.substring(1);
											}
											tv_day_1.setText(day+ getResources().getString(R.string.month));
										}
										adapter1.notifyDataSetChanged();
									}
								}
								if (stationBeans != null) {
									drawStationsLine(stationBeans);
								}
							}
						}
					}
				});
	}

	/**
	 * 如果用户已登陆，申请班次
	 */
	protected void doApplyAddRoute() {
		// Asks for an extra run only for a logged-in user, using the first class in list1.
		if (IApplication.userInfor != null) {
			if(busDetailsBean!=null){
				List<DayTicketBean> list = busDetailsBean.getList1();
				if (list != null && list.size() > 0) {
					String lineClassId = list.get(0).getLineClassid();
					applyAddRoute(lineClassId);
				}
			}
			
		}
	}
	
	/**
	 * 选择最近的能买票的班次
	 */
	private void selectTheFirstReBookDay() {

		// Finds the first cell with seats, where "-1" (padding or closed) and "0" (sold out) are
		// skipped, and selects it by a simulated click; the second grid is searched only when the
		// first has none.
		for (int i = 0; i < ticketModels.size(); i++) {
			String state = ticketModels.get(i).getFreeSeat();
			if (state != null && !"-1".equals(state) && !"0".equals(state)) {
				mActivePosition = i;
				break;
			} 
		}
		if (mActivePosition != -1) {
			chooseGridView(gv_content, adapter);
		}
		if (mActivePosition == -1) {
			for (int i = 0; i < ticketModels1.size(); i++) {
				String state = ticketModels1.get(i).getFreeSeat();
				if (state != null && !"-1".equals(state) && !"0".equals(state)) {
					mActivePosition = i;
					break;
				} 
			}
			if(mActivePosition != -1){
				chooseGridView(gv_content_1, adapter1);
			}
		}
	}

	private void chooseGridView(final MyGridView gv_content,
			final DayTicketAdapter adapter) {
		// Posting defers the click until the current message finishes, so the grid has laid out
		// its children; the item listener then looks up the grid's own child, so the freshly made
		// view passed here only fills the call's parameter.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				gv_content.performItemClick(
						adapter.getView(mActivePosition, null, null),
						mActivePosition, adapter.getItemId(mActivePosition));
			}
		});
	}

	// 按星期补齐前面的空白格
	private List<DayTicketBean> initData(
			List<DayTicketBean> tempTicketModels) {
		List<DayTicketBean> models = new ArrayList<DayTicketBean>();
		try {
			// Utils.dayForWeek gives how many blank cells to prepend for the first date; any
			// failure returns what was built so far, possibly an empty list.
			int day = Utils.dayForWeek(tempTicketModels.get(0).getOrderDate());
			for (int i = 0; i < day; i++) {
				DayTicketBean model = new DayTicketBean();
				model.setFreeSeat("-1");
				models.add(model);
			}
			models.addAll(tempTicketModels);
		} catch (Exception e) {

		}
		return models;
	}

	/**
	 * 只要有一个是选中的，就可以按下确认按钮
	 */
	private void changeButtonState() {

		// Enabled while either grid has a selection.
		if (isOk1 || isOk2) {
			tv_order_ok.setEnabled(true);
		} else {
			tv_order_ok.setEnabled(false);
		}

	}

	/**
	 * Activity跳转
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Hand-picked coupon: setting conditionSum away from -1 switches increaseTicket and
		// reduceTickets to the manual path. E.g. threshold 50, amount 10: money 40 shows 10.00
		// still needed and 40.00 due, while money 60 shows 10.00 deducted and 50.00 due.
		case 1:
			// 优惠券
			if (resultCode == RESULT_OK) {
				CouponBean couponBean = (CouponBean) data
						.getSerializableExtra("my_coupon");
				couponId = couponBean.getCouponId();
				couponSum = Double.parseDouble(couponBean.getAmount());
				couponSum_string = couponBean.getAmount();
				conditionSum = Double.parseDouble(couponBean.getUseCondition());
				if (money < conditionSum) {
					ll_deduction_money.setVisibility(View.GONE);
					ll_coupon_choose
							.setBackgroundResource(R.drawable.coupon_sel_no);
					tv_need.setVisibility(View.VISIBLE);
					relMoney = money;
					tv_coupon_money.setText(""
							+ new DecimalFormat("##0.00")
									.format(conditionSum - money));
				} else {
					ll_deduction_money.setVisibility(View.VISIBLE);
					ll_coupon_choose
							.setBackgroundResource(R.drawable.coupon_sel_did);
					tv_need.setVisibility(View.GONE);
					relMoney = money - couponSum;
					tv_coupon_money.setText(couponBean.getAmount());
					if (money < couponSum) {
						tv_deduction_money.setText(new DecimalFormat("##0.00")
								.format(money));
					} else {
						tv_deduction_money.setText(new DecimalFormat("##0.00")
								.format(couponSum));
					}
				}
				if (relMoney <= 0) {
					relMoney = 0;
				}
				String result = new DecimalFormat("##0.00").format((relMoney));
				tv_order_amount.setText(result);
			}
			break;
		case BUT_TICKET:
			// 登陆返回
			if (resultCode == RESULT_OK) {
				if (IApplication.userInfor != null) {
					tv_order_ok
							.setText(getResources().getString(R.string.bus_pay_requestion));
					// After login the coupon list is reloaded with type 1, which runs
					// autoProcessCoupon instead of reloading the line.
					doGetCouponList(1);
				} else {
					tv_order_ok.setText(getResources().getString(R.string.login));
					ll_coupon_choose.setVisibility(View.INVISIBLE);
				}

			}
			break;
		}
	}

	/**
	 * Index of the cell to select automatically, or -1 for none; it is shared by
	 * selectTheFirstReBookDay and the posted click.
	 */
	int mActivePosition = -1;

	/**
	 * Grid1选择
	 */
	private void selectGridView(View view, int position) {
		// The bean comes from the adapter and is tagged onto the view so increaseTicket and
		// reduceTickets can read it.
		DayTicketBean model = (DayTicketBean) adapter.getItem(position);
		view.setTag(model);
		// Cells with free seat "-1" or "0" cannot be toggled; on the current day a seat value of
		// "-1" with A13 not "-1" shows the sales-cutoff notice.
		if ("-1".equals(model.getFreeSeat())
				|| "0".equals(model.getFreeSeat())) {
			if (model.isCurrentDay()) {
				// 当天停止售票提示
				String a13 = busDetailsBean.getA13();
				if (!"-1".equals(a13) && !"0".equals(model.getFreeSeat())) {
					showMyDialog();
				}
			}
		} else if (model.isSelect()) {
			model.setSelect(false);
			reduceTickets(view);
		} else {
			// isbook "1" means a ticket for that day is already held, so adding another first
			// needs confirmation through the dialog.
			if ("1".equals(model.getIsbook())) {
				showTipDialog(model, view, 1);
			} else {
				model.setSelect(true);
				increaseTicket(view);
			}
		}
		// Recomputed after every tap; when the confirm dialog is pending this still reads false,
		// and the dialog's submit sets it later.
		isOk1 = false;
		for (DayTicketBean t : ticketModels) {
			if (t.isSelect()) {
				isOk1 = true;
				break;
			}
		}
		changeButtonState();
	}

	/**
	 * 显示弹框
	 */
	private void showTipDialog(final DayTicketBean model, final View view,
			final int which) {
		// which tells the submit callback which row flag to set: 1 for the first grid, 2 for the
		// second.
		final DialogUtil dialogUtil = new DialogUtil(
				ChooseToBookActivity1.this, null, "您已购买当日车票，是否继续购买多张车票？",
				"取消", "确定");
		dialogUtil.show();
		dialogUtil.setCancelListener(new DialogUtil.DialogCancelInterface() {
			@Override
			public void dialogCancelCallback() {
				dialogUtil.dismiss();
			}
		});
		dialogUtil.setSubmitListener(new DialogUtil.DialogSubmitInterface() {
			@Override
			public void dialogSubmitCallback() {
				dialogUtil.dismiss();
				// Selection happens only on confirm; cancel leaves the cell and the totals
				// unchanged.
				model.setSelect(true);
				increaseTicket(view);
				if (which == 1) {
					isOk1 = true;
				} else if (which == 2) {
					isOk2 = true;
				}
				changeButtonState();
			}
		});

	}

	/**
	 * 提示框
	 */
	private void showMyDialog() {
		// One-button notice; its cancel listener only dismisses.
		final DialogUtil dialogUtil = new DialogUtil(ChooseToBookActivity1.this,
				null, "发车后30分钟，停止售票", "确定",false);
		dialogUtil.show();
		dialogUtil.setCancelListener(new DialogUtil.DialogCancelInterface() {
			@Override
			public void dialogCancelCallback() {
				dialogUtil.dismiss();
			}
		});

	}

	/**
	 * 获取common数据
	 */
	private void doGetCommonData() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		client.post(LibApplication.SERVER_URL
				+ "/sysCommon/getCommonData.action",
				new MyAsyncHttpResponseHandler(this, false) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						if (pCallbackValue != null
								&& !"".equals(pCallbackValue)) {

							try {
								JSONObject object = new JSONObject(
										pCallbackValue);
								object.optString("a1");
								String a2 = object.optString("a2");
								// a2 is the low-stock threshold; both adapters get it, and
								// reduceTickets reads it back from the first adapter for either
								// grid.
								adapter.setStrainValue(a2);
								adapter1.setStrainValue(a2);
							} catch (JSONException e) {
							}
						}
					}
				});
	}

	/**
	 * 选择第二个Grid
	 */
	private void selectGridView1(View view, int position) {
		// Same toggle as selectGridView for the second month, without the current-day notice,
		// since the current day is always in the first grid.
		DayTicketBean model = (DayTicketBean) adapter1.getItem(position);
		view.setTag(model);
		if ("-1".equals(model.getFreeSeat())
				|| "0".equals(model.getFreeSeat())) {
		} else if (model.isSelect()) {
			model.setSelect(false);
			reduceTickets(view);
		} else {
			if ("1".equals(model.getIsbook())) {
				showTipDialog(model, view, 2);
			} else {
				model.setSelect(true);
				increaseTicket(view);
			}
		}
		isOk2 = false;
		for (DayTicketBean t : ticketModels1) {
			if (t.isSelect()) {
				isOk2 = true;
				break;
			}
		}
		changeButtonState();
	}

	/**
	 * 自动处理优惠券
	 */
	private void autoProcessCoupon() {
		// 找可用的优惠券
		CouponBean1 couponBean = serachCoupon();
		if (couponBean != null) {
			if (!couponBean.equals(tempCoupon)) {
				doAnimatorOut();// 门洞效果
				tempCoupon = couponBean;
			}

			// 优惠券金额转换
			couponSum = Double.parseDouble(couponBean.getA1());
			// 需要实际支付
			relMoney = money - couponSum;
			// A6 becomes couponId, the gifId sent with the booking.
			couponId = couponBean.getA6();
			tv_coupon_money.setText(couponBean.getA1());
			if (money < couponSum) {
				tv_deduction_money.setText(new DecimalFormat("##0.00")
						.format(money));
			} else {
				tv_deduction_money.setText(new DecimalFormat("##0.00")
						.format(couponSum));
			}
			ll_deduction_money.setVisibility(View.VISIBLE);
			ll_coupon_choose.setBackgroundResource(R.drawable.coupon_sel_did);
			tv_need.setVisibility(View.GONE);
			doAnimatorIn();// 门洞效果
		} else {
			// 再找暂不可用的优惠券，显示还差多少金额
			CouponBean1 couponBean1 = serachUnUsableCoupon();

			if (couponBean1 != null) {
				if (!couponBean1.equals(tempCoupon)) {
					doAnimatorOut();// 门洞效果
					tempCoupon = couponBean1;
				}
				tv_coupon_money
						.setText(""
								+ new DecimalFormat("##0.00").format((Double
										.parseDouble(couponBean1.getA2()) - money)));
				ll_deduction_money.setVisibility(View.GONE);
				ll_coupon_choose.setBackgroundResource(R.drawable.coupon_sel_no);
				tv_need.setVisibility(View.VISIBLE);
				doAnimatorIn();// 门洞效果
			} else {
				doAnimatorOut();// 门洞效果
			}

			ll_deduction_money.setVisibility(View.GONE);
			// Clearing couponId keeps getInfoByDays from sending a coupon that does not apply.
			couponId = null;
			relMoney = money;
		}
		if (relMoney <= 0) {
			relMoney = 0;
		}
		String result = new DecimalFormat("##0.00").format((relMoney));
		tv_order_amount.setText(result);

	}

	/**
	 * 停车点点击事件
	 */
	private class OnLayoutClickListener implements OnClickListener {

		@Override
		public void onClick(final View v) {
			// The tag holds the StationBean set in drawStationsLine; the map screen also gets the
			// full line details and line id.
			StationBean bean = (StationBean) v.getTag();
			Intent intent = new Intent(ChooseToBookActivity1.this,
					RouteMapActivity.class);
			intent.putExtra("BusDetailsBean", busDetailsBean);
			intent.putExtra("StationBean", bean);
			intent.putExtra("lineBaseId", lineBaseId);
			startActivity(intent);
		}
	}

}
