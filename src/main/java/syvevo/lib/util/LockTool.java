/*
 * Static helpers over PowerManager: one reports whether the screen is on, and the others create
 * wake locks of increasing strength, from CPU-only up to full screen and keyboard light. Each lock
 * is returned unacquired, so the caller must acquire it and later release it. A null context
 * yields null, or false for isScreenOn.
 */
package syvevo.lib.util;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

/**系统锁屏相关   ，需要添加permission */
public class LockTool {
	/**判断当前屏幕是否准备就绪*/
	public static boolean isScreenOn(Context pContext){
		boolean isScreenOn = false ;
		if(pContext!=null){
			PowerManager powerManager = (PowerManager)pContext.getSystemService(Context.POWER_SERVICE);
			isScreenOn = powerManager.isScreenOn() ;
		}
		return isScreenOn ;
	}
	/**点亮CPU并保持，什么都不做，只点能CPU，不用设置任何Flag,主要用于后台Service操作，对于cpu相关操作不影响*/
	public static WakeLock getCPULock(Context pContext){
		WakeLock wakeLock = null ;
		if(pContext!=null){
			PowerManager powerManager = (PowerManager)pContext.getSystemService(Context.POWER_SERVICE);
			// Partial lock: the CPU keeps running while the screen may still turn off.
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPU_LOCK") ;
		}
		return wakeLock ;
	}
	/**点亮屏幕并保持变暗*/
	public static WakeLock getDimLock(Context pContext){
		WakeLock wakeLock = null ;
		if(pContext!=null){
			PowerManager powerManager = (PowerManager)pContext.getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP makes acquiring the lock switch the screen on, instead of only
			// keeping an already lit screen on.
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, "DIM_LOCK") ;
		}
		return wakeLock ;
	}
	/**点亮屏幕，屏幕亮度加强，关闭键盘灯*/
	public static WakeLock getBrightLock(Context pContext){
		WakeLock wakeLock = null ;
		if(pContext!=null){
			PowerManager powerManager = (PowerManager)pContext.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, "BRIGHT_LOCK");
		}
		return wakeLock ;
	}
	/**点亮屏幕，亮度加强，键盘灯也点亮*/
	public static WakeLock getFullLock(Context pContext){
		WakeLock wakeLock = null ;
		if(pContext!=null){
			PowerManager powerManager = (PowerManager)pContext.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, "BRIGHT_LOCK");
		}
		return wakeLock ;
	}
}
