/*
 * Shows the comments of the line named by the "lineBaseId" extra, ten per page, in a
 * pull-to-refresh list. The first load and each pull-down request page 0 and replace the list,
 * while pull-up advances currentPage and appends. A reply shorter than a page switches the list to
 * pull-down only, which stops paging until a full page is seen again. A failed page load steps
 * currentPage back, so the next pull-up retries that page.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.UsersCommentsAdapter1;
import syvevo.zxbs.beans.UserCommentBean1;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 线路的全部评论，分页加载
 */
public class UserCommentsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final int PAGESIZE = 10;// 每页条数
	private int currentPage;// 页码，从0开始
	private String lineBaseId;
	private PullToRefreshListView pv_list_view;
	private List<UserCommentBean1> comments = new ArrayList<UserCommentBean1>();
	private UsersCommentsAdapter1 adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_comments);
		lineBaseId = getIntent().getStringExtra("lineBaseId");

		RelativeLayout rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		TextView tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.user_comments));

		pv_list_view = (PullToRefreshListView) findViewById(R.id.pv_list_view);
		adapter = new UsersCommentsAdapter1(this, comments);
		pv_list_view.setAdapter(adapter);
		pv_list_view.setOnRefreshListener(this);
		pv_list_view.setMode(PullToRefreshBase.Mode.BOTH);

		currentPage = 0;
		// The first load is the only call with isPullRefresh false; both pull callbacks pass true.
		doGetCommentList(currentPage, false);
	}

	/**
	 * page is captured as a final copy, so each reply knows which page it answers even after
	 * currentPage moves on.
	 */
	private void doGetCommentList(final int page, boolean isPullRefresh) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("pageSize", PAGESIZE + "");
		params.put("currentPage", String.valueOf(page));
		params.put("lineBaseId", lineBaseId);
		client.post(LibApplication.SERVER_URL + "/app_book/commentList.action",
				params, new MyAsyncHttpResponseHandler(this, !isPullRefresh) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// Ends the spinner before the empty check, so it also stops on an empty
						// reply.
						pv_list_view.onRefreshComplete();
						if (pCallbackValue == null || "".equals(pCallbackValue)) {
							return;
						}
						List<UserCommentBean1> items = JsonUtils.jsonToArray(pCallbackValue,
								new TypeToken<ArrayList<UserCommentBean1>>() {
								}.getType());
						// Page 0 replaces the list so a pull-down shows fresh data; any later page
						// appends.
						if (page == 0) {
							comments.clear();
						}
						if (items != null) {
							comments.addAll(items);
						}
						// For example, with 23 comments, pages 0 and 1 return 10 each and keep
						// both directions. Page 2 returns 3, which is under PAGESIZE, so pull-up
						// is turned off.
						adapter.notifyDataSetChanged();
						// 不足一页即已全部加载
						pv_list_view.setMode(items == null || items.size() < PAGESIZE
								? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						pv_list_view.onRefreshComplete();
						// Rolls back only if no newer request has moved currentPage. For example,
						// page 2 failing while currentPage is still 2 sets it to 1, so the next
						// pull-up asks for 2 again. Page 0 is never decremented.
						if (page > 0 && currentPage == page) {
							currentPage--;
						}
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage = 0;
		doGetCommentList(currentPage, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before the request; onFailure undoes it if that page fails.
		currentPage++;
		doGetCommentList(currentPage, true);
	}
}
