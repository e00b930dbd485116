/*
 * Hosts a three-tab bottom-bar screen and checks the server for a newer app version. initView,
 * initDatas, initEvent, initFragment and initUpdate run in that order in onCreate. Each tab click
 * recolours the indicators with showMenu, swaps the visible fragment with switchContent, records
 * defaultPosition and refreshes that tab. The update check runs at most once every eight hours, as
 * gated by the "latest_time" preference. Its result either stamps that preference or shows the
 * update dialog, whose buttons start UpdateService, clear or stamp the preference, or close the
 * app.
 */
package syvevo.zxbs.fragment;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.IndexActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.UpdateInfoAdapter;
import syvevo.zxbs.beans.VersionModel;
import syvevo.zxbs.service.UpdateService;
import syvevo.zxbs.utils.PackageUtil;
import syvevo.zxbs.utils.ScreenUtil;
import syvevo.zxbs.view.ChangeColorIconWithTextView;
import syvevo.zxbs.view.MyListView;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragmentActivity extends BaseActivity{

    /**
     * Holds the indicators one, three and four in that order, so index 0, 1 and 2 lines up with
     * the same index in mTabs and with the showMenu keys.
     */
    private List<ChangeColorIconWithTextView> mTabIndicator;
    /**
     * Route, e-ticket and menu fragments at indexes 0, 1 and 2; the click handlers cast by index,
     * so the order must not change.
     */
    private List<Fragment> mTabs;
    private ChangeColorIconWithTextView one,three,four;
    private FragmentManager fragmentManager;
    /**
     * 当前Fragment
     */
    private Fragment mContent;
    /**
     * Back-key state in milliseconds; touchTime starts at 0, so the first press always shows the
     * exit toast.
     */
    private long touchTime = 0, waitTime = 2000;


    /**
     * Update dialog built once in initUpdteDialogView and reused for every check.
     */
    private Dialog dialog;
    //控制列表的显示高度
    private MyListView lv_content;
    /**
     * Kept so a later onStart can unregister it before adding a new one.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * Filled only when the version request succeeds; the dialog buttons read it, so they are only
     * usable after a response.
     */
    private VersionModel versionModel;
    private View view;
    private WindowManager.LayoutParams params;
    private Window dialogWindow;

    /**
     * Check time in seconds since the epoch, written to "latest_time" when the check is settled.
     */
    private long current_time;
    private SharedPreferences preferences;
    /**
     * Installed version code from PackageUtil, set only when the eight-hour gate passes.
     */
    private int currentVersion;

    private TextView tv_cancel,tv_ok;
    /**
     * Cleared after the first logged-in click on the ticket tab, so later logged-in clicks skip
     * the reload.
     */
    private boolean doFirstClick = true;
    /**
     * 默认的FragmentIndex
     */
    private int defaultPosition = 0;
    /**
     * initView must run before initDatas, which adds the indicator views to mTabIndicator.
     * initDatas must run before initFragment, which reads mTabs, and before initUpdate, which
     * reads preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragment);
        defaultPosition = getIntent().getIntExtra("setDefaultFragment", 0);
        fragmentManager = getFragmentManager();
        initView();
        initDatas();
        initEvent();
        initFragment();
        initUpdate();
        setSwipeBackEnable(false);

        // When started with setDefaultFragment = 1, the ticket tab is shown at once and its list
        // is requested, as a click on that tab would do.
        if(defaultPosition == 1){
            showMenu(1);
            setDefault(1);
            EticketTabulationFragment ticketFragment = (EticketTabulationFragment) mTabs.get(1);
            ticketFragment.doGetEticketTabulation(0, 1, true);
        }

        // API 19 and above get a translucent status bar.
        if (Build.VERSION.SDK_INT >= 19) { //至少4.4
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    private void initFragment(){
        mContent = mTabs.get(0);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Restored tabs are hidden and the first one shown again, instead of a second copy added.
        for (Fragment tab : mTabs) {
            if (tab.isAdded()) transaction.hide(tab);
        }
        // On a fresh start tab 0 is added under tag "tab0", the same tag initDatas looks up after
        // a recreate.
        if (mContent.isAdded()) {
            transaction.show(mContent).commit();
        } else {
            transaction.add(R.id.fl_content, mContent, "tab0").commit();
        }
    }

    /**
     * Caps the update list's height at 35% of the screen before each draw.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ViewTreeObserver vto = lv_content.getViewTreeObserver();
        // onStart can run many times, and removing the old listener stops the listeners from
        // piling up on the observer.
        if (preDrawListener != null) {
            vto.removeOnPreDrawListener(preDrawListener);
        }
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int more_content_height = lv_content.getMeasuredHeight();
                // For example, a screen height of 2000 gives maxH = 700; a list measured at 900 is
                // cut to 700, and one at 500 keeps 500.
                int maxH = (int) (ScreenUtil.getHight(MainFragmentActivity.this) * 0.35);
                if (more_content_height > maxH) {
                    more_content_height = maxH;
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_content.getLayoutParams();
                layoutParams.height = more_content_height;
                // Returning true lets the pending draw go ahead.
                return true;
            }
        };
        vto.addOnPreDrawListener(preDrawListener);
    }

    /**
     * If the ticket tab was left selected and no user is logged in on return, the route tab is
     * shown again and the default reset to 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(defaultPosition == 1 && IApplication.userInfor == null){
            showMenu(0);
            setDefault(0);
            defaultPosition = 0;
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        one = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_one);
        three = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_three);
        four = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_four);

        initUpdteDialogView();
    }

    /**
     * Builds the non-cancelable update dialog and looks up its list and its two buttons.
     */
    private void initUpdteDialogView(){
        dialog = new Dialog(this, R.style.SyvevoDialog);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        view = getLayoutInflater().inflate(
                R.layout.update_dialog_view, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        dialogWindow = dialog.getWindow();
        Resources resources = this.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        params = dialogWindow.getAttributes();
        // Dialog is 85% of the screen width, for example 918 px on a 1080 px wide display.
        params.width = (int) (dm.widthPixels * 0.85);
        dialogWindow.setAttributes(params);
        lv_content = (MyListView)dialog.findViewById(R.id.lv_content);
        lv_content.setHaveScrollbar(true);

        tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
    }

    /**
     * 设置FargmentIndex
     * @param i
     */
    private void setDefault(int i){
        switchContent(mTabs.get(i));
    }

    /**
     * Hides the current fragment and shows the target, adding it the first time; choosing the
     * current tab again does nothing.
     */
    private void switchContent (Fragment to) {
        if (mContent != to) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!to.isAdded()) {    // 先判断是否被add过
                // The tag "tab" plus its index in mTabs lets initDatas find the fragment again
                // after a recreate.
                transaction.hide(mContent).add(R.id.fl_content, to, "tab" + mTabs.indexOf(to)).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(mContent).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
            // Must be updated after the commit so the next switch hides the right fragment.
            mContent = to;
        }
    }


    /**
     * 注册事件
     */
    private void initEvent() {
        one.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenu(0);
                setDefault(0);
                reFreshRouteFragment();
                defaultPosition = 0;

            }

            // Refreshes the route tab's view, its history lines from the server and its stations
            // on every click.
            private void reFreshRouteFragment() {
                RouteFragment fragment = (RouteFragment) mTabs.get(0);
                //刷新路径查询界面
                fragment.reFreshView();
                //获取服务器最新的历史路径
                fragment.doGetHistoryLine(false);
                fragment.initStations();
            }

        });
        three.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenu(1);
                setDefault(1);
                defaultPosition = 1;

                EticketTabulationFragment ticketFragment = (EticketTabulationFragment) mTabs.get(1);
                // While logged in the list is requested only on the first click. While logged out
                // it is requested on every click, and doFirstClick stays true.
                if (IApplication.userInfor != null && doFirstClick) {
                    ticketFragment.doGetEticketTabulation(0, 1, true);
                    doFirstClick = false;
                } else if (IApplication.userInfor == null) {
                    ticketFragment.doGetEticketTabulation(0, 1, true);
                }

            }

        });
        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(2);
                setDefault(2);
                defaultPosition = 2;
                MenuLeftFragment fragment = (MenuLeftFragment) mTabs.get(2);
                fragment.refreshUserInfo();
                // The menu tab always refreshes its user info view, and only asks the server for
                // user details when someone is logged in.
                if(IApplication.userInfor != null){
                    fragment.doGetUserInfo();
                }
            }
        });
        //不更新了！！
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null){
                    dialog.dismiss();

                    // A force-update value of "1" stops the net service, broadcasts the close
                    // request and clears "latest_time", so the next start checks again. Otherwise
                    // the current time is stored, so the next check waits eight hours.
                    if("1".equals(versionModel.getForceUpDate())){
                        Intent netService = new Intent("syvevo.bus.net.netService").setPackage("syvevo.zxbs");
                        SharPreferenceTool.putValue(preferences, "latest_time", "");
                        stopService(netService);
                        send();
                    }else{
                        SharPreferenceTool.putValue(preferences, "latest_time", String.valueOf(current_time));
                    }
                }
            }
        });
        //分别更新强制更新和非强制更新
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String apkUrl = versionModel.getApkUrl();
                if("1".equals(versionModel.getForceUpDate())){
                    SharPreferenceTool.putValue(preferences, "latest_time", "");

                    // On a forced update the dialog stays open, and removing the listener keeps a
                    // second tap from starting another download.
                    tv_ok.setOnClickListener(null);
                    tv_ok.setText(getResources().getString(R.string.download));
                }else{
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    SharPreferenceTool.putValue(preferences, "latest_time", String.valueOf(current_time));
                }
                // An empty URL closes or relabels the dialog without starting UpdateService.
                if(apkUrl.length() != 0){
                    Intent updateIntent = new Intent(MainFragmentActivity.this, UpdateService.class);
                    updateIntent.putExtra("apkUrl",apkUrl);
                    startService(updateIntent);
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // Each tab is taken from the fragment manager by its tag when present, otherwise created
        // new; indexes 0, 1 and 2 always get a fragment.
        mTabIndicator = new ArrayList<>();
        mTabs = new ArrayList<Fragment>();
        // 遍历三个Fragment到mTabs
        Fragment tabFragment;
        for (int i = 0; i < 3; i++) {
            // After a recreate the manager has put the tabs back under their tags; those are used.
            tabFragment = fragmentManager.findFragmentByTag("tab" + i);
            if (tabFragment == null) switch (i) {
                case 0:
                    tabFragment = new RouteFragment();
                    break;
                case 1:
                    tabFragment = new EticketTabulationFragment();
                    break;
                case 2:
                    tabFragment = new MenuLeftFragment();
                    break;
                default:
                    break ;
            }
            mTabs.add(tabFragment);
        }
        // 将三个ChangeColorIconWithTextView添加到集合
        mTabIndicator.add(one);
        mTabIndicator.add(three);
        mTabIndicator.add(four);

        // 初始化第一个Tab的图标为亮色
        one.setIcon(R.drawable.ic_menu_route_select, 1.0f);

        // Private "check" preferences hold "latest_time" for the update throttle.
        preferences = getSharedPreferences("check", MODE_PRIVATE);

    }



    /**
     * 初始化更新
     */
    private void initUpdate(){

        // Seconds, so it can be compared with the stored "latest_time".
        current_time = System.currentTimeMillis() / 1000;

        String time = SharPreferenceTool.getValue(preferences, "latest_time");
        // A missing or empty value counts as 0, which always passes the eight-hour gate.
        if(time == null || "".equals(time)){
            time = "0";
        }

        // For example, a stored 1000 and a current 30000 give 29000, which is at least 28800
        // seconds, so the server is asked.
        long latest_time = Long.parseLong(time);

        if((current_time - latest_time) >= 8 * 60 * 60){ //8小时判断一次是否要更新
            currentVersion = PackageUtil.getLocalVersion(this);

            // No request is made while UpdateService is already running.
            if(!isUpdateServiceRunning()){
                getVersionFromSeverl();
            }
        }
    }

    /**
     * 从服务器获取最新的版本
     */
    private void getVersionFromSeverl() {
        // Posts with no parameters; the response body is read from pCallbackValue after
        // super.onSuccess has run.
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        client.post(LibApplication.SERVER_URL + "/app_loginAndRegister/getVersion.action",
                null, new MyAsyncHttpResponseHandler(MainFragmentActivity.this, false) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (!StringUtils.isEmpty(pCallbackValue)) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(pCallbackValue);
                        // Response fields a1 to a5 are mapped to the version name, APK URL,
                        // version code, force flag and update text.
                        versionModel = new VersionModel();

                        versionModel.setVersionName(obj.optString("a1"));
                        versionModel.setApkUrl(obj.optString("a2"));
                        versionModel.setVersion(obj.optString("a3"));
                        versionModel.setForceUpDate(obj.optString("a4"));
                        versionModel.setUpDateContent(obj.optString("a5"));//更新信息

                        versionUpgrade();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }


    /**
     * 更新版本
     */
    private void versionUpgrade(){
        // An empty version counts as 0, so any installed version is treated as current.
        String version = versionModel.getVersion();
        if(version.length() == 0){
            version = "0";
        }
        // For example, installed 12 against server "13" shows the dialog, while installed 13
        // against "13" stores the check time.
        if(currentVersion >= Integer.parseInt(version)){//如果是最新版本的
            SharPreferenceTool.putValue(preferences, "latest_time", String.valueOf(current_time));
        }else{


            initUpDateDialog();
        }
    }

    /**
     * 更新dialog
     */
    private void initUpDateDialog(){
        // The update text is split on "#" into list rows, so "a#b" gives two rows; an empty text
        // leaves the list adapter unchanged.
        String upDateContent = versionModel.getUpDateContent();
        if(!"".equals(upDateContent) && upDateContent != null && upDateContent.length() > 0) {
            lv_content.setAdapter(new UpdateInfoAdapter(upDateContent.split("#"), this));
        }
        dialog.show();

    }

    /**
     * Back must be pressed twice within waitTime to close the app. For example, presses at 10000
     * and 11500 ms are 1500 apart and close it, while a second press at 12500 is 2500 apart and
     * only shows the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - touchTime) >= waitTime) {
                ToastUtil.doToast(MainFragmentActivity.this, getResources().getString(R.string.exit_app));
                touchTime = currentTime;
            } else {
                // Closing stops the net service and sends the close broadcast before finishing,
                // the same steps as cancelling a forced update.
                Intent netService = new Intent("syvevo.bus.net.netService").setPackage("syvevo.zxbs");
                stopService(netService);
                send();
                MainFragmentActivity.this.finish();
            }
            // Back is consumed either way, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断更新更新服务是否正在运行
     */
    public boolean isUpdateServiceRunning() {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : runningServices) {
            if ("syvevo.zxbs.service.UpdateService".equals(info.service.getClassName())) {
                isRunning = true;
                return isRunning;
            }
        }
        return isRunning;
    }

    //发送广播
    private void send() {
        // Limited to this app's package, so only its own receivers get the close broadcast.
        Intent intent = new Intent("android.intent.action.CloseDeskTopBroadCast");
        intent.putExtra("msg", "hello receiver.");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request code 11 (BaseActivity.NET_REQUEST_CODE, back from the Wi-Fi settings)
            // replaces this screen with IndexActivity.
            case 11:

                Intent intent = new Intent(MainFragmentActivity.this, IndexActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 用于设置回复成默认的显示颜色
     * @param key
     */
    private void showMenu(int key){

        // Lights the chosen tab's selected icon at full colour and sets the others to their plain
        // icons at 0; a key outside 0 to 2 changes nothing.
        switch (key) {
            case 0:
                mTabIndicator.get(0).setIcon(R.drawable.ic_menu_route_select, 1.0f);
                mTabIndicator.get(1).setIcon(R.drawable.ic_menu_ticket, 0.0f);
                mTabIndicator.get(2).setIcon(R.drawable.ic_menu_mine, 0.0f);
                break;
            case 1:
                mTabIndicator.get(0).setIcon(R.drawable.ic_menu_route, 0.0f);
                mTabIndicator.get(1).setIcon(R.drawable.ic_menu_ticket_select, 1.0f);
                mTabIndicator.get(2).setIcon(R.drawable.ic_menu_mine, 0.0f);
                break;
            case 2:
                mTabIndicator.get(0).setIcon(R.drawable.ic_menu_route, 0.0f);
                mTabIndicator.get(1).setIcon(R.drawable.ic_menu_ticket, 0.0f);
                mTabIndicator.get(2).setIcon(R.drawable.ic_menu_mine_select, 1.0f);
                break;
        }
    }



}
