/*
 * Shows a centered text toast through one shared Toast and TextView. Both are built from the
 * application context the first time they are needed and then reused, so later calls only swap the
 * text and show it again. Any exception is swallowed.
 */
package syvevo.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
	private static TextView view;
	public static Toast toast = null;

	
	
	public static void doToast(Context context, String msg) {

		try {
			if (toast == null || view == null) {
				toast = new Toast(context.getApplicationContext());
				view = new TextView(context.getApplicationContext());
				view.setPadding(35, 35, 35, 35);
				view.setBackgroundColor(Color.parseColor("#df546371"));
				view.setTextColor(Color.parseColor("#ffffff"));

			}
			view.setText(msg);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(view);
			toast.show();
		} catch (Exception e) {
		}
	}

}
