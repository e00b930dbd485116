package syvevo.zxbs.view;

import syvevo.zxbs.R;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An input with a clear icon at its right end: the icon shows while the input has focus (or,
 * with setShowClearInClick, once it was tapped) and holds text; tapping it empties the input.
 * The icon is the layout's drawableRight, or the app's clear icon.
 */
public class SyvevoEditTextView extends EditText {

	private Drawable clearDrawable;
	private boolean showClearInClick = false;
	private boolean clicked = false;

	public SyvevoEditTextView(Context context) {
		this(context, null);
	}

	public SyvevoEditTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public SyvevoEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(R.drawable.edit_clear_icon);
		}
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
	}

	public void setClearIconVisible(boolean visible) {
		if (clearDrawable == null) {
			return;
		}
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
	}

	/** true: a tap on the input shows the clear icon even before it has focus. */
	public void setShowClearInClick(boolean showClearInClick) {
		this.showClearInClick = showClearInClick;
	}

	/**
	 * Hands a touch seen elsewhere on the screen to this input: a touch outside it ends the
	 * tapped state and hides the clear icon unless the input has focus.
	 */
	public void setDrawableClick(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			return;
		}
		int[] location = new int[2];
		getLocationOnScreen(location);
		Rect rect = new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
		if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
			clicked = false;
			updateClearIcon();
		}
	}

	final void updateClearIcon() {
		boolean shown = (isFocused() || (showClearInClick && clicked)) && length() > 0;
		setClearIconVisible(shown);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Drawable right = getCompoundDrawables()[2];
			if (right != null && event.getX() > getWidth() - getTotalPaddingRight()
					&& event.getX() < getWidth() - getPaddingRight()) {
				setText("");
			}
			clicked = true;
			updateClearIcon();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (clearDrawable != null) {
			updateClearIcon();
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (clearDrawable != null) {
			updateClearIcon();
		}
	}
}
