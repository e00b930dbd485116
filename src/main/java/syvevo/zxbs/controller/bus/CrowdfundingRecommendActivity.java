/*
 * Lists recommended routes for a crowdfunding request and lets the user submit a new line built
 * from the request's start and end stations. The "crowd_bean" extra supplies the times, stations
 * and recommendation list. loadRecommendData turns each recommendation into an InitiateRouteBean
 * row, so it must run before initAdapter hands routeList to the adapter. The crowd button and the
 * bottom bar both open a confirmation dialog whose confirm posts the line to the server.
 * AddLineResponseHandler records the result in the shared success flag and then opens the
 * initiated-lines screen, shows a toast, or shows a failure dialog. Tapping a route opens its
 * detail screen by line id.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.RouteListAdapter;
import syvevo.zxbs.beans.CrowdfundingBean;
import syvevo.zxbs.beans.CustomLineSearchBean;
import syvevo.zxbs.beans.InitiateRouteBean;
import syvevo.zxbs.beans.SearchSuggestionBean;
import syvevo.zxbs.utils.ConfirmDialog;
import syvevo.zxbs.utils.CustomDialog;
import syvevo.zxbs.utils.DialogUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义众筹
 */
public class CrowdfundingRecommendActivity extends BaseActivity {
    private RelativeLayout topBar;

    private TextView crowdButton;
    private PullToRefreshListView listView;
    private LinearLayout bottomBar;

    /**
     * Built over routeList; the adapter and RouteItemClickListener read the same list instance.
     */
    RouteListAdapter routeAdapter;
    private List<InitiateRouteBean> routeList;
    /**
     * Start and end stations of the request; both stay null when no crowd_bean was passed, and
     * submitRecommendLine dereferences both.
     */
    SearchSuggestionBean startStation;
    SearchSuggestionBean endStation;
    CrowdfundingBean crowdBean;
    // 发起线路是否成功（AddLineResponseHandler 写入）
    boolean success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crowdfunding_recommend);

        initViews(); // 实例化各种view
        loadRecommendData();
        initAdapter();
        setListeners();
    }

    private void initViews() {
        initTopBar();
        crowdButton = (TextView) findViewById(R.id.tv_crowd);
        listView = (PullToRefreshListView) findViewById(R.id.lvw_routes);
        bottomBar = (LinearLayout) findViewById(R.id.ll_bottom);
    }

    private void initTopBar() {
        TextView middleTitle = (TextView) findViewById(R.id.tv_middle_title);
        middleTitle.setText(R.string.customIndividualLineActivity_title);
        topBar = (RelativeLayout) findViewById(R.id.rl_top_bar);
    }


    private void loadRecommendData() {
        crowdBean = (CrowdfundingBean)getIntent().getSerializableExtra("crowd_bean");
        // routeList is created whatever the extra holds, so it is an empty list, never null, when
        // crowd_bean or its recommendation list is missing.
        routeList = new ArrayList<InitiateRouteBean>();
        if (crowdBean != null) {
            startStation = crowdBean.getStartBean();
            endStation = crowdBean.getEndBean();

            List<CustomLineSearchBean> recommendlist = crowdBean.getRecommendList();
            if(recommendlist != null && recommendlist.size() > 0) {
                for (CustomLineSearchBean custombean : recommendlist) {
                    InitiateRouteBean init = new InitiateRouteBean();
                    // Each recommendation maps onto the row bean: start time to A1, price to A2,
                    // distance to A5, duration to A6, count to A7, id to A8 and status to A9.
                    // Numeric values become strings by concatenation with "".
                    init.setA1(custombean.getStartTime());
                    init.setA2(custombean.getPrice() + "");
                    init.setA5(custombean.getDistance() + "");
                    init.setA6(custombean.getDuration() + "");
                    init.setA7(custombean.getCount());
                    init.setA8(custombean.getId());
                    init.setA9(custombean.getStatus());

                    // 首尾站点作为起点和终点
                    List<CustomLineSearchBean.StationBean> stations = custombean.getStations();
                    // Only routes with at least two stations get A3 and A4. With stations [X, Y,
                    // Z], A3 is X's name and A4 is Z's; with one station or none, both stay unset.
                    // A null head or tail entry leaves just that end unset.
                    if (stations != null && stations.size() >= 2) {
                        CustomLineSearchBean.StationBean headStation = stations.get(0);
                        CustomLineSearchBean.StationBean tailStation = stations.get(stations.size() - 1);
                        if (headStation != null) {
                            init.setA3(headStation.getName());
                        }
                        if (tailStation != null) {
                            init.setA4(tailStation.getName());
                        }
                    }
                    // A row is added for every recommendation, even when its station data is
                    // incomplete.
                    routeList.add(init);
                }
            }
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // 路线列表
        routeAdapter = new RouteListAdapter(context,
                routeList, 0);
        listView.setAdapter(routeAdapter);

        // 取消下拉刷新和滚动到底部自动加载的功能
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void setListeners() {
        topBar.setOnTouchListener(new ComeBackListener());
        crowdButton.setOnClickListener(new CrowdButtonClickListener(this));
        bottomBar.setOnClickListener(new BottomBarClickListener(this));
        listView.setOnItemClickListener(new RouteItemClickListener(this));
    }

    // 弹出说明对话框
    final void showConfirmDialog() {
        // Confirming this dialog is how both buttons reach submitRecommendLine; the listener
        // dismisses the dialog before submitting.
        final ConfirmDialog confirmDialog = new ConfirmDialog(context,
                null, context.getString(R.string.crowdfunding_bus), context.getString(R.string.bus_confirm), true);
        confirmDialog.show();
        confirmDialog.setDialogListener(new ConfirmDialogListener(this, confirmDialog));
    }

    // 提交发起线路请求
    public void submitRecommendLine(final Context context) {

        // Precondition: crowdBean, startStation and endStation must be non-null, since the
        // parameters below dereference all three.
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("stime", crowdBean.getGoTime());
        params.put("xtime", crowdBean.getReturnTime());
        params.put("haddr", startStation.getName());
        params.put("caddr", endStation.getName());
        params.put("hlat", startStation.getLat());
        params.put("hlon", startStation.getLng());
        params.put("clat", endStation.getLat());
        params.put("clon", endStation.getLng());
        // cityName is sent only when the application has a current city; otherwise the key is left
        // out of the request.
        if(application.current_city != null) {
            params.put("cityName", application.current_city);
        }

        // The handler gets this activity as the host for navigation and dialogs, and the caller's
        // context with isShow true for the base handler.
        client.post(IApplication.SERVER_URL + "/app_lineInfo/addUserLine.action",
                params, new AddLineResponseHandler(CrowdfundingRecommendActivity.this, context, true));
    }

    // 提交发起失败，弹出提交失败
    final void showFailDialog() {
        // Guarded by success, which AddLineResponseHandler writes just before it calls here.
        if (!success) {
            final CustomDialog customDialog = new CustomDialog(context,
                    context.getString(R.string.fail_initiate_bus), null,
                    false);

            customDialog.show();
            // Confirm and cancel both only dismiss the dialog, leaving the user on this screen to
            // submit again.
            customDialog.setDialogListener(new FailDialogListener(this,
                    customDialog));
            customDialog
                    .setOnCancelListener(new FailDialogCancelListener(this,
                            customDialog));
        }
    }

    // 我要众筹：先弹出说明
    static class CrowdButtonClickListener implements View.OnClickListener {
        private final CrowdfundingRecommendActivity host;

        CrowdButtonClickListener(CrowdfundingRecommendActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            host.showConfirmDialog();
        }
    }

    // 底部栏：同“我要众筹”
    static class BottomBarClickListener implements View.OnClickListener {
        private final CrowdfundingRecommendActivity host;

        BottomBarClickListener(CrowdfundingRecommendActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            host.showConfirmDialog();
        }
    }

    // 说明框确定：提交发起线路
    static class ConfirmDialogListener implements DialogUtil.DialogSubmitInterface {
        private final CrowdfundingRecommendActivity host;
        private final ConfirmDialog dialog;

        ConfirmDialogListener(CrowdfundingRecommendActivity host, ConfirmDialog dialog) {
            this.host = host;
            this.dialog = dialog;
        }

        @Override
        public void dialogSubmitCallback() {
            dialog.dismiss();
            host.submitRecommendLine(host);
        }
    }

    // 推荐线路点击：线路详情（第0行是下拉刷新的头）
    static class RouteItemClickListener implements AdapterView.OnItemClickListener {
        private final CrowdfundingRecommendActivity host;

        RouteItemClickListener(CrowdfundingRecommendActivity host) {
            this.host = host;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions are offset by one: position 1 maps to routeList index 0. With three
            // routes, positions 1 to 3 are valid, and 0 or anything above the list size is
            // ignored.
            if (position < 1 || position > host.routeList.size()) return;
            Intent intent = new Intent(host, EnrollRouteDetailActivity.class);
            intent.putExtra("lineId", host.routeList.get(position - 1).getA8());
            host.startActivity(intent);
        }
    }

    // 发起线路结果：a1 "1" 成功，"0" 失败，"2" 超过5条，"3" 已报名
    static class AddLineResponseHandler extends MyAsyncHttpResponseHandler {
        private final CrowdfundingRecommendActivity host;

        AddLineResponseHandler(CrowdfundingRecommendActivity host, Context context, boolean isShow) {
            super(context, isShow);
            this.host = host;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // super.onSuccess runs first; pCallbackValue, the inherited field parsed below, is
            // read only after it.
            super.onSuccess(statusCode, headers, responseBody);
            String a1 = "";
            // A JSON parse error or a null value leaves a1 as "", which matches none of the codes
            // and falls through to the failure dialog.
            try {
                a1 = new JSONObject(pCallbackValue).optString("a1");
            } catch (JSONException e) {
            } catch (NullPointerException e) {
            }
            // success is written before branching because showFailDialog reads it.
            host.success = "1".equals(a1);
            if (host.success) {
                // On success the initiated-lines screen opens and this one finishes, so back does
                // not return here.
                host.startActivity(new Intent(host, MyInitiateRouteActivity.class));
                host.finish();
            } else if ("2".equals(a1)) {
                ToastUtil.doToast(host, host.getString(R.string.more_than_5_lines));
            } else if ("3".equals(a1)) {
                ToastUtil.doToast(host, host.getString(R.string.have_enrolled_this_line));
            } else {
                host.showFailDialog();
            }
        }
    }

    /**
     * Confirm handler of the failure dialog; it only dismisses the dialog.
     */
    static class FailDialogListener implements CustomDialog.DialogSubmitInterface {
        private final CrowdfundingRecommendActivity host;
        private final CustomDialog dialog;

        FailDialogListener(CrowdfundingRecommendActivity host, CustomDialog dialog) {
            this.host = host;
            this.dialog = dialog;
        }

        @Override
        public void dialogSubmitCallback() {
            dialog.dismiss();
        }
    }

    /**
     * Cancel handler of the failure dialog, for example when the dialog is cancelled with the back
     * key; it dismisses the dialog the same way as confirm.
     */
    static class FailDialogCancelListener implements DialogInterface.OnCancelListener {
        private final CrowdfundingRecommendActivity host;
        private final CustomDialog dialog;

        FailDialogCancelListener(CrowdfundingRecommendActivity host, CustomDialog dialog) {
            this.host = host;
            this.dialog = dialog;
        }

        @Override
        public void onCancel(DialogInterface d) {
            dialog.dismiss();
        }
    }
}
