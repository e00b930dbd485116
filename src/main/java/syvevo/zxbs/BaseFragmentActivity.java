/*
 * Base activity that, when created, registers itself with LibApplication, checks connectivity,
 * listens for "IM_SERVICE_ACK_BUS" broadcasts and builds a call-stop dialog. When there is no
 * active network, it shows a dialog that can open Wi-Fi settings. A received PtgMessageBean opens
 * the dialog, but only while the activity is between onResume and onPause, as tracked by isShow.
 * onDestroy unregisters the receiver and sets isFinish. Touch dispatch hides the soft keyboard
 * when a tap lands outside the focused EditText, and ComeBackListener finishes the activity when a
 * touch is released near the left edge.
 */
package syvevo.zxbs;

import syvevo.lib.LibApplication;
import syvevo.zxbs.beans.BaseBean;
import syvevo.zxbs.beans.PtgMessageBean;
import syvevo.zxbs.utils.DialogUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseFragmentActivity extends SwipeBackActivity {

    private Activity act;
    private static final int NET_REQUEST_CODE = 11;
    public boolean isFinish;
    private BaseBroadCast mBroadcastReceiver;
    private LibApplication application;
    private TextView tv_station_1, tv_car_number, tv_station_2, tv_station_3;
    private ImageView iv_cancel;
    private TextView tv_get_location;
    private Dialog dialog;
    /**
     * True only between onResume and onPause; it gates showCallStopDialog so the dialog never
     * opens over a screen the user cannot see.
     */
    private boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (LibApplication) getApplication();
        act = this;
        isFinish = false;
        application.addAct(act);
        // The boolean result is not used here; the call matters only because it shows the
        // open-settings dialog when offline.
        isNetWorkConnected();
        registerBroacast();
        // initCallStopDialog must run before initEvent, because initEvent attaches listeners to
        // iv_cancel and tv_get_location, which are looked up here.
        initCallStopDialog();
        initEvent();

    }

    @Override
    protected void onResume() {
        super.onResume();
        isShow = true;
        if (!IApplication.isDbug) {
            // Unless IApplication.isDbug is set, MobclickAgent gets a resume/pause pair that
            // matches the one in onPause.
            MobclickAgent.onResume(this);
        }
    }

    private void initCallStopDialog() {
        dialog = new Dialog(this, R.style.SyvevoDialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.call_stop_dialog_view);
        Window dialogWindow = dialog.getWindow();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Fills dm with the default display's metrics, so widthPixels below is the real screen
        // width.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // The dialog takes 85% of the screen width; for example, a 1080 px wide screen gives
        // (int)(918.0) = 918 px.
        params.width = (int) (dm.widthPixels * 0.85);
        dialogWindow.setAttributes(params);
        tv_car_number = (TextView) dialog.findViewById(R.id.tv_car_number);
        tv_station_1 = (TextView) dialog.findViewById(R.id.tv_station_1);
        tv_station_2 = (TextView) dialog.findViewById(R.id.tv_station_2);
        tv_station_3 = (TextView) dialog.findViewById(R.id.tv_station_3);
        iv_cancel = (ImageView) dialog.findViewById(R.id.iv_cancel);
        tv_get_location = (TextView) dialog.findViewById(R.id.tv_get_location);
    }

    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        tv_get_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Returns true only when ConnectivityManager reports an active network. Otherwise it shows the
     * dialog and returns false right away, without waiting for the user.
     */
    public boolean isNetWorkConnected() {
        boolean netSataus = false;
        ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        if (info == null) {
            try {
                // Any exception thrown while building or showing the dialog is caught below, and
                // the method still returns false.
                final DialogUtil dialogUtil = new DialogUtil(BaseFragmentActivity.this,
                        getResources().getString(R.string.net_connect_error),
                        getResources().getString(R.string.open_net_setting),
                        getResources().getString(R.string.cancel),
                        getResources().getString(R.string.bus_confirm));
                dialogUtil.show();
                dialogUtil.setSubmitListener(new DialogUtil.DialogSubmitInterface() {
                    @Override
                    public void dialogSubmitCallback() {
                        Intent intent = new Intent(
                                Settings.ACTION_WIFI_SETTINGS);
                        // Opens the system Wi-Fi settings, tagged with request code
                        // NET_REQUEST_CODE (11).
                        startActivityForResult(intent, NET_REQUEST_CODE);
                    }
                });
                dialogUtil.setCancelListener(new DialogUtil.DialogCancelInterface() {
                    @Override
                    public void dialogCancelCallback() {
                        dialogUtil.dismiss();
                    }
                });
            } catch (Exception e) {

            }
        } else {
            netSataus = true;
        }
        return netSataus;
    }

    private void registerBroacast() {
        IntentFilter myIntentFilter = new IntentFilter(
                "IM_SERVICE_ACK_BUS");
        mBroadcastReceiver = new BaseBroadCast();
        // Priority 1000 puts this receiver early in the delivery order for ordered broadcasts of
        // this action.
        myIntentFilter.setPriority(1000);
        // Only senders that hold the JPUSH_MESSAGE permission can deliver to this receiver.
        registerReceiver(mBroadcastReceiver, myIntentFilter,
                Manifest.permission.JPUSH_MESSAGE, null);
    }

    /**
     * This is an inner class, not a static one, so it can call the enclosing activity's
     * showCallStopDialog.
     */
    public class BaseBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("IM_SERVICE_ACK_BUS")){
                BaseBean baseBean;
                // The payload is read from the "data" extra as a Serializable. Only the
                // PtgMessageBean subtype leads to the dialog.
                baseBean = (BaseBean) intent.getSerializableExtra("data");
                if (baseBean instanceof PtgMessageBean) {
                    PtgMessageBean ptgMessageBean = (PtgMessageBean) baseBean;
                    showCallStopDialog(ptgMessageBean);
                }
                baseBean.getCmd();
            }
        }
    }

    /**
     * Builds a JPush local notification with empty content, a fixed title, and extras taken from
     * infor.getContent(). The id comes from uptime milliseconds, so calls made at different
     * moments get different ids.
     */
    private void makeJpushNotice(BaseBean infor) {
        JPushLocalNotification n = new JPushLocalNotification();
        String msg = "";
        String title = "通勤快车";
        n.setContent(msg);
        n.setTitle(title);
        n.setExtras(infor.getContent());
        int id = (int) SystemClock.uptimeMillis();
        n.setNotificationId(id);
        JPushInterface.addLocalNotification(this, n);
    }

    private void receiveData(Object obj) {

    }


    @Override
    protected void onPause() {
        super.onPause();
        isShow = false;
        if (!IApplication.isDbug) {
            MobclickAgent.onPause(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFinish = true;
        // Balances the single registerReceiver call made in onCreate.
        unregisterReceiver(mBroadcastReceiver);

    }

    private void showCallStopDialog(PtgMessageBean ptgMessageBean) {
        // All three conditions must hold, so a second message that arrives while the dialog is
        // open, or while the activity is paused, is dropped.
        if (dialog != null && !dialog.isShowing() && isShow) {
            dialog.show();
        }
    }

    public class ComeBackListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The "back" zone is the left fifth of the screen; on a 1080 px screen that is 216 px,
            // so a release at x in (0, 216] finishes the activity.
            int width = getResources().getDisplayMetrics().widthPixels / 5;
            float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (x <= width && x > 0) {
                        application.removeAct(act);
                        finish();
                    }
                    break;
            }
            // Returning false leaves the touch unconsumed, so the view still handles it normally.
            return false;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The check runs only on ACTION_DOWN. The event is always passed to super afterwards, so
        // the tap still reaches its target view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                hideSoftInput(v.getWindowToken(), im);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window rectangle. The comparisons are strict, so a touch exactly on an edge counts as
     * outside.
     */
    private static boolean isShouldHideInput(View v, MotionEvent event) {

        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideSoftInput(IBinder token, InputMethodManager im) {
        // A view detached from its window has a null token; in that case nothing is hidden.
        if (token != null) {
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
