/*
 * Shows the user's e-tickets in a pull-to-refresh list, loaded five at a time from the ticket list
 * endpoint. Type 1 tickets load first; once they run out, type 2 tickets are appended below them,
 * either at once when there are no type 1 tickets or after a tap on the button footer. The refresh
 * listener, the click listener and the reply handlers all share currentPage and footerMode.
 * footerMode is the type a pull-up asks for next, and currentPage is the page of that type. After
 * each non-empty page, a second request fetches server time plus a3 and a4 for the adapter; the
 * "check" preferences supply the values if it fails. Coming back from the detail or login screen
 * with RESULT_OK starts over at type 1, page 0.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.lib.util.TimeTool;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.EticketAdapter;
import syvevo.zxbs.beans.EticketBean;
import syvevo.zxbs.controller.common.LoginActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EticketTabulationActivity extends BaseActivity {
	/**
	 * Backing list shared with the adapter; only a page-0 reply of type 1 clears it, so type 2
	 * tickets loaded later sit after the type 1 ones.
	 */
	List<EticketBean> tickets;
	EticketAdapter adapter;
	PullToRefreshListView listView;
	private Context activityContext;
	LinearLayout noContentLayout;
	/**
	 * Page of the footerMode type that the last request asked for; it starts again from 0 whenever
	 * the type changes.
	 */
	int currentPage;
	/**
	 * A reply with fewer rows than this is taken as the last page of its type.
	 */
	private final int pageSize = 5;
	private RelativeLayout topBar;
	View footerView;
	View buttonFooterView;
	private TextView footerText;
	/**
	 * Type a pull-up requests: 1 while type 1 tickets are being paged, 2 once the list has moved
	 * on to type 2.
	 */
	int footerMode;

	private LayoutInflater inflater;
	/**
	 * Both codes restart from type 1, page 0, but only REQUEST_RELOAD removes the footers first.
	 */
	private static final int REQUEST_RELOAD = 1;
	private static final int REQUEST_REFRESH_LIST = 2;

	private String cacheKey;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eticket_tabulation_activity_layout);
		activityContext = this;
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The same preferences the common-data handler falls back to when its request fails or
		// cannot be parsed.
		prefs = getSharedPreferences("check", MODE_PRIVATE);
		initViews();
		initList();
		bindListeners();
		currentPage = 0;
		footerMode = 1;
		// Loading always starts with type 1; type 2 is asked for later, once type 1 has run out.
		loadTickets(currentPage, 1, true);
	}

	private TextView titleView;

	private void bindListeners() {
		listView.setOnRefreshListener(new EticketRefreshListener(this));
		listView.setOnItemClickListener(new EticketItemClickListener(this));
		topBar.setOnTouchListener(new ComeBackListener());
	}

	/**
	 * Each call builds a new handler that remembers page and refreshType, so a late reply is
	 * judged by the request it answers, not by the current fields.
	 */
	private void loadTickets(int page, int refreshType, Boolean isRefresh) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("type", refreshType);
		params.put("currentPage", page);
		params.put("pageSize", pageSize);

		TicketListResponseHandler response = new TicketListResponseHandler(this,
				this, isRefresh, page, refreshType);
		client.post(LibApplication.SERVER_URL
				+ "/app_book/getTicktListByV2_3.action", params, response);
	}

	private void initList() {
		titleView.setText(getResources().getString(R.string.ticket));
		tickets = new ArrayList<EticketBean>();
		adapter = new EticketAdapter(tickets, activityContext);
		listView.setAdapter(adapter);
		currentPage = 0;
		((ListView) listView.getRefreshableView()).setDividerHeight(DensityUtils.dip2px(this,
				5));
	}

	private void initViews() {
		initTopBar();
		listView = (PullToRefreshListView) findViewById(R.id.lv_eticket_content);
		noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);

		// Both footers are inflated once and the same instances are added and removed later, which
		// is what lets removeFooterView find them.
		footerView = inflater.inflate(R.layout.listview_footer, null);
		buttonFooterView = inflater.inflate(R.layout.listview_button_footer,
				null);
		footerText = (TextView) footerView.findViewById(R.id.more);
		footerText.setText(getResources().getString(R.string.load_full));
		footerText.setTextColor(getResources().getColor(R.color.text_tip));
	}

	private void initTopBar() {
		topBar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		titleView = (TextView) findViewById(R.id.tv_middle_title);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_RELOAD:
			if (resultCode == RESULT_OK) {
				currentPage = 0;
				footerMode = 1;
				ListView list = (ListView) listView.getRefreshableView();
				// Taking both footers off lets updateFooter add one again, since it adds only
				// while at most one footer is attached.
				list.removeFooterView(buttonFooterView);
				list.removeFooterView(footerView);
				loadTickets(currentPage, 1, true);
			}
			break;
		case REQUEST_REFRESH_LIST:
			if (resultCode == RESULT_OK) {
				currentPage = 0;
				footerMode = 1;
				loadTickets(currentPage, 1, true);
			}
			break;
		default:
			break;
		}
	}
	// status 1 adds the button footer, status 2 the "all loaded" footer
	private void updateFooter(int status) {
		if (status == 1) {
			// Type 1 has run out. Resetting to page 0 with footerMode 2 means the button's load
			// starts at type 2, page 0, and later pull-ups ask for type 2 pages 1, 2 and so on.
			currentPage = 0;
			footerMode = 2;
			ListView list = (ListView) listView.getRefreshableView();
			// The list already holds the pull-to-refresh library's own footer, so a count of 1
			// means none of this screen's footers is attached yet; this stops a footer from being
			// added twice.
			if (list.getFooterViewsCount() <= 1) {
				list.addFooterView(buttonFooterView, null, true);
			}
			// Pull-up is switched off, so the button footer is the only way on to type 2 tickets.
			listView.setMode(Mode.PULL_FROM_START);
		} else if (status == 2) {
			listView.setMode(Mode.PULL_FROM_START);
			ListView list = (ListView) listView.getRefreshableView();
			if (list.getFooterViewsCount() <= 1) {
				// The footer is added as not selectable, so tapping it does nothing.
				list.addFooterView(footerView, null, false);
			}
		}

	}
	/**
	 * Called after every non-empty ticket page, so the adapter gets a fresh server time along with
	 * the new rows.
	 */
	final void loadCommonData() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		CommonDataResponseHandler response = new CommonDataResponseHandler(this,
				this, false);
		client.post(LibApplication.SERVER_URL
				+"/sysCommon/getCommonData.action",
                response);
	}

	/**
	 * Pull-down reloads type 1 from page 0 with both footers removed; pull-up asks for the next
	 * page of the type on show.
	 */
	static class EticketRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final EticketTabulationActivity host;

		EticketRefreshListener(EticketTabulationActivity host) {
			this.host = host;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting footerMode and removing both footers makes a pull-down a fresh start; the
			// page-0 type 1 reply then clears the list.
			host.currentPage = 0;
			host.footerMode = 1;
			ListView list = (ListView) host.listView.getRefreshableView();
			list.removeFooterView(host.buttonFooterView);
			list.removeFooterView(host.footerView);
			host.loadTickets(host.currentPage, 1, false);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is incremented before the request; if the request fails, the handler steps
			// currentPage back so the next pull-up asks for the same page again.
			host.currentPage++;
			host.loadTickets(host.currentPage, host.footerMode, false);
		}
	}

	/**
	 * The row after the list's header, the tickets and its own footer is the button footer, which
	 * loads the past tickets; any other row opens its ticket's detail.
	 */
	static class EticketItemClickListener implements AdapterView.OnItemClickListener {
		private final EticketTabulationActivity host;

		EticketItemClickListener(EticketTabulationActivity host) {
			this.host = host;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Example with 3 tickets: the header is at 0, tickets at 1 to 3, the library footer at
			// 4, and the button footer at 5, which is 3 + 2.
			if (position == host.tickets.size() + 2) {
				host.currentPage = 0;
				host.loadTickets(host.currentPage, 2, true);
			} else {
				Intent intent = new Intent(host, EticketTabulationDetailsActivity.class);
				// Positions are shifted by one for the header, so row p is adapter item p - 1.
				intent.putExtra("EticketBean", (EticketBean) host.adapter.getItem(position - 1));
				// A RESULT_OK from the detail screen reloads everything through onActivityResult.
				host.startActivityForResult(intent, REQUEST_RELOAD);
			}
		}
	}

	/**
	 * One page of type 1 (usable) or 2 (past) tickets. An empty first page of type 1 goes on to
	 * type 2; a short page ends its type; "0" means not logged in.
	 */
	static class TicketListResponseHandler extends MyAsyncHttpResponseHandler {
		private final EticketTabulationActivity host;
		private final int page;
		private final int type;

		TicketListResponseHandler(EticketTabulationActivity host, Context context, Boolean isRefresh, int page, int type) {
			super(context, isRefresh);
			this.host = host;
			this.page = page;
			this.type = type;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			// Called before any check, so the refresh spinner stops even when the reply is empty
			// or cannot be parsed.
			host.listView.onRefreshComplete();
			if (StringUtils.isEmpty(pCallbackValue)) {
				return;
			}
			try {
				JSONObject object = new JSONObject(pCallbackValue);
				String status = object.optString("a1");
				if ("1".equals(status)) {
					JSONArray array = object.optJSONArray("list");
					List<EticketBean> list = null;
					if (array != null) {
						list = JsonUtils.jsonToArray(array.toString(), new TypeToken<ArrayList<EticketBean>>() {
						}.getType());
					}
					if (page == 0) {
						if (type == 1) {
							// Only type 1 clears the list, so page 0 of type 2 keeps the type 1
							// tickets above it.
							host.tickets.clear();
						}
						if (list == null || list.size() == 0) {
							// With no type 1 tickets, type 2 is requested straight away instead of
							// showing the button footer.
							if (type == 1) {
								host.footerMode = 2;
								host.currentPage = 0;
								host.loadTickets(0, 2, false);
							} else if (host.tickets.size() == 0) {
								host.noContentLayout.setVisibility(View.VISIBLE);
								host.adapter.notifyDataSetChanged();
							} else {
								((ListView) host.listView.getRefreshableView()).removeFooterView(host.buttonFooterView);
								host.updateFooter(2);
							}
							return;
						}
					}
					if (list != null && list.size() > 0) {
						for (EticketBean bean : list) {
							bean.setType(type);
						}
						host.noContentLayout.setVisibility(View.GONE);
						host.listView.setMode(Mode.BOTH);
						// On the first page of type 2 below existing type 1 rows, the first type 2
						// ticket is flagged and the button footer is removed, since type 2 rows
						// are now on show.
						if (page == 0 && type == 2 && host.tickets.size() > 0) {
							list.get(0).setFirstPastTicket(true);
							((ListView) host.listView.getRefreshableView()).removeFooterView(host.buttonFooterView);
						}
						host.tickets.addAll(list);
						host.adapter.notifyDataSetChanged();
						host.loadCommonData();
						// Example: a type 1 page of 3 rows (fewer than 5) brings up the button
						// footer; a type 2 page of 3 rows brings up "all loaded".
						if (list.size() < host.pageSize) {
							host.updateFooter(type);
						}
					} else {
						host.updateFooter(type);
					}
				} else if ("0".equals(status)) {
					Intent intent = new Intent(host, LoginActivity.class);
					intent.putExtra("EnrollOnlineActivity", "EticketTabulationActivity");
					host.startActivityForResult(intent, REQUEST_REFRESH_LIST);
				}
			} catch (JSONException e) {
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			host.listView.onRefreshComplete();
			// A failed page is undone only if it is past page 0 and is still the current page; if
			// another request has moved currentPage since, it is left alone.
			if (page > 0 && host.currentPage == page) {
				host.currentPage--;
			}
		}
	}

	/**
	 * Server time (a1) and the minutes before departure (a3) and after arrival (a4) that tickets
	 * are checked, for the rows' states; without a reply, the stored offset and values.
	 */
	static class CommonDataResponseHandler extends MyAsyncHttpResponseHandler {
		private final EticketTabulationActivity host;

		CommonDataResponseHandler(EticketTabulationActivity host, Context context, boolean showProgress) {
			super(context, showProgress);
			this.host = host;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			if (StringUtils.isEmpty(pCallbackValue)) {
				return;
			}
			try {
				JSONObject object = new JSONObject(pCallbackValue);
				// a1 must parse to a date; if StrToDate returns null, the adapter keeps its
				// earlier values.
				Date date = TimeTool.StrToDate(object.optString("a1"));
				if (date != null) {
					host.adapter.setA3(object.optString("a3"));
					host.adapter.setA4(object.optString("a4"));
					host.adapter.setServiceTime(date.getTime());
					host.adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				// An unparsable reply uses device time plus the stored "deValue" offset and the
				// stored a3 and a4, the same as a failed request below.
				host.adapter.setServiceTime(System.currentTimeMillis() + SharPreferenceTool.getLongValue(host.prefs, "deValue"));
				host.adapter.setA3(SharPreferenceTool.getValue(host.prefs, "a3"));
				host.adapter.setA4(SharPreferenceTool.getValue(host.prefs, "a4"));
				host.adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			host.adapter.setServiceTime(System.currentTimeMillis() + SharPreferenceTool.getLongValue(host.prefs, "deValue"));
			host.adapter.setA3(SharPreferenceTool.getValue(host.prefs, "a3"));
			host.adapter.setA4(SharPreferenceTool.getValue(host.prefs, "a4"));
			host.adapter.notifyDataSetChanged();
		}
	}
}
