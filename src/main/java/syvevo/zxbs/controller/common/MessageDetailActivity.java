/*
 * Shows the detail of one pushed message, fetched from the server by its id. The id comes either
 * from the "msg_id" intent extra, which also cancels the matching system notification through the
 * list shared with MyReceiver, or from the "a4" field of the JPush extra JSON. initData posts that
 * id and fills the title, content, time and optional image. A "0" state sends the user to
 * LoginActivity with request code 1, and onActivityResult repeats the request once login returns
 * RESULT_OK.
 */
package syvevo.zxbs.controller.common;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.MessageModel;
import syvevo.zxbs.broadCast.MyReceiver;
import syvevo.zxbs.controller.parseData.GetMessageListJson;
import syvevo.zxbs.utils.ScreenUtil;
import syvevo.zxbs.view.XRTextView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息详情
 */
public class MessageDetailActivity extends BaseActivity {
	/**
	 * Shared with initData, which posts whatever value is here; initContent can overwrite the
	 * value from the intent with the push payload's "a4" id.
	 */
	private String msgId;
	private TextView tv_middle_title;
	private RelativeLayout rl_top_bar;
	private TextView tvTitle;
	private XRTextView tvContent;
	private ImageView msgImg;
	private TextView tvTime;
	/**
	 * Holds all intent extras; when it is non-null, initContent looks in it for the JPush JSON
	 * extra.
	 */
	private Bundle bundle;
	private LinearLayout top_layout,no_content;
	private ScrollView scroll_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		// Views are bound before any request starts, because the response callback writes into
		// them.
		initView();
		msgId = getIntent().getStringExtra("msg_id");
		bundle = getIntent().getExtras();
		if (msgId != null) {
			initData();
			clearNotificationById(msgId);
		}
		if (bundle != null) {
			initContent();
		}
	}

	/**
	 * 初始化通知详情
	 */
	private void initContent() {
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		// A missing or empty push extra means no push payload, so nothing is requested from this
		// path.
		if (extra == null || "".equals(extra) || extra.length() <= 0) {
			return;
		}
		try {
			JSONObject object = new JSONObject(extra);
			// getString throws JSONException when "a4" is absent; the catch below then skips both
			// the time hiding and the request.
			msgId = object.getString("a4");
			// On the push-payload path the time view is hidden, so the date set later by the
			// response stays invisible.
			tvTime.setVisibility(View.GONE);
			initData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initTopBar() {
		// 标题栏图标
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		// 中间显示标题栏
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.bus_message));
	}

	/**
	 * 清除通知
	 * 
	 * @param msg_id
	 */
	private void clearNotificationById(String msg_id) {
		// The list is shared with MyReceiver; each entry maps "msg_id" to the message id and
		// "notifi_id" to the Integer notification id used to cancel it.
		List<HashMap<String, Object>> msgId_list = MyReceiver.getMsgId_list();
		for (int i = 0; i < msgId_list.size(); i++) {
			HashMap<String, Object> id_map = msgId_list.get(i);
			// Empty maps are skipped, since they carry no "msg_id" to compare.
			if (id_map.size() > 0) {
				if (id_map.get("msg_id").equals(msg_id)) {
					JPushInterface.clearNotificationById(MessageDetailActivity.this,
							(Integer) id_map.get("notifi_id"));
					// Only the first match is removed, and the loop stops right after, so the
					// index shift caused by remove never affects a later iteration.
					msgId_list.remove(msgId_list.get(i));
					// Writes the shortened list back so MyReceiver no longer tracks the cleared
					// notification.
					MyReceiver.setMsgId_list(msgId_list);
					break;
				}
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		initTopBar();
		tvTitle = (TextView) findViewById(R.id.bus_msgdetail_title);
		tvContent = (XRTextView) findViewById(R.id.bus_msgdetail_content);
		msgImg = (ImageView) findViewById(R.id.bus_msgdetail_img);
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		tvTime = (TextView) findViewById(R.id.bus_msgdetail_time);
		top_layout = (LinearLayout) findViewById(R.id.top_layout);
		scroll_layout = (ScrollView) findViewById(R.id.scroll_layout);
		no_content = (LinearLayout) findViewById(R.id.message_ll_no_content);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		String url = LibApplication.SERVER_URL + "/app_loginAndRegister/msgInfo.action";
		RequestParams params = new RequestParams();
		params.put("msgId", msgId);
		client.post(url, params, new MyAsyncHttpResponseHandler(MessageDetailActivity.this, true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// A null body from the base handler means no usable response; a toast is shown and
				// the views are left as they are.
				if (pCallbackValue != null) {
					GetMessageListJson messageListJson = new GetMessageListJson(pCallbackValue);
					MessageModel parseMessageInfoJson = messageListJson.parseMessageInfoJson();
					String state = messageListJson.state;
					// A missing or empty state switches to the no-content layout and shows a
					// data-exception toast.
					if (state != null && state.length() > 0) {
						// State "0" starts login; request code 1 is the one onActivityResult
						// checks before reloading.
						if ("0".equals(state)) {
							Intent intent = new Intent(MessageDetailActivity.this, LoginActivity.class);
							intent.putExtra("EnrollOnlineActivity", "MessageDetailActivity");
							startActivityForResult(intent, 1);
						} else {
							// Any other state with a parsed model shows the content views; a null
							// model leaves the screen unchanged.
							if (parseMessageInfoJson != null) {
								top_layout.setVisibility(View.VISIBLE);
								scroll_layout.setVisibility(View.VISIBLE);
								no_content.setVisibility(View.GONE);
								tvTitle.setText(parseMessageInfoJson.getTitle());
								tvContent.setText(parseMessageInfoJson.getContent());
								tvTime.setText(parseMessageInfoJson.getDate());
								// The image view is sized and loaded only when the model has a
								// non-empty image URL.
								if (parseMessageInfoJson.getImg_url() != null&& parseMessageInfoJson.getImg_url().length() > 0) {
									msgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
									LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									int WIDTH = (int) ((ScreenUtil.getWidth(MessageDetailActivity.this)));
									// Width is the screen width minus 30dp, matching the 15dp left
									// and right margins set below; with 30dp = 90px on a 1080px
									// screen this gives 990px.
									pars.width = WIDTH - DensityUtils.dip2px(MessageDetailActivity.this, 30.0F);
									// Height is 80% of that width, so the 990px example becomes
									// 792px tall.
									pars.height = (int) (pars.width * 0.8);
									pars.setMargins(DensityUtils.dip2px(
											MessageDetailActivity.this, 15.0F), 0,
											DensityUtils.dip2px(MessageDetailActivity.this, 15.0F), 0);
									msgImg.setLayoutParams(pars);
									ImageLoader.getInstance().displayImage(
											parseMessageInfoJson.getImg_url(),
											msgImg);
								}
							}
						}
					} else {
						top_layout.setVisibility(View.GONE);
						scroll_layout.setVisibility(View.GONE);
						no_content.setVisibility(View.VISIBLE);
						ToastUtil.doToast(MessageDetailActivity.this,
								getResources().getString(R.string.data_exception));
					}
				} else {
					ToastUtil.doToast(MessageDetailActivity.this,
							getResources().getString(R.string.data_exception));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// Repeats the request with the same msgId once the user has logged in.
				initData();
			}
			break;

		default:
			break;
		}
	}
}
