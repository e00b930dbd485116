/*
 * Shows the user's orders as a paged pull-to-refresh list. onCreate builds the views, the adapter
 * and the end-of-list footer, then requests page 0. Pulling down resets to page 0 and pulling up
 * moves to the next page, and both go through the same POST request. The reply handler clears the
 * shared models list on page 0, appends each page it gets, and sets the list mode and footer by
 * whether a full page of PAGESIZE rows came back. currentPage is shared by the pull handlers and
 * the callbacks, and a failed later-page request steps it back.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.OrderListAdapter;
import syvevo.zxbs.beans.MyOrderBean;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements OnRefreshListener2<ListView> {

	private RelativeLayout rl_top_bar;
	private PullToRefreshListView plv_content;
	private OrderListAdapter adapter;
	private ArrayList<MyOrderBean> models;
	/**
	 * Index of the last requested page; raised before each pull-up request and lowered again if
	 * that request fails.
	 */
	private int currentPage;
	private View footView;
	private TextView tv_no_content;
	/**
	 * Rows asked for per page; a reply with fewer rows is treated as the last page.
	 */
	private final static int PAGESIZE=5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		initView();
		initData();
		initEvent();
		currentPage=0;
		// The mode is still DISABLED from initData, so no pull gesture works until this first
		// reply sets a mode.
		doGetOrderListByV2_1(currentPage,false);
	}
	
	/**
	 * The parameter shadows the field, so onFailure can compare this request's page with the
	 * current field value. The first load passes true as the handler's second argument and pulls
	 * pass false.
	 */
	private void doGetOrderListByV2_1(int currentPage,boolean isRefresh){
		AsyncHttpClient client= AsyHttpUtils.getAsyClient();
		RequestParams params=new RequestParams();
		params.put("currentPage", String.valueOf(currentPage));
		params.put("pageSize", PAGESIZE+"");
		client.post(LibApplication.SERVER_URL+"/app_book/getOrderListByV2_1.action", params, new MyAsyncHttpResponseHandler(this,!isRefresh) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				// Ends the pull animation before any parsing, so it also stops for an empty or
				// malformed body.
				plv_content.onRefreshComplete();
				super.onSuccess(statusCode, headers, responseBody);
				List<MyOrderBean> list=null;
				// pCallbackValue is read only after super.onSuccess has run; a JSONException
				// leaves the list as it was.
				if(!StringUtils.isEmpty(pCallbackValue)){
					try {
						JSONObject jsonObject=new JSONObject(pCallbackValue);
						String a1=jsonObject.optString("a1");
						// Only "0" (toast) and "1" (list data) are handled; any other a1 value
						// changes nothing.
						if("0".equals(a1)){
							ToastUtil.doToast(MyOrderActivity.this, getResources().getString(R.string.not_login));
						}else if ("1".equals(a1)) {
							JSONArray jsonArray=jsonObject.optJSONArray("list");
							if(jsonArray!=null){
								String str=jsonArray.toString();
								Type ref=new TypeToken<ArrayList<MyOrderBean>>(){}.getType();
								list=JsonUtils.jsonToArray(str, ref);
							}
							// Only the first page replaces content. An empty page 0 hides the
							// list, shows the no-content text and returns with the mode unchanged.
							if(currentPage==0){
								models.clear();
								if(list==null||list.size()==0){
									plv_content.setVisibility(View.GONE);
									tv_no_content.setVisibility(View.VISIBLE);
									adapter.notifyDataSetChanged();
									return;
								}else {
									plv_content.setVisibility(View.VISIBLE);
									tv_no_content.setVisibility(View.GONE);
									if(adapter!=null){
										adapter.notifyDataSetChanged();
									}
								}
							}
							// Example with PAGESIZE 5: a page of 5 rows keeps Mode.BOTH so pulling
							// up can load more, while a page of 3 rows is appended, drops to
							// PULL_FROM_START and adds the footer.
							if(list!=null&&list.size()>0){
								plv_content.setMode(Mode.BOTH);
								for(int i=0;i<list.size();i++){
									models.add(list.get(i));
								}
								adapter.notifyDataSetChanged();
								if(list.size()<PAGESIZE){
									plv_content.setMode(Mode.PULL_FROM_START);
									ListView listView=plv_content.getRefreshableView();
									listView.addFooterView(footView, null, false);
								}
								plv_content.setVisibility(View.VISIBLE);
								tv_no_content.setVisibility(View.GONE);
							}else {
								// An empty later page also ends paging; currentPage keeps that
								// page's index until a pull-down resets it.
								ListView listView=plv_content.getRefreshableView();
								listView.addFooterView(footView, null, false);
								plv_content.setMode(Mode.PULL_FROM_START);
							}
						}
					} catch (JSONException e) {
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				plv_content.onRefreshComplete();
				// Rolls back only pages above 0, and only if no newer pull has changed the field;
				// for example, a failed pull from page 1 to 2 returns the field to 1.
				if(currentPage>0&&MyOrderActivity.this.currentPage==currentPage){
					MyOrderActivity.this.currentPage--;
				}
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}
	
	
	
	private void initEvent() {
		plv_content.setOnRefreshListener(this);
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		plv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The click position is one past the adapter index, so 1 is subtracted; the
				// order's A1 value is sent as "orderNo".
				MyOrderBean orderBean=(MyOrderBean) adapter.getItem(pos-1);
				Intent intent=new Intent(MyOrderActivity.this, OrderDetailActivity.class);
				intent.putExtra("orderNo", orderBean.getA1());
				startActivity(intent);
			}
		});
	}

	private void initData() {
		models=new ArrayList<MyOrderBean>();
		adapter=new OrderListAdapter(this, models);
		plv_content.setAdapter(adapter);
		// Pulls stay off until the first page has loaded.
		plv_content.setMode(Mode.DISABLED);
		
		// Inflated once and reused; it is added when the last page arrives and removed on
		// pull-down.
		footView=this.getLayoutInflater().inflate(R.layout.listview_footer, null);
		TextView tv_load_more=(TextView) footView.findViewById(R.id.more);
		tv_load_more.setText(getResources().getString(R.string.load_full));
		tv_load_more.setTextColor(getResources().getColor(R.color.text_tip));
	}

	private void initView() {
		initTopBar();
		plv_content=(PullToRefreshListView) findViewById(R.id.plv_content);
		tv_no_content=(TextView) findViewById(R.id.tv_no_content);
	}

	private void initTopBar() {
		rl_top_bar=(RelativeLayout) findViewById(R.id.rl_top_bar);
		TextView tv_middle_title=(TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.my_order));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage=0;
		// The end-of-list footer comes back with the last page, so it is taken off before reloading.
		plv_content.getRefreshableView().removeFooterView(footView);
		doGetOrderListByV2_1(currentPage,true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advanced before the request; onFailure steps it back if the request fails.
		currentPage++;
		doGetOrderListByV2_1(currentPage,true);
	}

}
