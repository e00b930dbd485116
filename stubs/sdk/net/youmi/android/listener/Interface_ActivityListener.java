// Stand-in for the Youmi SDK's Interface_ActivityListener.
package net.youmi.android.listener;

import android.content.Context;

public interface Interface_ActivityListener {
	void onActivityDestroy(Context context);
}
