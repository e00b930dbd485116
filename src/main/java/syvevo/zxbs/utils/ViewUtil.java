/*
 * Small view helpers: set backgrounds and image alpha, color ranges of text, strike text through,
 * and size a ListView to its full content height by measuring every row. Several methods are
 * aliases that forward to one implementation, and the status bar height comes from ScreenUtil.
 */
package syvevo.zxbs.utils;

import syvevo.zxbs.beans.TextIndexBean;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

/**
 * View的小工具：背景、透明度、文字着色与删除线、ListView按内容定高
 */
public class ViewUtil {

	public static void setBackground(View view, Drawable drawable) {
		// View.setBackground needs API level 16 or higher.
		view.setBackground(drawable);
	}

	/** alpha取0-255 */
	public static void setAlpha(ImageView view, int alpha) {
		view.setImageAlpha(alpha);
	}

	/** 把text中每段[start,end)染成对应的颜色(键) */
	public static SpannableStringBuilder setTextColor(String text, Map<Integer, TextIndexBean> map) {
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		// Keys are ARGB color values. Since each map key appears only once, two ranges cannot
		// share one color.
		for (Map.Entry<Integer, TextIndexBean> e : map.entrySet()) {
			TextIndexBean bean = e.getValue();
			// Ranges outside the text are skipped instead of throwing. For a 5-character text, an
			// end of 6 is skipped.
			if (bean.getStart() >= 0 && bean.getEnd() <= text.length()) {
				style.setSpan(new ForegroundColorSpan(e.getKey()), bean.getStart(), bean.getEnd(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return style;
	}

	/** 所有行高度与分隔线之和 */
	public static int getListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int total = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every row is built new with no recycled view, so the cost grows with the item count.
			View item = adapter.getView(i, null, listView);
			// UNSPECIFIED in both directions lets each row report its natural height.
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			total += item.getMeasuredHeight();
		}
		// Dividers lie only between rows: 3 rows of 40 px with a 2 px divider give 120 + 2*2 =
		// 124. The list's own padding is not added.
		return total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
	}

	/** 把ListView的高度设为内容高度(放在ScrollView里时用) */
	public static void setListViewHeight(ListView listView) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The ListView must already have layout params, so it must already be in a layout.
		params.height = getListViewHeightBasedOnChildren(listView);
		listView.setLayoutParams(params);
	}

	public static void fitListViewHeight(ListView listView) {
		setListViewHeight(listView);
	}

	/** 文字加删除线(失效的站点) */
	public static void setStrikeThrough(TextView textView) {
		// ORing the flag keeps the paint's existing flags. The paint is changed directly, which
		// does not invalidate the view.
		textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	public static void markInvalid(TextView textView) {
		setStrikeThrough(textView);
	}

	public static void markUnavailable(TextView textView) {
		setStrikeThrough(textView);
	}

	public static int getStatusBarHeight(Context context) {
		return ScreenUtil.getStatusBarHeight(context);
	}

	public static int getNavigationBarHeight(Context context) {
		int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		// If the system dimen resource is missing, the id is 0 and so is the result.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
