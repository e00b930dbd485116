/*
 * Application subclass that holds app-wide state in static fields: the logged-in user, home page
 * ads, charter order data, the long-connection endpoint, config and web page URLs. Those fields
 * are shared by every screen and last only as long as the process. The page URLs are built once,
 * when the class loads, from the base class's SERVER_URL. onCreate sets up the global ImageLoader.
 * LoggingAsyncHttpResponseHandler logs each HTTP result and passes it to two simpler hooks that
 * subclasses override.
 */
package syvevo.zxbs;

import java.util.List;

import org.apache.http.Header;

import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.zxbs.beans.AppConfigModel;
import syvevo.zxbs.beans.CharterBusInfoBean;
import syvevo.zxbs.beans.HomePageAdcolumnBean;
import syvevo.zxbs.beans.UserInfoModel;

/**
 * 应用程序类：登录用户、广告、包车信息和长连接地址
 */
public class IApplication extends LibApplication {
	/**
	 * 调试模式：为true时不做友盟统计
	 */
	public static boolean isDbug = false;
	/**
	 * 当前登录的用户，未登录时为null
	 */
	public static UserInfoModel userInfor;
	/**
	 * 首页广告
	 */
	public static List<HomePageAdcolumnBean> adcolumnBeans;
	/**
	 * 包车下单时各步骤共用的信息
	 */
	public static CharterBusInfoBean charterBusInfoBean;
	/**
	 * 长连接服务器地址和端口
	 */
	public static String ip = "192.168.9.248";
	public static int port = 60000;
	/**
	 * 广告图片的分辨率
	 */
	public static String imageResolution = "";
	/**
	 * 服务端下发的应用配置
	 */
	public static AppConfigModel appConfig;
	/**
	 * 司机、包车、车主的网页
	 */
	public static String driverUrl = SERVER_URL + "/driver/index.html";
	public static String charterBusUrl = SERVER_URL + "/charterBus/index.html";
	public static String busOwnerUrl = SERVER_URL + "/busOwner/index.html";

	@Override
	public void onCreate() {
		// ImageLoader must be initialised before its first display call, and Application.onCreate
		// runs before any activity.
		super.onCreate();
		// 首页广告、车票和站点图片都用ImageLoader显示
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 是否有登录用户
	 */
	public static boolean hasLoginUserData() {
		// Login state is only whether userInfor is set; setting it to null makes this check report
		// no user.
		return userInfor != null;
	}

	/**
	 * 记录日志的请求回调：成功时交出返回的文本，失败时交出异常
	 */
	public static class LoggingAsyncHttpResponseHandler extends MyAsyncHttpResponseHandler {

		public LoggingAsyncHttpResponseHandler(Context context, boolean isShow) {
			super(context, isShow);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// super.onSuccess runs first, then pCallbackValue is logged, and the string hook is
			// called only when that value is non-null.
			super.onSuccess(statusCode, headers, responseBody);
			Log.d("IApplication", statusCode + " " + pCallbackValue);
			if (pCallbackValue != null) {
				onSuccess(pCallbackValue);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// The failure hook receives the raw response bytes as content; these may be null.
			super.onFailure(statusCode, headers, responseBody, error);
			Log.d("IApplication", "request failed: " + statusCode, error);
			onFailure(error, responseBody);
		}

		/**
		 * Both hooks do nothing unless overridden.
		 */
		public void onSuccess(String content) {
		}

		public void onFailure(Throwable error, Object content) {
		}
	}
}
