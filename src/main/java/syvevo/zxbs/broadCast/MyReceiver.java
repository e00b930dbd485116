/*
 * Handles broadcasts from the JPush SDK and branches on the intent action. Custom messages are
 * re-broadcast inside the app, but only while an activity is in the foreground. For each received
 * notification, its "a4" extra and notification id are appended to a static list that other code
 * reads or replaces through the getter and setter. When a notification is opened, the notification
 * is cleared and its "a6" extra picks what happens next. For the default case, the detail screen
 * opens only if the notification id is listed in the "msg_ids" preference, which is then rewritten
 * without that id.
 */
package syvevo.zxbs.broadCast;

import syvevo.lib.util.SharPreferenceTool;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.controller.common.MessageDetailActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    /**
     * Static, so it is shared by every receiver instance and survives between broadcasts. Each
     * entry maps "msg_id" (from "a4") and "notifi_id".
     */
    private static List<HashMap<String,Object>> msgId_list = new ArrayList<HashMap<String, Object>>();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Intents without extras are skipped entirely, whatever their action.
        if(bundle != null) {

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

                processCustomMessage(context, bundle);

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                // The setter can replace the list with null, so it is recreated here before the
                // add.
                if(msgId_list == null){
                    msgId_list = new ArrayList<HashMap<String,Object>>();
                }

                String extrasStr = bundle.getString(JPushInterface.EXTRA_EXTRA);

                // Only non-empty extras are parsed. A payload without "a4" throws JSONException,
                // which is logged, and nothing is added.
                if(extrasStr != null && !"".equals(extrasStr) && extrasStr.length()>0){

                    try {
                        JSONObject jsonMsg = new JSONObject(extrasStr);
                        String msg_id = jsonMsg.getString("a4");
                        HashMap<String,Object> id_map = new HashMap<String, Object>();
                        id_map.put("msg_id",msg_id);
                        id_map.put("notifi_id",notifactionId);
                        msgId_list.add(id_map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                // 清除该通知
                JPushInterface.clearNotificationById(context,bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                String a = "";
                try {
                    // If parsing fails or "a6" is missing, a stays empty and handling falls
                    // through to the default detail-screen path.
                    JSONObject jsonObect = new JSONObject(extras);
                    a = jsonObect.getString("a6");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The value "4" ends handling right after the clear. The value "3" leaves i null,
                // so no screen is started and "msg_ids" is left untouched.
                if("4".equals(a)){
                    return;
                }

                Intent i = null;
                if(!"3".equals(a)){
                    i = new Intent(context, MessageDetailActivity.class);	//打开自定义的Activity
                }

                SharedPreferences sp =  context.getSharedPreferences("check", Context.MODE_APPEND);
                // "msg_ids" holds notification ids joined by commas, for example "12,15,".
                // Trailing empty pieces are dropped by split, so this gives ["12","15"].
                String ids = SharPreferenceTool.getValue(sp, "msg_ids");
                if(i != null && ids != null && ids.length()>0 ){

                    List<String> list = new ArrayList<String>();
                    for (int f = 0; f < ids.split(",").length; f++) {
                        list.add(ids.split(",")[f]);
                    }
                    for (int j = 0; j < list.size(); j++) {
                        try{
                            // An entry that is not a number throws NumberFormatException. The
                            // empty catch swallows it and the loop moves on to the next entry.
                            if(Integer.parseInt(list.get(j)) == bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID)){
                                // Removes the first entry equal to the decimal form of the parsed
                                // id. With ["12","15"] and notification 15, "15" is removed and
                                // the rebuilt string is "12,". Both branches add a trailing comma,
                                // so the stored value ends in a comma, or is empty when no ids
                                // remain.
                                list.remove(Integer.parseInt(list.get(j))+"");
                                StringBuffer buff = new StringBuffer();
                                for(int m = 0;m<list.size();m++){
                                    if(buff.length() == 0){
                                        buff.append(list.get(m)+ ",");
                                    }else{
                                        buff.append(list.get(m)+",");
                                    }
                                }
                                SharPreferenceTool.putValue(sp, "msg_ids", buff.toString());
                                // The whole JPush bundle, extras included, goes to the detail
                                // screen. NEW_TASK is needed because a receiver's context is not
                                // an activity.
                                i.putExtras(bundle);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(i);
                                // Stopping at the first match means a duplicated id loses only one
                                // occurrence per open.
                                break;
                            }
                        }catch(Exception e){
                        }
                    }

                }

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

            } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);

            }
        }
    }

    /**
     * When no activity is in the foreground, the custom message is dropped, not queued.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        if(BaseActivity.isForeground){
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // Listeners must register for this exact action string, including its leading space.
            Intent msgIntent = new Intent(" syvevo.zxbs.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", message);
            // Extras are attached only if they parse as a non-empty JSON object. Invalid JSON is
            // ignored, and the message is still broadcast.
            if (!StringUtils.isEmpty(extras)) {
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    if (extraJson != null && extraJson.length() > 0) {
                        msgIntent.putExtra("extras", extras);
                    }
                } catch (JSONException e) {

                }

            }
            context.sendBroadcast(msgIntent);
        }
    }

    /**
     * Returns the live shared list, so callers' changes are seen by later notifications.
     */
    public static List<HashMap<String, Object>> getMsgId_list() {
        return msgId_list;
    }

    public static void setMsgId_list(List<HashMap<String, Object>> msgId_list) {
        MyReceiver.msgId_list = msgId_list;
    }
}
