// Stand-in for Baidu's MKGeneralListener.
package com.baidu.lbsapi;

public interface MKGeneralListener {
	void onGetPermissionState(int state);
}
