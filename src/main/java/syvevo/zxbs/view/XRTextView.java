package syvevo.zxbs.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text of mixed Chinese and Latin characters, justified at both edges (drawn by
 * AutoJustifyTextView).
 */
public class XRTextView extends AutoJustifyTextView {

	public XRTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
