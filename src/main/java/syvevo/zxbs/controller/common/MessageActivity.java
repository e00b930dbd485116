/*
 * Lists the user's messages. Each resume posts to msgList. A state of "0" opens login and closes
 * the list; any other non-empty state refills the list in place, or shows the empty placeholder
 * when nothing came back. Tapping a message of type 1 or 2 opens its detail with its msg_id.
 */
package syvevo.zxbs.controller.common;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.MessageListAdapter;
import syvevo.zxbs.beans.MessageModel;
import syvevo.zxbs.controller.parseData.GetMessageListJson;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 消息列表页面
 * 
 */
public class MessageActivity extends BaseActivity {
	/**
	 * The adapter holds this same list, so it is only ever cleared and refilled, never replaced;
	 * replacing it would leave the adapter showing stale items.
	 */
	public List<MessageModel> dataSet;
	private ListView listView;
	private MessageListAdapter mAdapter;
	private TextView tv_middle_title;
	private RelativeLayout rl_top_bar;
	private LinearLayout noContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_fragment);
		initView();
		initAdapter();
		initEvent();
	}

	private void initView() {
		initTopBar();
		listView = (ListView) findViewById(R.id.bus_message_listview);
		noContent = (LinearLayout) findViewById(R.id.message_ll_no_content);
	}

	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.fragment_mine_message));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetching on every resume also refreshes the list after returning from a detail page.
		getMessageListJson();
	}

	public void update() {
		// dataSet stays null until initAdapter runs in onCreate, so calling update before then
		// does nothing.
		if (dataSet != null) {
			getMessageListJson();
		}
	
	}

	private void initAdapter() {
		dataSet = new ArrayList<MessageModel>();
		mAdapter = new MessageListAdapter(this, dataSet);
		listView.setAdapter(mAdapter);
	}

	private void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageModel msgModel = dataSet.get(position);
				String type = msgModel.getMsgType();
				// 类型 1、2 的消息才有详情页
				if ("1".equals(type) || "2".equals(type)) 
				{ 
					Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
					intent.putExtra("msg_id", msgModel.getMsgId());
					startActivity(intent);
				}
				
			}
		});

		rl_top_bar.setOnTouchListener(new ComeBackListener());
	}

	private void getMessageListJson() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		// Posts with no parameters, and each response rebuilds the whole list.
		client.post(LibApplication.SERVER_URL + "/app_loginAndRegister/msgList.action", new MyAsyncHttpResponseHandler(this, true) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				if (!StringUtils.isEmpty(pCallbackValue)) {
					GetMessageListJson messageListJson = new GetMessageListJson(pCallbackValue);
					List<MessageModel> msgs = messageListJson.parseMessageListJson();
					// The state is read only after parseMessageListJson has run on the same
					// parser.
					String state = messageListJson.state;
					if (null != state && state.length() > 0) {
						if ("0".equals(state)) {
							Intent intent = new Intent(MessageActivity.this, LoginActivity.class);
							startActivity(intent);
							// The list closes, so leaving the login does not bring it back to ask again.
							finish();
						} else {
							// Example: three messages replace the old items and the list shows; an
							// empty or null result hides the list and shows the placeholder. The
							// adapter is notified in both cases.
							listView.setVisibility(View.VISIBLE);
							noContent.setVisibility(View.GONE);
							dataSet.clear();
							if (msgs != null && msgs.size() > 0) {
								dataSet.addAll(msgs);
							} else {
								listView.setVisibility(View.GONE);
								noContent.setVisibility(View.VISIBLE);
							}
							mAdapter.notifyDataSetChanged();

						}
					} else {
						// A missing state shows a data-exception toast and leaves the current list
						// untouched.
						ToastUtil.doToast(MessageActivity.this, MessageActivity.this.getResources().getString(R.string.data_exception));
					}
				}
			}
		});
	}
}
