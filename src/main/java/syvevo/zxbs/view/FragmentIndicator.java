/*
 * Builds a row of two to four equal-width tabs and tracks which one is selected. Each tab is a
 * LinearLayout wrapping one TextView, found later by its string tag. init adds the tabs, and a
 * click goes through onClick, which notifies the listener and then recolors the tabs through
 * setIndicator. updateTip shows a count through one BadgeView. mCurIndicator is the shared
 * selection state; it starts at 0, and init relies on the array and colors set up by the
 * two-argument constructor.
 */
package syvevo.zxbs.view;

import syvevo.lib.util.DensityUtils;
import syvevo.zxbs.R;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FragmentIndicator extends LinearLayout implements View.OnClickListener {

	/**
	 * 下标改变接口
	 */
	public interface OnIndicatorListener {
		/**
		 * Receives the clicked tab container and its index, 0 to 3, before the tab colors change.
		 */
		void onIndicator(View view, int which);
	}

	/**
	 * Tab containers stored at the index that is also their Integer tag; slots past the count
	 * given to init stay null.
	 */
	private View[] mIndicators;

	/**
	 * The text tags follow the form text_tag_ plus the index, and setTitle builds the same string,
	 * so the two must stay in step.
	 */
	private static final String TAG_TEXT_0 = "text_tag_0";

	private static final String TAG_TEXT_1 = "text_tag_1";

	private static final String TAG_TEXT_2 = "text_tag_2";

	private static final String TAG_TEXT_3 = "text_tag_3";

	private static final String TAG_NUMNER_0 = "tag_number_0";

	private static final String TAG_NUMNER_1 = "tag_number_1";

	private static final String TAG_NUMNER_2 = "tag_number_2";

	private static final String TAG_NUMNER_3 = "tag_number_3";

	/**
	 * These defaults are overwritten from resources in the XML constructor; being static, every
	 * instance shares the last values loaded.
	 */
	private static int COLOR_UNSELECT = Color.argb(100, 255, 255, 255);
	private static int COLOR_SELECT = Color.WHITE;

	private Context context;

	/**
	 * constructor for Java code.
	 * 
	 * @param context
	 */
	public FragmentIndicator(Context context) {
		super(context);
	}

	/**
	 * Constructor for xml
	 */
	public FragmentIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Field initializers run before this body, so mDefaultIndicator is already 0 here,
		// matching the first tab being drawn selected.
		mCurIndicator = mDefaultIndicator;
		COLOR_SELECT = getResources().getColor(R.color.top_bar_title_right);
		COLOR_UNSELECT = getResources().getColor(R.color.text_tip);
		setOrientation(LinearLayout.HORIZONTAL);
		// Four is the largest number of tabs any init overload fills.
		mIndicators = new View[4];

	}

	/**
	 * 
	 * @return 下标改变接口
	 */
	public OnIndicatorListener getOnIndicatorListener() {
		return onIndicatorListener;
	}

	/**
	 * 为指示器添加监听器
	 * 
	 * @param onIndicatorListener
	 */
	public void setOnIndicatorListener(OnIndicatorListener onIndicatorListener) {
		this.onIndicatorListener = onIndicatorListener;
	}

	/**
	 * While this is null, clicks do nothing, not even change the selection.
	 */
	private OnIndicatorListener onIndicatorListener = null;

	private int mCurIndicator;

	private int mDefaultIndicator = 0;

	// 两个指针
	public void init(int title_1, int title_2) {

		// Tab 0 starts in the selected color to match mCurIndicator 0; the Integer tag is the
		// index onClick reads back, and the last argument is the 1-based position used for
		// margins.
		mIndicators[0] = createIndicator(title_1, COLOR_SELECT, TAG_TEXT_0, TAG_NUMNER_0, 1);
		mIndicators[0].setTag(0);
		mIndicators[0].setOnClickListener(this);
		addView(mIndicators[0]);

		mIndicators[1] = createIndicator(title_2, COLOR_UNSELECT, TAG_TEXT_1, TAG_NUMNER_1, 2);
		mIndicators[1].setTag(1);
		mIndicators[1].setOnClickListener(this);
		addView(mIndicators[1]);

	}

	// 三个指针
	public void init(int title_1, int title_2, int title_3) {

		mIndicators[0] = createIndicator(title_1, COLOR_SELECT, TAG_TEXT_0, TAG_NUMNER_0, 1);
		mIndicators[0].setTag(0);
		mIndicators[0].setOnClickListener(this);
		addView(mIndicators[0]);

		mIndicators[1] = createIndicator(title_2, COLOR_UNSELECT, TAG_TEXT_1, TAG_NUMNER_1, 2);
		mIndicators[1].setTag(1);
		mIndicators[1].setOnClickListener(this);
		addView(mIndicators[1]);

		mIndicators[2] = createIndicator(title_3, COLOR_UNSELECT, TAG_TEXT_2, TAG_NUMNER_2, 3);
		mIndicators[2].setTag(2);
		mIndicators[2].setOnClickListener(this);
		addView(mIndicators[2]);

	}

	// 四个指针
	public void init(int title_1, int title_2, int title_3, int title_4) {

		mIndicators[0] = createIndicator(title_1, COLOR_SELECT, TAG_TEXT_0, TAG_NUMNER_0, 1);
		mIndicators[0].setTag(0);
		mIndicators[0].setOnClickListener(this);
		addView(mIndicators[0]);

		mIndicators[1] = createIndicator(title_2, COLOR_UNSELECT, TAG_TEXT_1, TAG_NUMNER_1, 2);
		mIndicators[1].setTag(1);
		mIndicators[1].setOnClickListener(this);
		addView(mIndicators[1]);

		mIndicators[2] = createIndicator(title_3, COLOR_UNSELECT, TAG_TEXT_2, TAG_NUMNER_2, 3);
		mIndicators[2].setTag(2);
		mIndicators[2].setOnClickListener(this);
		addView(mIndicators[2]);

		// The fourth tab gets a 1dp left margin, like the third.
		mIndicators[3] = createIndicator(title_4, COLOR_UNSELECT, TAG_TEXT_3, TAG_NUMNER_3, 4);
		mIndicators[3].setTag(3);
		mIndicators[3].setOnClickListener(this);
		addView(mIndicators[3]);
	}

	private View createIndicator(int stringResID, int stringColor, String textTag, String numberTag, int number) {
		LinearLayout v = new LinearLayout(getContext());
		// Height is 48dp and the weight of 1 makes the tabs share the row width equally.
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 48), 1);
		// For example, tab 1 gets a 1dp right margin, tab 2 none, and tabs 3 and 4 a 1dp left
		// margin.
		switch (number) {
		case 1:
			layoutParams1.setMargins(0, 0, DensityUtils.dip2px(context, 1), 0);
			break;
		case 3:
			layoutParams1.setMargins(DensityUtils.dip2px(context, 1), 0, 0, 0);
			break;
		case 4:
			layoutParams1.setMargins(DensityUtils.dip2px(context, 1), 0, 0, 0);
			break;
		}
		v.setLayoutParams(layoutParams1);
		v.setOrientation(LinearLayout.HORIZONTAL);
		v.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView tv = new TextView(getContext());
		// This tag is how setIndicator, setTitle and updateTip find the text view inside its
		// container.
		tv.setTag(textTag);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(getResources().getColor(R.color.white));
		tv.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		tv.setTextColor(stringColor);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		tv.setText(stringResID);
		v.addView(tv);

		return v;
	}

	public void setIndicator(int which) {
		TextView prevText = null;
		TextView currText = null;
		// Color.alpha(0) yields 0, a fully transparent background for the tab being left.
		mIndicators[mCurIndicator].setBackgroundColor(Color.alpha(0));
		// The old tab is cleared before the new one is colored, so a call with the current index
		// still ends with that tab selected.
		switch (mCurIndicator) {
		case 0:
			prevText = (TextView) mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_0);
			prevText.setTextColor(COLOR_UNSELECT);
			break;
		case 1:
			prevText = (TextView) mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_1);
			prevText.setTextColor(COLOR_UNSELECT);
			break;
		case 2:
			prevText = (TextView) mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_2);
			prevText.setTextColor(COLOR_UNSELECT);
			break;
		case 3:
			prevText = (TextView) mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_3);
			prevText.setTextColor(COLOR_UNSELECT);
			break;
		}
		// which must name a tab that init created.
		switch (which) {
		case 0:
			currText = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_0);
			currText.setTextColor(COLOR_SELECT);
			break;
		case 1:
			currText = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_1);
			currText.setTextColor(COLOR_SELECT);
			break;
		case 2:
			currText = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_2);
			currText.setTextColor(COLOR_SELECT);
			break;
		case 3:
			currText = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_3);
			currText.setTextColor(COLOR_SELECT);
			break;
		}
		// Stored last, so the next call knows which tab to clear.
		mCurIndicator = which;
	}

	/**
	 * Replaces the title of tab index (0..3), which init must have filled.
	 */
	public void setTitle(int index, String title) {
		TextView tv = (TextView) mIndicators[index].findViewWithTag("text_tag_" + index);
		tv.setText(title);
	}

	/**
	 * One badge serves every updateTip call; it is created on the first call and attached to that
	 * call's tab text.
	 */
	private BadgeView badgeView;

	public void updateTip(int which, int number) {
		TextView v = null;
		// Only indexes 0 to 2 look up a text view here.
		switch (which) {
		case 0:
			v = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_0);
			break;
		case 1:
			v = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_1);
			break;
		case 2:
			v = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_2);
			break;
		}
		// Later calls reuse the badge made on the first call, even when which differs.
		if (badgeView == null) {
			badgeView = new BadgeView(context, v);
			badgeView.setBadgeMargin(DensityUtils.dip2px(context, 32), DensityUtils.dip2px(context, 12));
			badgeView.setTextSize(11);
		}
		// A count of 0 or less hides the badge; 1 to 9 shows the digit, e.g. 5 shows "5"; 10 or
		// more sets red text and shows the fixed text "0".
		if (number <= 0) {
			badgeView.hide();
		} else {
			if (number <= 9) {
				badgeView.setText(number + "");
				badgeView.show();
			} else {
				badgeView.setTextColor(Color.parseColor("#FF0000"));
				badgeView.setText("0");
				badgeView.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int tag = 0;
		// The listener is called before setIndicator, so it still sees the old mCurIndicator, and
		// a click on the selected tab does nothing.
		if (onIndicatorListener != null) {
			tag = (Integer) v.getTag();
			switch (tag) {
			case 0:
				if (mCurIndicator != 0) {
					onIndicatorListener.onIndicator(v, 0);
					setIndicator(0);
				}
				break;
			case 1:
				if (mCurIndicator != 1) {
					onIndicatorListener.onIndicator(v, 1);
					setIndicator(1);
				}
				break;
			case 2:
				if (mCurIndicator != 2) {
					onIndicatorListener.onIndicator(v, 2);
					setIndicator(2);
				}
				break;
			case 3:
				if (mCurIndicator != 3) {
					onIndicatorListener.onIndicator(v, 3);
					setIndicator(3);
				}
				break;
			}
		}
	}
}
