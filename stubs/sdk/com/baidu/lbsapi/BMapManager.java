// Stand-in for Baidu's panorama engine manager: init grants the permission at once.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		if (listener != null) listener.onGetPermissionState(0);
		return true;
	}
}
