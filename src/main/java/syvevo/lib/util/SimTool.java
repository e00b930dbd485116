/*
 * Thin wrappers over TelephonyManager that read the network type, SIM state, call state and
 * identifiers for the given context. The two mapping methods translate platform constants into
 * this code's own values; the rest return the platform value unchanged, including null where the
 * platform has none. Each call fetches the service again, and the identifier getters depend on the
 * app holding the phone-state permission.
 */
package syvevo.lib.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/** 设备相关参数操作 */
public class SimTool {
	/**获取网络类型，返回值是Sim card 相关参数*/
	public static String getSimType(Context context) {
		String type;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = tm.getNetworkType();
		// Only UMTS, GPRS and EDGE are recognised; every other network type, including LTE and
		// unknown, returns " UIM" with its leading space.
		if (networkType == TelephonyManager.NETWORK_TYPE_UMTS) {
			type = "USIM";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_GPRS) {
			type = "SIM";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_EDGE) {
			type = "ESIM";
		} else {
			type = " UIM";
		}
		return type;
	}
	/**下列有效状态值待定，主要用来判断卡的状态是否正常用户*/
	public static int getSimState(Context context) {
		// Codes are 1 ready, 2 absent, 3 network locked, 4 PIN required, 5 PUK required and 6
		// unknown; any state not listed keeps the default 2, the same as absent.
		int simState = 2;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simStateValue = tm.getSimState();

		switch (simStateValue) {
		case TelephonyManager.SIM_STATE_ABSENT:
			simState = 2;
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			simState = 3;
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			simState = 4;
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			simState = 5;
			break;
		case TelephonyManager.SIM_STATE_READY:
			simState = 1;
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			simState = 6;
			break;
		}
		return simState;
	}
	/**获取呼叫状态用来判断是否用户正在接电话*/
	public static int getCallState(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// One of the TelephonyManager CALL_STATE constants, returned as is.
		int state = tm.getCallState();
		return state;
	}
	/**获取SIM卡序列号*/
	public static String getSimSerialNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String number = tm.getSimSerialNumber();
		return number;
	}
	/**获取本机号码，无结果时返回null*/	
	public static String getPhone(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String number = tm.getLine1Number();
		return number;
	}
	/**获取设备ID*/
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String number = tm.getDeviceId();
		return number;
	}
	/**获取本机的IMSI*/
	public static String getIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		return imsi;
	}
}
