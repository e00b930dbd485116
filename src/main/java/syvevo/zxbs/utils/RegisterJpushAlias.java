/*
 * Sets a JPush alias from the main looper and retries after 60 seconds each time JPush reports
 * code 6002. Any other code, including success, ends the attempts. The handler and callback refer
 * to each other, so an alias that keeps timing out is retried every minute until a different code
 * arrives.
 */
package syvevo.zxbs.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 注册JPush别名(登录后用帐号作别名)，超时(6002)时60秒后重试
 */
public class RegisterJpushAlias {

	private static final int MSG_SET_ALIAS = 1001;
	private static final int TIMEOUT = 6002;

	private final Context context;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SET_ALIAS) {
				JPushInterface.setAliasAndTags(context, (String) msg.obj, null, callback);
			}
		}
	};

	private final TagAliasCallback callback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			if (code == TIMEOUT) {
				handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias), 60 * 1000);
			}
		}
	};

	public RegisterJpushAlias(Context context) {
		// The application context is stored so the delayed retries do not keep an Activity alive.
		this.context = context.getApplicationContext();
	}

	public void sendMessage(String alias) {
		handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, alias));
	}
}
