/*
 * Shows three paged lists in a swipeable pager, each loaded from its own server endpoint: released
 * entries (tab 0), paid entries (tab 1) and history (tab 2). The fields tag and type name the
 * current tab, with tag 0, 1 and 2 paired with type "1", "2" and "3". Every loader, click handler
 * and timer tick reads them, so the two must change together. onCreate builds the views and the
 * per-tab lists and adapters. onResume, tab switches and pull gestures then call a loader, whose
 * reply refills the tab's list and sets the empty view, footer and pull mode. Released rows each
 * get a one-second Timer whose ticks pass through handler to count down a payment window and drop
 * rows that run out, and tabs 0 and 2 offer a select-and-delete mode that posts the chosen ids and
 * reloads.
 */
package syvevo.zxbs.controller.charteredBus;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.TimeTool;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.CharteredBusListAdapter;
import syvevo.zxbs.adapter.ListViewPageAdapter;
import syvevo.zxbs.beans.CharteredBusModel;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.fragment.MainFragmentActivity;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.view.ViewPagerIndicator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the refresh listener for all three lists; the callbacks pick the loader by tag, so
 * whichever list fires, the tab currently on screen is the one reloaded.
 */
public class MyCharteredBusActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private ViewPagerIndicator mIndicator;
    private ViewPager vPager;
    private TextView more;
    private LayoutInflater inflater;
    /**
     * adapters, refreshListViews and arrayList are filled in the same order in initViewPage, so
     * index i in each belongs to pager page i and tag indexes all three.
     */
    private ArrayList<CharteredBusListAdapter> adapters;
    private ArrayList<PullToRefreshListView> refreshListViews;
    private int tag;//0:发布的包车需求，1：包车列表，2：历史记录
    /**
     * Adapter i is built on arrayList.get(i); the loaders clear and refill that list in place
     * rather than replacing it, then notify the adapter.
     */
    private ArrayList<List<CharteredBusModel>> arrayList;
    /**
     * One page counter shared by all tabs: it is reset to 0 on every tab switch, resume and
     * pull-down, and incremented on pull-up.
     */
    private int currentPage;
    private String comeFrom;
    /**
     * Rows requested per page; a reply with fewer rows than this is treated as the last page,
     * which switches the list to pull-down only and shows the end footer.
     */
    private static final int PAGESIZE = 5;
    /**
     * A single footer view reused for whichever tab is current; it is added when a list's end is
     * reached and removed on a fresh first page and on tab switch.
     */
    private View footView;
    /**
     * Bottom bar holding the delete and cancel buttons, shown only while selection mode is on.
     */
    private LinearLayout layout;
    private Button btnDel, btnCancel;
    private LinearLayout ll_no_content;
    private RelativeLayout rl_top_bar;
    private TextView tv_middle_title;
    private TextView tv_right_title;
    private IApplication application;
    /**
     * Server list code for the current tab: "1" with tag 0, "2" with tag 1, "3" with tag 2. Reply
     * handlers compare it with their own code before applying data to tag.
     */
    private String type;
    private List<Integer> remainPayTimes;//剩余支付时间
    private List<Timer> timers;//剩余支付时间计时器
    private boolean loginShown;//已打开过登录页
    /**
     * Created on the thread that builds the activity, so it delivers there; Timer threads post
     * here instead of touching views. what 3 is a countdown tick sent from refrushPayOrderTime;
     * what 4 carries a phone number to dial.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    // Ticks only act while the released tab is current; on other tabs they are
                    // dropped and the remaining times stay where they were.
                    if ("1".equals(type)){
                        //使用消息机制刷新数据
                        List<Object> data = (List<Object>) msg.obj;
                        CharteredBusModel model = (CharteredBusModel) data.get(0);//该元素需要倒计时
                        Timer timer = (Timer) data.get(1);//倒计时计时器

                        // The search runs over a copy because the matching row may be removed from
                        // the live list inside the loop. Rows are matched by reference, so a tick
                        // for a model already cleared by a reload finds nothing and changes
                        // nothing.
                        List<CharteredBusModel> temp = copyData(arrayList.get(tag));
                        for (int i = 0; i < temp.size(); i++) {
                            if (model == temp.get(i)) {
                                // remainPayTimes is index-aligned with the live list, so position
                                // i in the copy is also this row's time slot. Trace for a row
                                // starting at 3: the ticks show 2, 1 and 0, and the fourth tick
                                // finds 0 and removes the row.
                                if (remainPayTimes.get(i) <= 0) {
                                    timer.cancel();
                                    // The timer is cancelled and dropped before the row goes, so
                                    // it posts no further ticks.
                                    timers.remove(timer);
                                    //剩余支付时间为0时，这条数据直接去掉
                                    remainPayTimes.remove(i);
                                    // Selection flags are keyed by position, so every flag after i
                                    // moves up one and the last slot is cleared. With four rows
                                    // {0:false,1:true,2:false,3:true} and i = 1, the result is
                                    // {0:false,1:false,2:true,3:false}.
                                    for (int j = i; j < temp.size() - 1; j++) {
                                        adapters.get(tag).getSelectedList().put(j, adapters.get(tag).getSelectedList().get(j + 1));
                                    }
                                    adapters.get(tag).getSelectedList().put(temp.size() - 1, false);
                                    // The row is removed from both the adapter's dataSet and
                                    // arrayList, and the adapter is handed the live list again
                                    // before the redraw.
                                    adapters.get(tag).dataSet.remove(temp.get(i));
                                    arrayList.get(tag).remove(temp.get(i));
                                    adapters.get(tag).setDataList(arrayList.get(tag));
                                    adapters.get(tag).notifyDataSetChanged();
                                } else {
                                    // Takes one from the stored count per tick and writes the
                                    // formatted value into the model, which the redraw then shows.
                                    int time = remainPayTimes.get(i);
                                    time--;
                                    remainPayTimes.set(i, time);
                                    model.setEffective_time(TimeTool.timeFormat(time));
                                    adapters.get(tag).setDataList(arrayList.get(tag));
                                    adapters.get(tag).notifyDataSetChanged();
                                }
                                // Each tick concerns one row, so the search stops at the first
                                // match.
                                break;
                            }
                        }
                    }
                    break;
                case 4:
                    // A null number is ignored. ACTION_DIAL opens the dialer with the number
                    // filled in and does not place the call by itself.
                    String phone_number = (String) msg.obj;
                    if (phone_number != null){
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phone_number));
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chartered_bus);
        // initView runs before initViewPage because it finds the pager that initViewPage fills.
        initView();
        application = (IApplication) getApplication();
        //获取跳转来源
        comeFrom = getIntent().getStringExtra("comeFrom");
        String pay_tag = getIntent().getStringExtra("tag");
        // Arriving with tag "pay_success" opens the paid tab; anything else, including no extra,
        // opens the released tab. tag must be set before initViewPage, which moves the pager to
        // it.
        if ("pay_success".equals(pay_tag)){
            tag = 1;
            type = "2";
        }else {
            tag = 0;
            type = "1";
        }

        // inflater and both lists must exist before initViewPage, which inflates the list views
        // and fills adapters and arrayList.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapters = new ArrayList<CharteredBusListAdapter>();
        arrayList = new ArrayList<List<CharteredBusModel>>();
        initViewPage();
        currentPage = 0;
        adapters.get(tag).setType(tag);
        initEvent();
        // timers is created here, before onResume first iterates it. No data is fetched in
        // onCreate; the first load comes from onResume.
        timers = new ArrayList<Timer>();
    }

    //返回前一页面时
    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen stops all countdowns and reloads the first page of the
        // current tab with the progress indicator; for the released tab the loader then starts
        // fresh timers for the rows it gets.
        for (int i = 0; i < timers.size(); i++) {
            if (timers.get(i) != null){
                timers.get(i).cancel();
                timers.set(i, null);
            }
        }
        currentPage = 0;
        if ("1".equals(type)){
            doGetReleaseList(type, currentPage, true);
        }else if ("2".equals(type)){
            doGetPayList(type, currentPage, true );
        }else if ("3".equals(type)){
            doGetHistoryList(type, currentPage, true);
        }
    }

    @Override
    protected void onDestroy() {
        cancelTimers();
        // Pending tick and dial messages are removed as well, since ticks already queued would
        // otherwise still run after the timers are cancelled.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Cancels each Timer and leaves a null in its slot instead of removing it, so the list keeps
     * its length and every pass over timers must skip nulls.
     */
    private void cancelTimers() {
        for (int i = 0; i < timers.size(); i++) {
            if (timers.get(i) != null) {
                timers.get(i).cancel();
                timers.set(i, null);
            }
        }
    }

    private void initView() {
        initTopBar();
        mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        // Three tab titles in the same order as the pages built in initViewPage; the indicator
        // starts on page 0.
        List<String> mDatas = new ArrayList<String>();
        mDatas.add(getResources().getString(R.string.bus_have_publish));
        mDatas.add(getResources().getString(R.string.bus_have_pay));
        mDatas.add(getResources().getString(R.string.bus_have_out_of_date));
        mIndicator.setTabItemTitles(mDatas);
        layout = (LinearLayout) findViewById(R.id.bus_myorder_ll_bottom);
        btnDel = (Button) findViewById(R.id.bus_order_btdelete);
        btnCancel = (Button) findViewById(R.id.bus_myorder_cancel);
        ll_no_content = (LinearLayout) findViewById(R.id.ll_no_content);
        vPager = (ViewPager) findViewById(R.id.vPager);
        mIndicator.setViewPager(vPager, 0);
    }

    private void initTopBar() {
        rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
        tv_right_title = (TextView) findViewById(R.id.tv_right_title);
        tv_middle_title.setText(getResources().getString(R.string.my_chartered_bus));
        // The right title starts with the tv_clear text, which is the first state of the selection
        // cycle set up in initEvent.
        tv_right_title.setText(getResources().getString(R.string.tv_clear));
    }

    private void initViewPage() {
        refreshListViews = new ArrayList<PullToRefreshListView>();
        // The footer is inflated once and shows the load_full text whenever it is attached to a
        // list.
        footView = inflater.inflate(R.layout.listview_footer, null);
        more = (TextView) footView.findViewById(R.id.more);
        more.setText(getResources().getString(R.string.load_full));
        more.setTextColor(getResources().getColor(R.color.text_tip));
        //数据
        for (int i = 0; i < 3; i++) {
            arrayList.add(new ArrayList<CharteredBusModel>());
        }
        for (int i = 0; i < 3; i++) {
            CharteredBusListAdapter adapter = new CharteredBusListAdapter(this, arrayList.get(i));
            adapters.add(adapter);
        }
        //视图
        for (int i = 0; i < 3; i++) {
            // Each page is a pull list in BOTH mode; the same handler is handed to each adapter,
            // and the activity is every list's refresh listener.
            PullToRefreshListView plv = (PullToRefreshListView) inflater.inflate(R.layout.listview_layout, null);
            plv.setMode(PullToRefreshBase.Mode.BOTH);
            plv.setAdapter(adapters.get(i));
            adapters.get(i).setHandler(handler);
            plv.setOnRefreshListener(this);
            refreshListViews.add(plv);
        }
        // ListViewPageAdapter gets the lists in tab order, so pager position equals tag;
        // setCurrentItem opens the tab chosen in onCreate.
        vPager.setAdapter(new ListViewPageAdapter(refreshListViews));
        vPager.setCurrentItem(tag);
    }

    private void initEvent() {
        rl_top_bar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The left fifth of the screen width acts as a back button: on a 1080 px wide
                // screen a finger lifted at x in (0, 216] counts. Returning false leaves the touch
                // unconsumed.
                int width = getResources().getDisplayMetrics().widthPixels / 5;
                float x = event.getX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (x <= width && x > 0) {  //x<左边距离
                            // Coming from the preview or quotation screen, back opens the main
                            // screen, calls application.removeAct for this activity and finishes;
                            // otherwise it only finishes.
                            if ("CharteredBusPreviewActivity".equals(comeFrom) || "QuotationDetailActivity".equals(comeFrom)){
                                Intent intent = new Intent(MyCharteredBusActivity.this, MainFragmentActivity.class);
                                intent.putExtra("comeFrom", "MyCharteredBusActivity");
                                startActivity(intent);
                                application.removeAct(MyCharteredBusActivity.this);
                                finish();
                            }else {
                                finish();
                            }
                        }
                        break;
                }
                return false;
            }
        });
        // All three lists share one click class, which picks its behaviour from tag at click time.
        for (PullToRefreshListView v : refreshListViews) {
            v.setOnItemClickListener(new listOnItemClickListener());
        }

        tv_right_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap re-enables delete, which deleteData disables when a list becomes empty.
                btnDel.setEnabled(true);
                // Only tabs 0 and 2 have selection mode. The label text is the state: tv_clear
                // shows the bar and check boxes and becomes choose_all; choose_all selects every
                // row and becomes invert_choose; invert_choose clears every row and becomes
                // choose_all again.
                if ("0".equals("" + tag) || "2".equals("" + tag)) {
                    if (tv_right_title.getText().equals(getResources().getString(R.string.tv_clear))) {
                        layout.setVisibility(View.VISIBLE);
                        tv_right_title.setText(getResources().getString(R.string.choose_all));
                        adapters.get(tag).setIsVisible(true);
                        adapters.get(tag).notifyDataSetChanged();
                    } else if (tv_right_title.getText().equals(getResources().getString(R.string.choose_all))) {
                        tv_right_title.setText(getResources().getString(R.string.invert_choose));
                        // Flags are keyed by row position from 0 to size-1; with four rows, keys 0
                        // to 3 are set.
                        for (int i = 0; i < arrayList.get(tag).size(); i++) {
                            adapters.get(tag).getSelectedList().put(i, true);
                        }
                        adapters.get(tag).notifyDataSetChanged();
                    } else if (tv_right_title.getText().equals(getResources().getString(R.string.invert_choose))) {
                        tv_right_title.setText(getResources().getString(R.string.choose_all));
                        for (int i = 0; i < arrayList.get(tag).size(); i++) {
                            adapters.get(tag).getSelectedList().put(i, false);
                        }
                        adapters.get(tag).notifyDataSetChanged();
                    }
                }
            }
        });

        //删除订单
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the line ids of selected rows with commas; rows 0 and 2 with ids 12 and 15
                // give "12,15".
                final StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < arrayList.get(tag).size(); i++) {
                    if (adapters.get(tag).getSelectedList().get(i) == true) {
                        if (buffer.length() > 0) {
                            buffer.append(","+arrayList.get(tag).get(i).getLine_id());
                        } else {
                            buffer.append(arrayList.get(tag).get(i).getLine_id());
                        }
                    }
                }
                // With nothing selected only a hint is shown and no request is made.
                if (buffer.length() == 0){
                    ToastUtil.doToast(MyCharteredBusActivity.this, getResources().getString(R.string.choose_del_order));
                }else {
                    // The dialog text depends on type; the bar is only made visible on tabs 0 and
                    // 2, so type is then "1" or "3".
                    String text = null;
                    if ("1".equals(type)){
                        text = getResources().getString(R.string.del_order_tip_1);
                    }else if ("3".equals(type)){
                        text = getResources().getString(R.string.is_del_order);
                    }
                    final DialogUtil dialogUtil = new DialogUtil(MyCharteredBusActivity.this, null, text,
                            getResources().getString(R.string.cancel), getResources().getString(R.string.click_ok));
                    dialogUtil.show();
                    dialogUtil.setSubmitListener(new DialogUtil.DialogSubmitInterface() {
                        @Override
                        public void dialogSubmitCallback() {
                            // buffer is final, so the dialog callback sends the ids captured when
                            // delete was tapped; the endpoint is chosen by the tab that is current
                            // when OK is pressed.
                            if ("2".equals("" + tag)) {
                                getHistoryDeleteJson(buffer.toString());
                            } else if ("0".equals("" + tag)) {
                                getReleaseDeleteJson(buffer.toString());
                            }
                            // The dialog closes as soon as the request is sent, not when its reply
                            // arrives.
                            dialogUtil.dismiss();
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

        //取消删除
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves selection mode; the flags in the selection map are not cleared here.
                tv_right_title.setText(getResources().getString(R.string.tv_clear));
                layout.setVisibility(View.GONE);
                adapters.get(tag).setIsVisible(false);
                adapters.get(tag).notifyDataSetChanged();
            }
        });

        mIndicator.setOnPageChangeListener(new ViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // At this point tag still names the page being left: its rows, footer, bar, check
                // boxes and right title are reset before tag and type move to the new page.
                arrayList.get(tag).clear();
                adapters.get(tag).notifyDataSetChanged();
                //按钮恢复原状
                tv_right_title.setText(getResources().getString(R.string.tv_clear));
                // The right title stays hidden until a loader with rows shows it again, which only
                // the released and history loaders do.
                tv_right_title.setVisibility(View.INVISIBLE);
                layout.setVisibility(View.GONE);
                ListView refreshableView = refreshListViews.get(tag).getRefreshableView();
                refreshableView.removeFooterView(footView);
                adapters.get(tag).setIsVisible(false);
                ll_no_content.setVisibility(View.GONE);
                // Every switch starts the new tab at page 0 with the progress indicator.
                switch (position) {
                    case 0:
                        tag = 0;
                        type = "1";
                        layout.setVisibility(View.GONE);
                        adapters.get(tag).setType(0);
                        currentPage = 0;
                        doGetReleaseList(type, currentPage, true);
                        break;
                    case 1:
                        tag = 1;
                        type = "2";
                        layout.setVisibility(View.GONE);
                        adapters.get(tag).setType(1);
                        currentPage = 0;
                        doGetPayList(type, currentPage, true);
                        break;
                    case 2:
                        tag = 2;
                        type = "3";
                        adapters.get(tag).setType(2);
                        currentPage = 0;
                        doGetHistoryList(type, currentPage, true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    //进行中删除
    private void getReleaseDeleteJson(String bcLineIds) {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        // bcLineIds is the comma-joined id string built by the delete button.
        params.put("bcLineIds", bcLineIds);
        client.post(LibApplication.SERVER_URL + "/app_chartered/lineBatchDel.action", params, new MyAsyncHttpResponseHandler(MyCharteredBusActivity.this, false){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // state stays null if the reply can't be parsed or lacks a1, which leads to the
                // data_exception toast below.
                String state = null;
                try {
                    JSONObject jsonObject = new JSONObject(pCallbackValue);
                    state = jsonObject.getString("a1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (state != null && state.length() > 0){
                    // Reply codes: "0" not logged in, "1" deleted, "2" failed; any other non-empty
                    // value does nothing.
                    if ("0".equals(state)){
                        ToastUtil.doToast(MyCharteredBusActivity.this, getResources().getString(R.string.not_login));
                    }else if ("1".equals(state)){
                        // The reload is asynchronous, so deleteData runs first and removes the
                        // selected rows at once; the fresh first page then replaces the list when
                        // its reply arrives.
                        currentPage = 0;
                        doGetReleaseList(type, currentPage, true);
                        deleteData();
                    }else if ("2".equals(state)){
                        ToastUtil.doToast(MyCharteredBusActivity.this, getResources().getString(R.string.del_order_fail));
                    }
                }else {
                    ToastUtil.doToast(MyCharteredBusActivity.this, getResources().getString(R.string.data_exception));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure handling is left to the base handler; the list and the selection stay as
                // they were.
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    //历史删除
    private void getHistoryDeleteJson(String ids) {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        // ids is the comma-joined id string built by the delete button.
        params.put("ids", ids);
        client.post(LibApplication.SERVER_URL + "/app_charteredMyCar/delMyCarOrderHistoryList.action", params, new MyAsyncHttpResponseHandler(MyCharteredBusActivity.this, false){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                String state = null;
                try {
                    JSONObject jsonObject = new JSONObject(pCallbackValue);
                    state = jsonObject.getString("a1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Here any non-empty code other than "0" and "1" counts as failure.
                if (state != null && state.length() > 0){
                    if ("0".equals(state)){
                        ToastUtil.doToast(MyCharteredBusActivity.this, getResources().getString(R.string.not_login));
                    }else if ("1".equals(state)){
                        currentPage = 0;
                        doGetHistoryList(type, currentPage, true);
                        deleteData();
                    }else {
                        ToastUtil.doToast(MyCharteredBusActivity.this, getResources().getString(R.string.del_order_fail));
                    }
                }else {
                    ToastUtil.doToast(MyCharteredBusActivity.this, getResources().getString(R.string.data_exception));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    private void deleteData(){
        // Walks a copy by position, checks each position's flag, and removes the selected models
        // from the live list.
        List<CharteredBusModel> temp = copyData(arrayList.get(tag));
        for (int i = 0; i < temp.size(); i++) {
            if (adapters.get(tag).getSelectedList().get(i) == true) {
                adapters.get(tag).getSelectedList().put(i, false);
                // Only tab 0 keeps remainPayTimes. indexOf on the live list is used instead of i
                // because earlier removals shift positions: with rows A, B and C and B, C
                // selected, B removes slot 1, then C has moved to index 1, so slot 1 is removed
                // again.
                if (tag == 0) {
                    remainPayTimes.remove(arrayList.get(tag).indexOf(temp.get(i)));
                }
                adapters.get(tag).dataSet.remove(temp.get(i));
                arrayList.get(tag).remove(temp.get(i));
            }
        }
        adapters.get(tag).notifyDataSetChanged();
        // When the list empties, delete is disabled, a hint is shown and the bottom bar is hidden.
        if (adapters.get(tag).dataSet.size() == 0) {
            btnDel.setEnabled(false);
            ToastUtil.doToast(getApplicationContext(), getResources().getString(R.string.list_is_null));
            layout.setVisibility(View.GONE);
        }
    }

    //复制订单数据
    private List<CharteredBusModel> copyData(List<CharteredBusModel> data) {
        // A shallow copy: a new list holding the same model objects, so reference comparisons
        // against the live list still match while that list is changed.
        List<CharteredBusModel> OrderLists = new ArrayList<CharteredBusModel>();
        for (int i = 0; i < data.size(); i++) {
            OrderLists.add(data.get(i));
        }
        return OrderLists;
    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        // Pull-down always restarts the current tab at page 0, without the progress indicator.
        currentPage = 0;
        if ("0".equals("" + tag)) {
            doGetReleaseList(type, currentPage, false);
        } else if ("1".equals("" + tag)) {
            doGetPayList(type, currentPage, false);
        } else if ("2".equals("" + tag)) {
            doGetHistoryList(type, currentPage, false);
        }

    }

    @Override
    public void onPullUpToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        // Pull-up asks for the next page; if the request fails, the loader's onFailure steps
        // currentPage back.
        currentPage++;
        if ("0".equals("" + tag)) {
            doGetReleaseList(type, currentPage, false);
        } else if ("1".equals("" + tag)) {
            doGetPayList(type, currentPage, false);

        } else if ("2".equals("" + tag)) {
            doGetHistoryList(type, currentPage, false);
        }
    }

    /**
     * Requests one page of the released list; listType is not sent. The currentPage parameter
     * shadows the field, so a reply works with the page it asked for even if the field has moved
     * on since.
     */
    private void doGetReleaseList(String listType, final int currentPage, Boolean showProgress){
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("pageSize", PAGESIZE + "");
        params.put("currentPage", String.valueOf(currentPage));
        client.post(LibApplication.SERVER_URL + "/app_chartered/getCharteredLineList.action", params, new MyAsyncHttpResponseHandler(MyCharteredBusActivity.this, showProgress){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // The pull animation is stopped on whichever tab is current when the reply
                // arrives.
                refreshListViews.get(tag).onRefreshComplete();
                // A reply that arrives after the user left the released tab is dropped so it can't
                // fill another tab's list.
                if (!type.equals("1")){
                    return;
                }
                if (type.equals("1")){
                    tag = 0;
                    adapters.get(tag).setType(0);
                }
                if (pCallbackValue != null && !"".equals(pCallbackValue)){
                    try {
                        JSONObject jsonObject = new JSONObject(pCallbackValue);
                        String state = jsonObject.getString("a1");
                        // Any a1 other than "1" is taken as not logged in.
                        if ("1".equals(state)){
                            JSONArray array = jsonObject.optJSONArray("list");
                            // A reply without a list array shows the empty view.
                            if (array == null){
                                refreshListViews.get(tag).setVisibility(View.GONE);
                                ll_no_content.setVisibility(View.VISIBLE);
                            }else {
                                // A first page replaces the list. If it is empty, all countdowns
                                // stop and the empty view shows. Otherwise the end footer is
                                // removed and BOTH mode restored, since an earlier load may have
                                // reached the end.
                                if (currentPage == 0) {
                                    arrayList.get(tag).clear();
                                    if (array.length() == 0) {
                                        // The cleared rows are gone, so their timers would only
                                        // post ticks that match nothing.
                                        cancelTimers();
                                        refreshListViews.get(tag).setVisibility(View.GONE);
                                        ll_no_content.setVisibility(View.VISIBLE);
                                        tv_right_title.setVisibility(View.INVISIBLE);
                                        adapters.get(tag).notifyDataSetChanged();
                                        return;
                                    }else {
                                        refreshListViews.get(tag).setVisibility(View.VISIBLE);
                                        ll_no_content.setVisibility(View.GONE);
                                        if (adapters.get(tag) != null){
                                            adapters.get(tag).notifyDataSetChanged();
                                        }
                                        refreshListViews.get(tag).setMode(PullToRefreshBase.Mode.BOTH);
                                        ListView refreshableView = refreshListViews.get(tag).getRefreshableView();
                                        refreshableView.removeFooterView(footView);
                                    }
                                }
                                if (array != null && array.length() > 0){
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        CharteredBusModel orderModel = new CharteredBusModel();
                                        // Reply fields a1 to a9 are stored by position; a missing
                                        // field becomes an empty string.
                                        orderModel.setLine_id(object.optString("a1", ""));
                                        orderModel.setBeinStation(object.optString("a2", ""));
                                        orderModel.setEndStation(object.optString("a3", ""));
                                        orderModel.setDepartureTime(object.optString("a4", ""));
                                        orderModel.setState(object.optString("a5", ""));
                                        orderModel.setEnroll_num(object.optString("a6", ""));
                                        orderModel.setLine_create_date(object.optString("a7", ""));
                                        orderModel.setServerTime(object.optString("a8", ""));
                                        orderModel.setOverTime(object.optString("a9", ""));
                                        arrayList.get(tag).add(orderModel);
                                    }
                                    // Only the released tab starts countdowns. A copy of the
                                    // rows just added is passed, so a later page starts timers
                                    // for its new rows only and earlier countdowns keep running.
                                    if(arrayList.get(tag).size() > 0){
                                        refrushPayOrderTime(copyData(arrayList.get(tag).subList(arrayList.get(tag).size() - array.length(), arrayList.get(tag).size())));
                                    }
                                    // Fewer than PAGESIZE rows, for example 3 of 5, means no more
                                    // pages: only pull-down stays and the footer marks the end.
                                    if (array.length() < PAGESIZE) {
                                        refreshListViews.get(tag).setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                        ListView refreshableView = refreshListViews.get(tag).getRefreshableView();
                                        refreshableView.addFooterView(footView, null, false);
                                    }
                                    tv_right_title.setVisibility(View.VISIBLE);
                                    refreshListViews.get(tag).setVisibility(View.VISIBLE);
                                    ll_no_content.setVisibility(View.GONE);
                                    adapters.get(tag).initData();
                                } else {
                                    // An empty later page also marks the end of the list.
                                    ListView refreshableView = refreshListViews.get(tag).getRefreshableView();
                                    refreshableView.addFooterView(footView, null, false);
                                    refreshListViews.get(tag).setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    adapters.get(tag).notifyDataSetChanged();
                                }
                            }
                        }else {
                            toLogin();
                        }
                    }catch (JSONException e){
                        ToastUtil.doToast(MyCharteredBusActivity.this, getResources().getString(R.string.data_exception));
                    }

                }else {
                    // An empty or missing reply body shows the empty view.
                    refreshListViews.get(tag).setVisibility(View.GONE);
                    ll_no_content.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                refreshListViews.get(tag).onRefreshComplete();
                // Steps the page counter back only if it still equals the failed page: page 2
                // failing while currentPage is 2 makes it 1, so the next pull-up asks for page 2
                // again; after a pull-down reset to 0 it is left alone.
                if (currentPage > 0 && MyCharteredBusActivity.this.currentPage == currentPage) {
                    MyCharteredBusActivity.this.currentPage--;
                }
            }
        });
    }

    /**
     * Requests one page of the paid list; it follows the same paging, footer and empty-view rules
     * as doGetReleaseList and starts no countdowns.
     */
    private void doGetPayList(String listType, final int currentPage, Boolean showProgress){
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("pageSize", PAGESIZE + "");
        params.put("currentPage", String.valueOf(currentPage));
        client.post(LibApplication.SERVER_URL + "/app_charteredMyCar/getMyCarHasPayList.action", params, new MyAsyncHttpResponseHandler(MyCharteredBusActivity.this, showProgress){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                refreshListViews.get(tag).onRefreshComplete();
                // tag is set to 1 only when type is still "2".
                if (type.equals("2")){
                    tag = 1;
                    adapters.get(tag).setType(1);
                }
                if (pCallbackValue != null && !"".equals(pCallbackValue)){
                    try {
                        JSONObject jsonObject = new JSONObject(pCallbackValue);
                        String state = jsonObject.getString("a1");
                        if ("1".equals(state)){
                            JSONArray array = jsonObject.optJSONArray("list");
                            if (array == null){
                                refreshListViews.get(tag).setVisibility(View.GONE);
                                ll_no_content.setVisibility(View.VISIBLE);
                            }else {
                                if (currentPage == 0) {
                                    arrayList.get(tag).clear();
                                    if (array.length() == 0) {
                                        refreshListViews.get(tag).setVisibility(View.GONE);
                                        ll_no_content.setVisibility(View.VISIBLE);
                                        tv_right_title.setVisibility(View.INVISIBLE);
                                        adapters.get(tag).notifyDataSetChanged();
                                        return;
                                    }else {
                                        refreshListViews.get(tag).setVisibility(View.VISIBLE);
                                        ll_no_content.setVisibility(View.GONE);
                                        if (adapters.get(tag) != null) {
                                            adapters.get(tag).notifyDataSetChanged();
                                        }
                                        refreshListViews.get(tag).setMode(PullToRefreshBase.Mode.BOTH);
                                        ListView refreshableView = refreshListViews.get(tag).getRefreshableView();
                                        refreshableView.removeFooterView(footView);
                                    }
                                }
                                if (array != null && array.length() > 0){
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        CharteredBusModel orderModel = new CharteredBusModel();
                                        orderModel.setLine_id(object.optString("a1", ""));
                                        orderModel.setBeinStation(object.optString("a2", ""));
                                        orderModel.setEndStation(object.optString("a3", ""));
                                        orderModel.setDepartureTime(object.optString("a4", ""));
                                        // On this tab a5 and a6 are stored as merchant name and
                                        // phone number instead of state and enroll count.
                                        orderModel.setMerchant_name(object.optString("a5", ""));
                                        orderModel.setPhone_number(object.optString("a6", ""));
                                        arrayList.get(tag).add(orderModel);
                                    }
                                    adapters.get(tag).notifyDataSetChanged();
                                    if (array.length() < PAGESIZE) {
                                        refreshListViews.get(tag).setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                        ListView refreshableView = refreshListViews.get(tag).getRefreshableView();
                                        refreshableView.addFooterView(footView, null, false);
                                    }
                                    // The right title stays hidden on this tab, so selection and
                                    // delete are never offered here.
                                    tv_right_title.setVisibility(View.INVISIBLE);
                                    refreshListViews.get(tag).setVisibility(View.VISIBLE);
                                    ll_no_content.setVisibility(View.GONE);
                                    adapters.get(tag).initData();
                                } else {
                                    ListView refreshableView = refreshListViews.get(tag).getRefreshableView();
                                    refreshableView.addFooterView(footView, null, false);
                                    refreshListViews.get(tag).setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    adapters.get(tag).notifyDataSetChanged();
                                }
                            }
                        }else {
                            toLogin();
                        }
                    }catch (JSONException e){
                        ToastUtil.doToast(MyCharteredBusActivity.this, getResources().getString(R.string.data_exception));
                    }

                }else {
                    refreshListViews.get(tag).setVisibility(View.GONE);
                    ll_no_content.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                refreshListViews.get(tag).onRefreshComplete();
                if (currentPage > 0 && MyCharteredBusActivity.this.currentPage == currentPage) {
                    MyCharteredBusActivity.this.currentPage--;
                }
            }
        });
    }

    /**
     * Requests one page of history with the same paging rules; rows also carry content and order
     * state, which the item click uses to choose a detail screen.
     */
    private void doGetHistoryList(String listType, final int currentPage, Boolean showProgress){
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("pageSize", PAGESIZE + "");
        params.put("currentPage", String.valueOf(currentPage));
        client.post(LibApplication.SERVER_URL + "/app_charteredMyCar/getMyCarOrderHistoryList.action", params, new MyAsyncHttpResponseHandler(MyCharteredBusActivity.this, showProgress){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                refreshListViews.get(tag).onRefreshComplete();
                if (type.equals("3")){
                    tag = 2;
                    adapters.get(tag).setType(2);
                }
                if (pCallbackValue != null && !"".equals(pCallbackValue)){
                    try {
                        JSONObject jsonObject = new JSONObject(pCallbackValue);
                        String state = jsonObject.getString("a1");
                        if ("1".equals(state)){
                            JSONArray array = jsonObject.optJSONArray("list");
                            if (array == null){
                                refreshListViews.get(tag).setVisibility(View.GONE);
                                ll_no_content.setVisibility(View.VISIBLE);
                            }else {
                                if (currentPage == 0) {
                                    arrayList.get(tag).clear();
                                    if (array.length() == 0) {
                                        refreshListViews.get(tag).setVisibility(View.GONE);
                                        ll_no_content.setVisibility(View.VISIBLE);
                                        tv_right_title.setVisibility(View.INVISIBLE);
                                        adapters.get(tag).notifyDataSetChanged();
                                        return;
                                    } else {
                                        refreshListViews.get(tag).setVisibility(View.VISIBLE);
                                        ll_no_content.setVisibility(View.GONE);
                                        if (adapters.get(tag) != null) {
                                            adapters.get(tag).notifyDataSetChanged();
                                        }
                                        refreshListViews.get(tag).setMode(PullToRefreshBase.Mode.BOTH);
                                        ListView refreshableView = refreshListViews.get(tag).getRefreshableView();
                                        refreshableView.removeFooterView(footView);
                                    }
                                }
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        CharteredBusModel orderModel = new CharteredBusModel();
                                        orderModel.setLine_id(object.optString("a1", ""));
                                        orderModel.setBeinStation(object.optString("a2", ""));
                                        orderModel.setEndStation(object.optString("a3", ""));
                                        orderModel.setDepartureTime(object.optString("a4", ""));
                                        orderModel.setState(object.optString("a5", ""));
                                        orderModel.setEnroll_num(object.optString("a6", ""));
                                        orderModel.setContent(object.optString("a7", ""));
                                        orderModel.setOrderState(object.optString("a8", ""));
                                        arrayList.get(tag).add(orderModel);
                                    }
                                    adapters.get(tag).notifyDataSetChanged();
                                    if (array.length() < PAGESIZE) {
                                        refreshListViews.get(tag).setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                        ListView refreshableView = refreshListViews.get(tag).getRefreshableView();
                                        refreshableView.addFooterView(footView, null, false);
                                    }
                                    // Unlike the paid tab, history shows the right title so its
                                    // rows can be selected and deleted.
                                    tv_right_title.setVisibility(View.VISIBLE);
                                    refreshListViews.get(tag).setVisibility(View.VISIBLE);
                                    ll_no_content.setVisibility(View.GONE);
                                    adapters.get(tag).initData();
                                } else {
                                    ListView refreshableView = refreshListViews.get(tag).getRefreshableView();
                                    refreshableView.addFooterView(footView, null, false);
                                    refreshListViews.get(tag).setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    adapters.get(tag).notifyDataSetChanged();
                                }
                            }
                        }else {
                            toLogin();
                        }
                    }catch (JSONException e){
                        ToastUtil.doToast(MyCharteredBusActivity.this, getResources().getString(R.string.data_exception));
                    }

                }else {
                    refreshListViews.get(tag).setVisibility(View.GONE);
                    ll_no_content.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                refreshListViews.get(tag).onRefreshComplete();
                if (currentPage > 0 && MyCharteredBusActivity.this.currentPage == currentPage) {
                    MyCharteredBusActivity.this.currentPage--;
                }
            }
        });
    }

    /**
     * A list reply other than "1" means not logged in: login opens once; coming back from it
     * still logged out (onResume reloads) closes this screen instead of opening login again.
     */
    private void toLogin() {
        if (loginShown) {
            finish();
            return;
        }
        loginShown = true;
        Intent intent = new Intent(MyCharteredBusActivity.this, LoginActivity.class);
        intent.putExtra("EnrollOnlineActivity", "MyCharteredBusActivity");
        startActivity(intent);
    }

    /**包车订单的支付时间刷新*/
    private void refrushPayOrderTime(List<CharteredBusModel> tempData){
        // On a first page, every countdown from the previous load is stopped first. Otherwise old
        // timers would keep posting messages for models that were cleared from the list. Slots are
        // set to null, not removed, so the null check is needed on every pass over timers. A later
        // page keeps the running countdowns and their remaining times.
        if (remainPayTimes == null || tempData.get(0) == arrayList.get(tag).get(0)) {
            cancelTimers();
            remainPayTimes = new ArrayList<Integer>();
        }
        for (int i = 0; i < tempData.size(); i++) {
            CharteredBusModel m = tempData.get(i);
            long ot = TimeTool.strToUTCLong(m.getLine_create_date());
            long ct = TimeTool.strToUTCLong(m.getServerTime());
            // First pass: rows whose payment window has already run out are dropped before any
            // timer is made, so no countdown ever starts at zero or below. It reads from tempData
            // (a copy) and removes from arrayList, so removals do not shift the loop.
            int intervalTime = (int) (ct-ot);
            // overTime times 60 is the allowed window, in the same units as the
            // server-minus-created difference. With overTime "30" the window is 1800: a difference
            // of 1800 or more drops the row, while 1799 keeps it with one unit left.
            if (intervalTime >= (Integer.parseInt(m.getOverTime()) * 60)) {
                arrayList.get(tag).remove(tempData.get(i));
            }
        }
        // If every row was dropped, the empty view is shown.
        if (arrayList.get(tag).size() == 0){
            refreshListViews.get(tag).setVisibility(View.GONE);
            ll_no_content.setVisibility(View.VISIBLE);
        }
        // remainPayTimes holds one entry per row that already has a timer, in list order, so rows
        // from that index on still need one. That index is 0 after a reset, and 5 after a first
        // page of five rows that all stayed.
        final List<CharteredBusModel> temp = copyData(arrayList.get(tag).subList(remainPayTimes.size(), arrayList.get(tag).size()));
        for (int i = 0; i < temp.size(); i++) {
            final CharteredBusModel m = temp.get(i);
            long ot = TimeTool.strToUTCLong(m.getLine_create_date());
            long ct = TimeTool.strToUTCLong(m.getServerTime());
            final int intervalTime = (int) (ct-ot);//服务器时间-订单时间=已用时间
            final int remainPayTime = (Integer.parseInt(m.getOverTime()) * 60) - intervalTime;//允许的支付时间-已用时间=剩余时间
            // Appending in list order keeps remainPayTimes[k] paired with row k, which the tick
            // handler and deleteData rely on.
            remainPayTimes.add(remainPayTime);
            // Each row gets its own Timer. Its task runs on the Timer's thread, so it only posts a
            // message carrying the row and the timer, and the handler does the counting. Delay 0
            // makes the first tick immediate, then one follows every 1000 ms.
            final Timer timer = new Timer();
            timers.add(timer);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    List<Object> data = new ArrayList<Object>();
                    data.add(m);
                    data.add(timer);
                    msg.what = 3;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            }, 0, 1000);
        }
    }

    private class listOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                // The click position is shifted by one before the lookup, so data row 0 is at
                // click position 1.
                CharteredBusModel model = (CharteredBusModel) adapters.get(tag).getItem(position - 1);
                // The current tab picks the detail screen; released rows whose state is "1" also
                // carry order_state approve_not_pass.
                if ("0".equals("" + tag)){
                    Intent intent = new Intent(MyCharteredBusActivity.this, ReleasedDetailActivity.class);
                    intent.putExtra("line_id", model.getLine_id());
                    intent.putExtra("tag", "released");
                    if ("1".equals(model.getState())){
                        intent.putExtra("order_state", "approve_not_pass");
                    }
                    startActivity(intent);
                }else if ("1".equals("" + tag)){
                    Intent intent = new Intent(MyCharteredBusActivity.this, HasPayDetailActivity.class);
                    intent.putExtra("line_id", model.getLine_id());
                    startActivity(intent);
                }else if ("2".equals("" + tag)){
                    // History rows with order state "3" open the paid detail. Others open the
                    // released detail with historic_records_state: "1" for empty content with a
                    // non-empty enroll count, "2" for empty content with an empty count or content
                    // "-1", and "0" for any other content.
                    if ("3".equals(model.getOrderState())){//已付款
                        Intent intent = new Intent(MyCharteredBusActivity.this, HasPayDetailActivity.class);
                        intent.putExtra("line_id", model.getLine_id());
                        startActivity(intent);
                    }else {//未付款
                        Intent intent = new Intent(MyCharteredBusActivity.this, ReleasedDetailActivity.class);
                        intent.putExtra("line_id", model.getLine_id());
                        intent.putExtra("tag", "historic_records");
                        if ("".equals(model.getContent())){
                            if (!"".equals(model.getEnroll_num())){
                                intent.putExtra("historic_records_state", "1");
                            }else {
                                intent.putExtra("historic_records_state", "2");
                            }
                        }else if("-1".equals(model.getContent())){
                            intent.putExtra("historic_records_state", "2");
                        }else {
                            intent.putExtra("historic_records_state", "0");
                        }
                        startActivity(intent);
                    }
                }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown;
        // Only the first back press is handled here; repeats fall through. Coming from the preview
        // or quotation screen it opens the main screen, finishes and consumes the key, like the
        // top bar's back area but without the removeAct call; otherwise the default back handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if ("CharteredBusPreviewActivity".equals(comeFrom) || "QuotationDetailActivity".equals(comeFrom)){
                Intent intent = new Intent(this, MainFragmentActivity.class);
                intent.putExtra("comeFrom", "MyCharteredBusActivity");
                startActivity(intent);
                finish();
                onKeyDown = true;
            }else {
                onKeyDown = super.onKeyDown(keyCode, event);
            }
        }else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

}
