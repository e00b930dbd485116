/*
 * Listens for a custom close action and, on a match, clears the static user info on the
 * application, asks the application to finish its activities and stops the GPS service.
 */
package syvevo.zxbs.broadCast;

import syvevo.zxbs.IApplication;
import syvevo.zxbs.service.GpsService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @Title: CloseDeskTopBroadCast
 * @Description: 主界面广播接收器(负责关闭主界面)
 */
public class CloseDeskTopBroadCast extends BroadcastReceiver {
    private final String CLOSE_ACTION = "android.intent.action.CloseDeskTopBroadCast";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The constant is on the left so an intent with no action just fails the check instead of
        // throwing.
        if (CLOSE_ACTION.equals(action)) {
            IApplication.userInfor = null;
            IApplication application = (IApplication) context.getApplicationContext();
            application.finishAct();
            Intent service = new Intent(context,GpsService.class);
            context.stopService(service);

        }
    }
}
