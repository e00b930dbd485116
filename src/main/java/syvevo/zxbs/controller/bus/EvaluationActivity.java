/*
 * Runs a rating screen where the user picks one to five stars, may tick up to three advice options
 * fetched from the server, types optional text, and posts it all with the orderNo and lineClassId
 * taken from the launching intent. onCreate's order matters: initView finds the views, initData
 * fills them and builds both lists and adapters, initEvent attaches listeners that read those
 * lists, and only then is the advice request sent. The click handlers and the submit path share
 * starLevel, beans, adviceBeans and isTip, so any change to one handler's use of them affects the
 * others.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.CommentAdviceAdapter;
import syvevo.zxbs.adapter.CommentStarAdapter;
import syvevo.zxbs.beans.CommentAdviceBean;
import syvevo.zxbs.beans.CommentStarBean;
import syvevo.zxbs.utils.ScreenUtil;
import syvevo.zxbs.view.MyGridView;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationActivity extends BaseActivity {

	private TextView tvSubmit;
	private EditText etContent;

	private String orderNo;
	private String lineClassId;
	/**
	 * Stays 0 until a star is tapped, and submit refuses to send while it is 0; after a tap it
	 * holds 1 to 5.
	 */
	private int starLevel;

	private TextView tv_middle_title;
	private RelativeLayout rl_top_bar;

	private GridView gv_stars;
	private MyGridView gv_advices;
	/**
	 * Always holds exactly five star entries, and the selected ones form the lit run of stars.
	 */
	private ArrayList<CommentStarBean> beans;
	private ArrayList<CommentAdviceBean> adviceBeans;
	private CommentStarAdapter adapter;
	private CommentAdviceAdapter adviceAdapter;

	/**
	 * Lets the three-advice limit toast show once; it is cleared after showing and set again when
	 * a later tap finds fewer than three selected.
	 */
	private Boolean isTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		isTip = true;
		starLevel = 0;
		initView();
		initData();
		initEvent();
		// Sent last because its success handler appends to adviceBeans and notifies adviceAdapter,
		// both created in initData.
		doGetAdvincesOptionList();
	}

	private void doGetAdvincesOptionList() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		client.post(LibApplication.SERVER_URL + "/app_book/getAdvincesOptionList.action",
				new MyAsyncHttpResponseHandler(this, true) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// A null or empty body leaves the advice grid empty, and malformed JSON is
						// dropped silently.
						if (pCallbackValue != null && !"".equals(pCallbackValue)) {
							try {
								JSONObject jb = new JSONObject(pCallbackValue);
								// Expects a "list" array of strings, and each string becomes one
								// unselected option. A missing array adds nothing and skips the
								// refresh.
								JSONArray ja = jb.optJSONArray("list");
								if (ja != null) {
									for (int i = 0; i < ja.length(); i++) {
										CommentAdviceBean adviceBean = new CommentAdviceBean();
										String content = ja.optString(i);
										adviceBean.setIsSelected(false);
										adviceBean.setContent(content);
										adviceBeans.add(adviceBean);
									}
									adviceAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
							}
						}
					}

				});
	}

	private void initData() {
		orderNo = getIntent().getStringExtra("orderNo");
		lineClassId = getIntent().getStringExtra("lineClassId");
		tv_middle_title.setText(getResources().getString(R.string.route_comment));
		beans = new ArrayList<CommentStarBean>();
		for (int i = 0; i < 5; i++) {
			CommentStarBean bean = new CommentStarBean();
			bean.setIsSelected(false);
			beans.add(bean);
		}
		adapter = new CommentStarAdapter(beans, this);
		gv_stars.setAdapter(adapter);
		adviceBeans = new ArrayList<CommentAdviceBean>();
		adviceAdapter = new CommentAdviceAdapter(adviceBeans, this);
		gv_advices.setHaveScrollbar(true);
		gv_advices.setAdapter(adviceAdapter);
		// Centres the star grid by left padding, for example a screen width of 1080 with
		// gv_stars_W of 780 gives (1080 - 780) * 0.5 = 150.
		int gv_stars_W = DensityUtils.dip2px(this, 260);
		double left = (ScreenUtil.getWidth(this) - gv_stars_W) * 0.5;
		gv_stars.setPadding((int) left, 0, 0, 0);
	}

	private void initView() {
		initTopBar();
		etContent = (EditText) findViewById(R.id.bus_evaluation_content);
		tvSubmit = (TextView) findViewById(R.id.tv_bus_evaluation_submit);
		gv_stars = (GridView) findViewById(R.id.gv_stars);
		gv_advices = (MyGridView) findViewById(R.id.gv_advices);
	}

	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
	}

	private void initEvent() {
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = etContent.getText().toString();
				String advinces = "";
				// Joins the selected advice texts with commas in list order and then strips the
				// trailing comma, so options A and C give "A,C" and no selection gives "".
				for (CommentAdviceBean adviceBean : adviceBeans) {
					if (adviceBean.getIsSelected()) {
						advinces = advinces + adviceBean.getContent() + ",";
					}
				}
				if (!"".equals(advinces)) {
					advinces = advinces.substring(0, advinces.length() - 1);
				}
				// Text and advice may both be empty; only a star rating is required before
				// sending.
				if (starLevel != 0) {
					doEvaluateLine(advinces,str);
				} else {
					ToastUtil.doToast(EvaluationActivity.this,
							getResources().getString(R.string.star_tip));
				}
			}
		});

		gv_stars.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int postion, long id) {
				CommentStarBean commentStarBean = (CommentStarBean) adapter
						.getItem(postion);
				// Position 0 to 4 maps to level 1 to 5, always the tapped star. Tapping an already
				// lit star turns off the stars after it (five lit, tap the third, three remain).
				// Tapping an unlit one lights every star up to it (two lit, tap the fourth, four
				// lit).
				starLevel = postion + 1;
				if (commentStarBean.getIsSelected()) {
					for (int j = (postion + 1); j < beans.size(); j++) {
						((CommentStarBean) beans.get(j)).setIsSelected(false);
					}
				} else {
					for (int j = 0; j <= postion; j++) {
						((CommentStarBean) beans.get(j)).setIsSelected(true);
					}
				}
				adapter.notifyDataSetChanged();
				// A five-star rating hides the advice grid and clears every selection, so it
				// submits an empty advinces. Lower ratings show the grid again with earlier
				// selections kept.
				if (starLevel == 5) {
					gv_advices.setVisibility(View.GONE);
					for (CommentAdviceBean adviceBean : adviceBeans) {
						adviceBean.setIsSelected(false);
					}
					adviceAdapter.notifyDataSetChanged();
				}else{
					gv_advices.setVisibility(View.VISIBLE);
				}
			}
		});

		gv_advices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommentAdviceBean adviceBean = (CommentAdviceBean) adviceAdapter
						.getItem(position);
				// Caps the selection at three. A lit option is simply turned off. Otherwise the
				// selected options are counted: below three, the tapped one is selected. At
				// exactly three, the limit toast shows if isTip allows and the option stays off,
				// so repeated taps stay silent until a tap finds fewer than three selected.
				int count = 0;
				if (adviceBean.getIsSelected()) {
					adviceBean.setIsSelected(false);
				} else {
					for (CommentAdviceBean temp : adviceBeans) {
						if (temp.getIsSelected()) {
							count++;
						}
					}
					if (count < 3) {
						isTip = true;
					}
					if (count == 3) {
						if (adviceBean.getIsSelected()) {
							adviceBean.setIsSelected(false);
						} else {
							if (isTip) {
								ToastUtil
										.doToast(
												EvaluationActivity.this,
												getResources()
														.getString(
																R.string.star_tip_1));
								isTip = false;
							}
						}
					} else {
						adviceBean.setIsSelected(true);
					}
				}
				adviceAdapter.notifyDataSetChanged();
			}
		});
	}

	private void doEvaluateLine(String advinces,String content) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("orderNo", orderNo);
		params.put("lineClassId", lineClassId);
		// The rating goes as a decimal string, the advice as the comma-joined text built on
		// submit, and the typed text under the key "context".
		params.put("starPoint", starLevel+"");
		params.put("advinces", advinces);
		params.put("context", content);
		client.post(LibApplication.SERVER_URL + "/app_book/orderCommentsV2.action",
				params, new MyAsyncHttpResponseHandler(this, true) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						if (pCallbackValue != null && !"".equals(pCallbackValue)) {
							try {
								JSONObject jb = new JSONObject(pCallbackValue);
								// The outcome is read as the string under "a1". Each listed value
								// shows its own message, but only "2" also returns RESULT_OK and
								// closes the screen. Any other value, or a missing key, does
								// nothing further.
								String state = jb.optString("a1");
								if ("6".equals(state)) {
									ToastUtil
											.doToast(
													EvaluationActivity.this,
													getResources()
															.getString(
																	R.string.evaluation_tip_1));
								} else if ("5".equals(state)) {
									ToastUtil
											.doToast(
													EvaluationActivity.this,
													getResources()
															.getString(
																	R.string.evaluation_tip_2));
								} else if ("4".equals(state)) {
									ToastUtil
											.doToast(
													EvaluationActivity.this,
													getResources()
															.getString(
																	R.string.evaluation_tip_3));
								} else if ("3".equals(state)) {
									ToastUtil
											.doToast(
													EvaluationActivity.this,
													getResources()
															.getString(
																	R.string.evaluation_tip_4));
								} else if ("2".equals(state)) {
									ToastUtil
											.doToast(
													EvaluationActivity.this,
													getResources()
															.getString(
																	R.string.evaluation_tip_5));
									setResult(Activity.RESULT_OK);
									finish();
								} else if ("1".equals(state)) {
									ToastUtil
											.doToast(
													EvaluationActivity.this,
													getResources()
															.getString(
																	R.string.evaluation_tip_6));
								} else if ("0".equals(state)) {
									ToastUtil
											.doToast(
													EvaluationActivity.this,
													getResources()
															.getString(
																	R.string.evaluation_tip_7));
								}

							} catch (JSONException e) {
								// Only a body that fails to parse reaches this message; an empty
								// body shows nothing.
								ToastUtil
										.doToast(
												EvaluationActivity.this,
												getResources()
														.getString(
																R.string.data_exception));
							}
						}
					}

				});
	}
}
