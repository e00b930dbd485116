/*
 * Shows the user's bus tickets in a pull-to-refresh list and loads them from the server page by
 * page. The opening type is unused tickets, or past tickets when the "flag" extra is "oldTickets",
 * and an empty first page of unused tickets leads straight on to past ones. onCreate sets up
 * views, then data, then listeners; loadTickets sends each request with a
 * TicketListResponseHandler that remembers its own page and type. The fields currentPage,
 * ticketType, tickets and buttonFooterShown are shared state that the listeners and the handler
 * read and write. When a page comes back short, toggleFooter swaps the list footer: a button that
 * loads past tickets after unused ones, or the load_full note after past ones.
 */
package syvevo.zxbs.controller.bus;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.TicketListAdapter;
import syvevo.zxbs.beans.EticketBean;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.JsonUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketActivity extends BaseActivity {

    /**
     * These values are sent as the type request parameter and stamped onto each EticketBean; the
     * handler and toggleFooter branch on them.
     */
    private static final int TYPE_NEW_TICKETS = 1;
    private static final int TYPE_OLD_TICKETS = 2;

    String ticketFlag;
    PullToRefreshListView ticketList;
    TicketListAdapter adapter;
    List<EticketBean> tickets;
    RelativeLayout emptyDataLayout;
    int currentPage;
    /**
     * Tickets asked for per request. A reply with fewer than this many items is taken as the last
     * page of its type.
     */
    private final int pageSize = 5;
    /**
     * Footer holding the load_full text. It is shown, not selectable, once past tickets run out.
     */
    View moreFooter;
    /**
     * 当前加载的车票类型（1：未使用车票，2：历史车票）
     */
    int ticketType;
    /**
     * Set when a returning screen starts a reload; the handler clears it when the first page of
     * the opening type arrives.
     */
    boolean needRefresh = false;
    private TextView titleText;
    private RelativeLayout topBar;
    private TextView rightTitle;
    private TextView emptyTipText;
    /**
     * True while buttonFooter is attached. The item click listener treats a tap as the button only
     * while this is set.
     */
    boolean buttonFooterShown;
    /**
     * Selectable footer that, when tapped, loads past tickets below the unused ones.
     */
    View buttonFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        ticketFlag = getIntent().getStringExtra("flag");
        // initViews must run before initData and bindListeners, because they use titleText,
        // emptyTipText, ticketList, topBar and rightTitle, which are found here.
        initViews();
        initData();
        bindListeners();
        currentPage = 0;
        // initData resets ticketType to unused, so the flag check has to come after it.
        ticketType = TYPE_NEW_TICKETS;
        if ("oldTickets".equals(ticketFlag)) {
            ticketType = TYPE_OLD_TICKETS;
        }
        loadTickets(currentPage, ticketType, true);
    }

    private void initViews() {
        initTopBar();
        ticketList = (PullToRefreshListView) findViewById(R.id.lv_eticket_content);
        // Both footers are inflated once and kept, so they can be removed and added again by
        // reference.
        moreFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
        buttonFooter = LayoutInflater.from(this).inflate(R.layout.listview_button_footer, null);
        TextView textView = (TextView) moreFooter.findViewById(R.id.more);
        textView.setText(getResources().getString(
                R.string.load_full));
        textView.setTextColor(ContextCompat.getColor(this,
                R.color.text_tip));

        emptyDataLayout = (RelativeLayout) findViewById(R.id.rl_empty_data);
        emptyTipText = (TextView) findViewById(R.id.tv_empty_tip);
        // Default empty tip for unused tickets; initData replaces it when showing past tickets.
        emptyTipText.setText(context.getString(R.string.eticket_empty_tip_1) + context.getString(R.string.eticket_empty_tip_2));
        ((ImageView) findViewById(R.id.iv_empty_tip)).setImageResource(R.drawable.eticket_empty);
    }

    private void initTopBar() {
        titleText = (TextView) findViewById(R.id.tv_middle_title);
        topBar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        rightTitle = (TextView) findViewById(R.id.tv_right_title);
        rightTitle.setText(context.getString(R.string.left_nav_order));
    }

    private void initData() {

        if ("oldTickets".equals(ticketFlag)) {
            titleText.setText(getResources().getString(R.string.past_ticket));
            emptyTipText.setText(R.string.no_old_tickets);
        } else {
            titleText.setText(getResources().getString(R.string.ticket));
        }
        tickets = new ArrayList<EticketBean>();
        adapter = new TicketListAdapter(tickets, context);
        ticketList.setAdapter(adapter);
        // pulllistview 的分隔线
        ((ListView) ticketList.getRefreshableView()).setDividerHeight(DensityUtils.dip2px(
                context,
                10.0F));
        currentPage = 0;
        ticketType = TYPE_NEW_TICKETS;
        buttonFooterShown = false;
    }

    private void bindListeners() {
        topBar.setOnTouchListener(new BaseActivity.ComeBackListener());
        ticketList.setOnRefreshListener(new TicketRefreshListener(this));
        ticketList.setOnItemClickListener(new TicketItemClickListener(this));
        rightTitle.setOnClickListener(new OrderClickListener(this));
    }

    /**
     * The parameters shadow the fields of the same name, so each request uses exactly the page and
     * type passed in, even if the fields change before the reply arrives.
     */
    public void loadTickets(final int currentPage, final int type, final Boolean isShowLoading) {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        client.get(IApplication.SERVER_URL + "/app_book/getNewTicketList", params,
                new TicketListResponseHandler(this, context, isShowLoading, currentPage, type));
    }

    /**
     * 切换显示最新车票和历史车票
     */
    private void toggleFooter(int type) {
        // Unused tickets have ended, so paging is reset to page 0 of past tickets for the button
        // footer's load to start from.
        if (type == TYPE_NEW_TICKETS) {
            currentPage = 0;
            ticketType = TYPE_OLD_TICKETS;
            ListView list = (ListView) ticketList.getRefreshableView();
            list.removeFooterView(moreFooter);
            int footerNum = list.getFooterViewsCount();
            // The button is added only if the list has at most one footer already, which keeps it
            // from being attached twice.
            if (footerNum <= 1) {
                // The true argument makes the footer selectable, so its taps reach
                // TicketItemClickListener.
                list.addFooterView(buttonFooter, null, true);
                buttonFooterShown = true;
            }
            // PULL_FROM_START turns pull-up off, since this type has no further page.
            ticketList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (type == TYPE_OLD_TICKETS) {
            ticketList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            ListView list = (ListView) ticketList.getRefreshableView();
            list.removeFooterView(buttonFooter);
            buttonFooterShown = false;
            int footerNum = list.getFooterViewsCount();
            if (footerNum <= 1) {
                // The false argument makes the note unselectable, so taps on it do nothing.
                list.addFooterView(moreFooter, null, false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 comes from the ticket detail screen opened on an item click; request 2 comes
        // from the login screen the handler opens when the server returns a1 "0".
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    currentPage = 0;
                    if ("oldTickets".equals(ticketFlag)) {
                        ticketType = TYPE_OLD_TICKETS;
                    } else {
                        ticketType = TYPE_NEW_TICKETS;
                    }
                    needRefresh = true;
                    ListView list = (ListView) ticketList.getRefreshableView();
                    // Both footers are dropped so the page-0 reload starts from a bare list; the
                    // handler adds one back if the page is short.
                    list.removeFooterView(buttonFooter);
                    list.removeFooterView(moreFooter);
                    loadTickets(currentPage, ticketType, true);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    currentPage = 0;
                    if ("oldTickets".equals(ticketFlag)) {
                        ticketType = TYPE_OLD_TICKETS;
                    } else {
                        ticketType = TYPE_NEW_TICKETS;
                    }
                    needRefresh = true;
                    // After login, this is the same page-0 reload of the opening type, but the
                    // footers are left as they are.
                    loadTickets(currentPage, ticketType, true);
                }
                break;
        }
    }

    /**
     * Pull-down reloads the opening type from page 0 with both footers removed; pull-up asks for
     * the next page of the type on show.
     */
    static class TicketRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        private final TicketActivity host;

        TicketRefreshListener(TicketActivity host) {
            this.host = host;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            host.currentPage = 0;
            host.ticketType = "oldTickets".equals(host.ticketFlag) ? TYPE_OLD_TICKETS : TYPE_NEW_TICKETS;
            ListView list = (ListView) host.ticketList.getRefreshableView();
            list.removeFooterView(host.buttonFooter);
            list.removeFooterView(host.moreFooter);
            host.loadTickets(host.currentPage, host.ticketType, false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The page is advanced before the request. If the request fails, the handler's
            // onFailure steps it back, so the next pull asks for the same page again.
            host.currentPage++;
            host.loadTickets(host.currentPage, host.ticketType, false);
        }
    }

    /**
     * The button footer (after the list's header, the tickets and its own footer) loads the past
     * tickets; a ticket opens the ticket detail screen.
     */
    static class TicketItemClickListener implements AdapterView.OnItemClickListener {
        private final TicketActivity host;

        TicketItemClickListener(TicketActivity host) {
            this.host = host;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The header is at 0, tickets run from 1 to n and the list's own footer is at n + 1,
            // so the button sits at n + 2; for example, 3 tickets put the button at position 5.
            if (host.buttonFooterShown && position == host.tickets.size() + 2) {
                ((ListView) host.ticketList.getRefreshableView()).removeFooterView(host.buttonFooter);
                host.buttonFooterShown = false;
                host.currentPage = 0;
                // toggleFooter has already set ticketType to past tickets, so later pull-ups
                // continue with that type.
                host.loadTickets(host.currentPage, TYPE_OLD_TICKETS, true);
            } else if (position >= 1 && position <= host.tickets.size()) {
                Intent intent = new Intent(host, EticketTabulationDetailsActivity.class);
                // position - 1 skips the header to index into tickets.
                intent.putExtra("EticketBean", host.tickets.get(position - 1));
                // Request code 1 makes onActivityResult reload the list when the detail screen
                // returns RESULT_OK.
                host.startActivityForResult(intent, 1);
            }
        }
    }

    static class OrderClickListener implements View.OnClickListener {
        private final TicketActivity host;

        OrderClickListener(TicketActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            host.startActivity(new Intent(host, MyOrderActivity.class));
        }
    }

    /**
     * One page of tickets of a type. A fresh first page replaces the list; an empty first page of
     * unused tickets goes on to the past ones; a short page ends its type.
     */
    static class TicketListResponseHandler extends MyAsyncHttpResponseHandler {
        private final TicketActivity host;
        private final int page;
        private final int type;

        TicketListResponseHandler(TicketActivity host, Context context, Boolean isShowLoading, int page, int type) {
            super(context, isShowLoading);
            this.host = host;
            this.page = page;
            this.type = type;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            // Stops the refresh indicator before any early return, so an empty or login-required
            // reply still ends the pull.
            host.ticketList.onRefreshComplete();
            if (StringUtils.isEmpty(pCallbackValue)) {
                return;
            }
            try {
                JSONObject object = new JSONObject(pCallbackValue);
                // a1 "0" sends the user to login. Request code 2 then brings a reload when login
                // returns RESULT_OK.
                if ("0".equals(object.optString("a1"))) {
                    Intent intent = new Intent(host, LoginActivity.class);
                    intent.putExtra("EnrollOnlineActivity", "TicketActivity");
                    host.startActivityForResult(intent, 2);
                    return;
                }
                JSONArray array = object.optJSONArray("list");
                // A missing list gives null, which is handled below like an empty page.
                List<EticketBean> list = array == null ? null : JsonUtils.<EticketBean>jsonToArray(array.toString(),
                        new TypeToken<ArrayList<EticketBean>>() {
                        }.getType());
                // A first page of the opening type replaces the list; past tickets after unused
                // ones are added below them.
                if (page == 0 && type == ("oldTickets".equals(host.ticketFlag) ? TYPE_OLD_TICKETS : TYPE_NEW_TICKETS)) {
                    // For example, opened without the flag, page 0 of unused tickets clears the
                    // list, while page 0 of past tickets that follows is appended below.
                    host.tickets.clear();
                    host.needRefresh = false;
                }
                if (list != null && list.size() > 0) {
                    for (EticketBean bean : list) {
                        // Each bean is tagged with the type it was fetched as, so unused and past
                        // tickets can share one list.
                        bean.setType(type);
                    }
                    // The first past ticket is marked only when unused tickets are already above
                    // it; for example, 3 unused then 2 past marks the fourth row.
                    if (page == 0 && type == TYPE_OLD_TICKETS && host.tickets.size() > 0) {
                        list.get(0).setFirstPastTicket(true);
                    }
                    host.tickets.addAll(list);
                    // Any non-empty page turns pull-up back on; toggleFooter below turns it off
                    // again if the page is short.
                    host.ticketList.setMode(PullToRefreshBase.Mode.BOTH);
                }
                host.adapter.notifyDataSetChanged();
                host.emptyDataLayout.setVisibility(host.tickets.size() == 0 ? View.VISIBLE : View.GONE);
                // No unused tickets at all: switch to past tickets and fetch their page 0 without
                // a loading dialog.
                if (page == 0 && type == TYPE_NEW_TICKETS && (list == null || list.size() == 0)) {
                    host.ticketType = TYPE_OLD_TICKETS;
                    host.loadTickets(0, TYPE_OLD_TICKETS, false);
                } else if (list == null || list.size() < host.pageSize) {
                    host.toggleFooter(type);
                }
            } catch (JSONException e) {
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            host.ticketList.onRefreshComplete();
            // Steps back only for a later page that is still the current page of the same type. A
            // page-0 failure, or a stale failure after the type or page has moved on, leaves the
            // counter alone. For example, a pull-up moves 1 to 2, page 2 fails, and the counter
            // returns to 1.
            if (page > 0 && host.currentPage == page && host.ticketType == type) {
                host.currentPage--;
            }
        }
    }
}
