/*
 * Shows the result page of a crowdfunding line request. The "type" extra defaults to 1 and decides
 * how many of the four procedure steps are recolored and which result headline appears. onCreate
 * reads the line id, line bean and type from the launching Intent, then looks up views, styles
 * them and attaches listeners, in that order: styling writes to resultTitle, and the listeners
 * attach to topBar and shareText, so all three must already be found. The back key and a tap on
 * the left fifth of the top bar both go through navigateBackToInitiate. The share link opens a
 * bottom share board whose Wx and WxCircle targets get the same title, text and link.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.LibApplication;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.EnrollLineInfoBean;
import syvevo.zxbs.beans.SharesContentModel;
import syvevo.zxbs.utils.ConfigSharesPlatforms;
import syvevo.zxbs.view.CustomShareBoard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 众筹结果页面，按类型显示不同的进度状态
 */
public class CrowdFundingResultActivity extends BaseActivity {
    private TextView shareText;
    private RelativeLayout topBar;
    /**
     * Headline of the result; only applyProcedureColors sets it, so it keeps its layout text when
     * type is outside 1..4.
     */
    private TextView resultTitle;
    /**
     * Line bean from the "EnrollLineInfoBean" extra; when the extra is absent it is null and the
     * share text carries an empty route instead of "A4 - A5".
     */
    private EnrollLineInfoBean enrollLineInfo;
    private int type; // 类型 1~4，决定高亮的进度步骤
    /**
     * Line id from the "lineId" extra; in this class it is used only as the suffix of the share
     * URL.
     */
    String lineId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crowd_funding_result);
        // Back must go through navigateBackToInitiate, so swipe-back is off here.
        setSwipeBackEnable(false);
        lineId = getIntent().getStringExtra("lineId");
        enrollLineInfo = (EnrollLineInfoBean) getIntent().getSerializableExtra("EnrollLineInfoBean");
        // A missing extra yields 1, so at least the first step is highlighted by default.
        type = getIntent().getIntExtra("type", 1);
        initViews();// 实例化各种view
        applyResultStyle(); // 填充,设置后页面数据
        setListeners();
    }

    private void initViews() {
        initTopBar();
        shareText = (TextView) findViewById(R.id.tv_share);
    }

    private void initTopBar() {
        topBar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        TextView middleTitle = (TextView) findViewById(R.id.tv_middle_title);
        middleTitle.setText(getResources().getString(R.string.left_nav_crowdfunding));
        resultTitle = (TextView) findViewById(R.id.tv_result_title);
    }

    /**
     * The single entry point for result styling; it only delegates to applyProcedureColors.
     */
    private void applyResultStyle() {
        applyProcedureColors();
    }

    private void setListeners() {
        // A touch listener rather than a click listener, so the handler can read the tap's x
        // position and act only on the left part of the bar.
        topBar.setOnTouchListener(new TopBarTouchListener(this));
        shareText.setOnClickListener(new ShareClickListener(this));
    }

    /**
     * 对于不同的类型，做不同的字体颜色渲染
     */
    private void applyProcedureColors() {
        TextView procedureTitle1;
        TextView procedureText1_1;
        TextView procedureText1_2;
        TextView procedureTitle2;
        TextView procedureText2_1;
        TextView procedureText2_2;
        TextView procedureTitle3;
        TextView procedureText3_1;
        TextView procedureText3_2;
        TextView procedureTitle4;
        TextView procedureText4_1;
        TextView procedureText4_2;
        // Case N recolors the title and both content lines of steps 1 through N to
        // route_detail_station_color, and sets the headline to crowd_funding_result_N. Steps above
        // N keep their layout colors. For example, type 3 recolors nine views (steps 1 to 3) and
        // leaves step 4 as laid out. Any other value matches no case, so nothing is recolored and
        // the headline is untouched. Each case looks up only the views it recolors.
        switch (type) {
            case 1:
                procedureTitle1 = (TextView) findViewById(R.id.tv_procedure_title_1);
                procedureText1_1 = (TextView) findViewById(R.id.tv_procedure_content_1_1);
                procedureText1_2 = (TextView) findViewById(R.id.tv_procedure_content_1_2);
                // context is the field inherited from BaseActivity; ContextCompat.getColor
                // resolves the color resource for the running API level.
                procedureTitle1.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color));
                procedureText1_1.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color));
                procedureText1_2.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color));
                resultTitle.setText(context.getResources().getString(R.string.crowd_funding_result_1));
                break;
            case 2:
                procedureTitle1 = (TextView) findViewById(R.id.tv_procedure_title_1);
                procedureText1_1 = (TextView) findViewById(R.id.tv_procedure_content_1_1);
                procedureText1_2 = (TextView) findViewById(R.id.tv_procedure_content_1_2);
                procedureTitle2 = (TextView) findViewById(R.id.tv_procedure_title_2);
                procedureText2_1 = (TextView) findViewById(R.id.tv_procedure_content_2_1);
                procedureText2_2 = (TextView) findViewById(R.id.tv_procedure_content_2_2);
                procedureTitle1.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureText1_1.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureText1_2.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureTitle2.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureText2_1.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureText2_2.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                resultTitle.setText(context.getResources().getString(R.string.crowd_funding_result_2));
                break;
            case 3:
                procedureTitle1 = (TextView) findViewById(R.id.tv_procedure_title_1);
                procedureText1_1 = (TextView) findViewById(R.id.tv_procedure_content_1_1);
                procedureText1_2 = (TextView) findViewById(R.id.tv_procedure_content_1_2);
                procedureTitle2 = (TextView) findViewById(R.id.tv_procedure_title_2);
                procedureText2_1 = (TextView) findViewById(R.id.tv_procedure_content_2_1);
                procedureText2_2 = (TextView) findViewById(R.id.tv_procedure_content_2_2);
                procedureTitle3= (TextView) findViewById(R.id.tv_procedure_title_3);
                procedureText3_1 = (TextView) findViewById(R.id.tv_procedure_content_3_1);
                procedureText3_2 = (TextView) findViewById(R.id.tv_procedure_content_3_2);
                procedureTitle1.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureText1_1.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureText1_2.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureTitle2.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureText2_1.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureText2_2.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureTitle3.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureText3_1.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureText3_2.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                resultTitle.setText(context.getResources().getString(R.string.crowd_funding_result_3));
                break;
            case 4:
                procedureTitle1 = (TextView) findViewById(R.id.tv_procedure_title_1);
                procedureText1_1 = (TextView) findViewById(R.id.tv_procedure_content_1_1);
                procedureText1_2 = (TextView) findViewById(R.id.tv_procedure_content_1_2);
                procedureTitle2 = (TextView) findViewById(R.id.tv_procedure_title_2);
                procedureText2_1 = (TextView) findViewById(R.id.tv_procedure_content_2_1);
                procedureText2_2 = (TextView) findViewById(R.id.tv_procedure_content_2_2);
                procedureTitle3= (TextView) findViewById(R.id.tv_procedure_title_3);
                procedureText3_1 = (TextView) findViewById(R.id.tv_procedure_content_3_1);
                procedureText3_2 = (TextView) findViewById(R.id.tv_procedure_content_3_2);
                procedureTitle4= (TextView) findViewById(R.id.tv_procedure_title_4);
                procedureText4_1 = (TextView) findViewById(R.id.tv_procedure_content_4_1);
                procedureText4_2 = (TextView) findViewById(R.id.tv_procedure_content_4_2);
                procedureTitle1.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureText1_1.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureText1_2.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureTitle2.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureText2_1.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureText2_2.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureTitle3.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureText3_1.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureText3_2.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureTitle4.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureText4_1.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                procedureText4_2.setTextColor(ContextCompat.getColor(context,
                        R.color.route_detail_station_color
                ));
                resultTitle.setText(context.getResources().getString(R.string.crowd_funding_result_4));
                break;
        }
    }

    // 跳到我发起的线路列表页面
    final void navigateBackToInitiate() {
        // Called by the back key and by TopBarTouchListener; the list screen is started with the
        // extra refresh_list set to true.
        Intent myInitiateIntent = new Intent(
                context, MyInitiateRouteActivity.class);
        myInitiateIntent.putExtra("refresh_list", true);
        startActivity(myInitiateIntent);
        // RESULT_OK is set before finish, so an activity that started this one for a result
        // receives it when this screen closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted here. By the time super.onKeyDown runs,
        // navigateBackToInitiate has already finished the activity, and super is still called for
        // every key code, back included.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                navigateBackToInitiate(); // 跳返回我发起的线路页面
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 点顶部栏左侧五分之一：回到我发起的线路
    static class TopBarTouchListener implements View.OnTouchListener {
        private final CrowdFundingResultActivity host;

        TopBarTouchListener(CrowdFundingResultActivity host) {
            this.host = host;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            // Fires only on ACTION_UP, so a tap acts once on release, not on press or move. The
            // bound uses integer division of the screen width: on a 1080-pixel-wide display 1080 /
            // 5 = 216, so a release at x = 200 navigates and one at x = 300 does not. x = 0 itself
            // is excluded, and x is measured within the bar view.
            if (event.getAction() == MotionEvent.ACTION_UP && x > 0
                    && x <= host.getResources().getDisplayMetrics().widthPixels / 5) {
                host.navigateBackToInitiate();
            }
            // Returning false leaves the event unconsumed, so the bar's own touch handling still
            // runs after this listener.
            return false;
        }
    }

    // 分享这条线路（微信、朋友圈）
    static class ShareClickListener implements View.OnClickListener {
        private final CrowdFundingResultActivity host;

        ShareClickListener(CrowdFundingResultActivity host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // The service is fetched under the "com.umeng.share" descriptor of the Umeng social
            // library.
            UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
            // The route is "A4 - A5" from the line bean, or empty when no bean was passed; it is
            // placed between fixed string resources in both the title and the content.
            String route = host.enrollLineInfo == null ? ""
                    : host.enrollLineInfo.getA4() + " - " + host.enrollLineInfo.getA5();
            String title = host.getString(R.string.enroll_detail_share_title1) + route
                    + host.getString(R.string.enroll_detail_share_title2);
            // The link is the fixed share base URL with lineId appended, and the same link also
            // ends the content text.
            String url = LibApplication.ENROLL_ROUTE_WEIXIN_SHARE_URL + host.lineId;
            String content = host.getString(R.string.enroll_detail_share_content1) + route
                    + host.getString(R.string.enroll_detail_share_content2) + url;
            SharesContentModel wx = new SharesContentModel();
            wx.setTitle(title);
            wx.setContent(content);
            wx.setTargetUrl(url);
            ConfigSharesPlatforms platforms = new ConfigSharesPlatforms(host);
            // One model object is set for both targets, so they share the same title, text and
            // link.
            platforms.setWx_model(wx);
            platforms.setWxCircle_model(wx);
            platforms.initPlatForms(controller);
            // The board is anchored to the bottom of the window's decor view with zero offsets and
            // uses the AnimBottom animation style.
            CustomShareBoard board = new CustomShareBoard(controller, host, null);
            board.setAnimationStyle(R.style.AnimBottom);
            board.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }
}
