/*
 * Draws the TextView's text itself, line by line, widening the gaps between characters so each
 * wrapped line fills the view width. onDraw takes line breaks from the TextView's own Layout. It
 * justifies every line except the last and any line ending in a newline, and draws those flush
 * left. drawJustifiedLine spreads the spare width evenly over the gaps between characters.
 */
package syvevo.zxbs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 对齐两端的TextView。
 * 
 */
public class AutoJustifyTextView extends TextView {

	private int viewWidth;

	private int baseline;

	public AutoJustifyTextView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	protected void onLayout(final boolean b, final int left, final int top, final int right, final int bottom) {
		super.onLayout(b, left, top, right, bottom);
	}

	/**
	 * super.onDraw is never called, so the standard text rendering is replaced entirely by the
	 * drawText calls below.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {

		// 获取需要需要展示的text
		final TextPaint textPaint = getPaint();
		textPaint.setColor(getCurrentTextColor());
		textPaint.drawableState = getDrawableState();
		viewWidth = getMeasuredWidth();
		final String text = getText().toString();
		baseline = 0;
		// The first baseline is placed one text size below the top. Each later line adds
		// fontHeight_tmp: the ceiling of descent minus ascent, times the layout's spacing
		// multiplier, plus its extra spacing.
		baseline += getTextSize();
		final Layout layout = getLayout();
		if (layout != null) {
			final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			final int fontHeight_tmp = (int) ((int) Math.ceil(fontMetrics.descent - fontMetrics.ascent) * layout.getSpacingMultiplier() + layout.getSpacingAdd());

			for (int i = 0; i < layout.getLineCount(); i++) {
				final int lineStart = layout.getLineStart(i);
				final int lineEnd = layout.getLineEnd(i);
				final float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
				String line = text.substring(lineStart, lineEnd);

				// 如果不是最后一行，则需要对齐两端
				if (i < layout.getLineCount() - 1) {

					if (shouldJustify(line)) {

						// 对齐两端画出
						drawJustifiedLine(canvas, lineStart, line, width);

					} else {

						// 靠最左画出
						canvas.drawText(line, 0, baseline, textPaint);
					}

					// 如果是最后一行，直接画出
				} else {
					canvas.drawText(line, 0, baseline, textPaint);
				}

				baseline += fontHeight_tmp;
			}
		}
	}

	// 画出两端对齐的一行
	private void drawJustifiedLine(final Canvas canvas, final int characterStart, String line, final float lineWidth) {

		// 每个字之间距
		float justifyBetwRoom = 0;

		// 当前drawText的x坐标
		float currPositionX = 0;

		if (hasLeadingSpaces(characterStart, line)) {
			final String leadingSpacesString = "  ";
			canvas.drawText(leadingSpacesString, 0, baseline, getPaint());
			currPositionX += StaticLayout.getDesiredWidth(leadingSpacesString, getPaint());
			line = line.substring(2);
		}

		// There is one gap fewer than characters. For example, with viewWidth 300, a natural line
		// width of 270 and 11 characters, each of the 10 gaps gets 3 pixels.
		int lineCharacterCount = line.length();

		lineCharacterCount--;
		int start = 0;
		// 处理字符串的前空格，必须要用前两个字符代替，不能用空格代替。
		if (line.length() > 2 && line.charAt(0) == '　' && line.charAt(1) == '　') {
			// Leaving the two full-width spaces out of the loop and the gap count keeps the indent
			// at its natural width, while the remaining characters absorb the spare space.
			start = 2;
			lineCharacterCount -= 2;
			final String leadstr = line.substring(0, 2);
			final float leadWidth = StaticLayout.getDesiredWidth(leadstr, getPaint());
			canvas.drawText(leadstr, currPositionX, baseline, getPaint());
			currPositionX += leadWidth;
		}
		justifyBetwRoom = (viewWidth - lineWidth) / lineCharacterCount;

		for (int i = start; i < line.length(); i++) {

			final String c = String.valueOf(line.charAt(i));
			final float characterWidth = StaticLayout.getDesiredWidth(c, getPaint());
			canvas.drawText(c, currPositionX, baseline, getPaint());
			currPositionX += characterWidth + justifyBetwRoom;
		}
	}

	/*
	 * 是否有前置空格
	 */
	private boolean hasLeadingSpaces(final int characterStart, final String line) {
		// A line counts only if it is longer than three characters and starts with two ASCII
		// spaces; those two spaces are then drawn unstretched.
		if (line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ') {
			return true;
		}
		return false;
	}

	/**
	 * 是否对齐
	 */
	private boolean shouldJustify(final String line) {
		// A line ending in a newline closes a paragraph and is drawn flush left.
		if (line == null || line.length() == 0) {
			return false;
		} else if (line.charAt(line.length() - 1) == '\n') {
			return false;
		} else {
			return true;
		}
	}
}
