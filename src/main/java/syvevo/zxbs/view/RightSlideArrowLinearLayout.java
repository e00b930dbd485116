/*
 * Draws a centered horizontal row of six arrow images and moves a fading gradient across them.
 * Each startRightSlide call makes one arrow fully opaque and shades the rest from alphaArr, moving
 * the opaque arrow one place right and wrapping after the last.
 */
package syvevo.zxbs.view;

import syvevo.zxbs.R;
import syvevo.zxbs.utils.ViewUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 *
 * 右滑箭头imageView渐变View
 */

public class RightSlideArrowLinearLayout extends LinearLayout {
    private ImageView[] slideArrows;

    /**
     * Arrow count; alphaArr holds one alpha per arrow.
     */
    private int defaultArrows = 6;
    private int position = 0;
    private int minAlpha = 50;
    private int maxAlpha = 255;
    //  设置六个箭头的透明度
    private int[] alphaArr = new int[]{50, 90, 130, 170, 200, 255};

    /**
     * constructor for Java code.
     *
     * @param context
     */
    public RightSlideArrowLinearLayout(Context context) {
        super(context);
        slideArrows = new ImageView[defaultArrows];
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        initView();
    }

    /**
     * Constructor for xml
     */
    public RightSlideArrowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slideArrows = new ImageView[defaultArrows];
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        initView();
    }

    private void initView() {
        for (int i = 0; i < slideArrows.length; i++) {
            slideArrows[i] = createSlideArrow();
            addView(slideArrows[i]);
        }
    }

    private ImageView createSlideArrow() {
        ImageView slideArrow = new ImageView(getContext());
        slideArrow.setImageResource(R.drawable.ic_right_slide_arrow);
        // Every arrow starts at minAlpha until the first startRightSlide call.
        ViewUtil.setAlpha(slideArrow, minAlpha);
        return slideArrow;
    }

    /**
     * This is false when the arrow array is null or holds fewer than two arrows.
     */
    public boolean canRightSlide() {
        return (slideArrows != null && slideArrows.length > 1);
    }

    public void startRightSlide() {
        // Arrow i gets alphaArr[(i - position) mod 6], except the current arrow, which gets
        // maxAlpha; at position 2, arrows 0 and 1 get 200 and 255, arrow 2 gets 255, and arrows 3
        // to 5 get 90, 130 and 170.
        ViewUtil.setAlpha(slideArrows[position], maxAlpha);
        for (int i = 0; i < position; i++)
            ViewUtil.setAlpha(slideArrows[i], alphaArr[alphaArr.length - (position - i)]);
        // The bound is alphaArr.length, so slideArrows must hold at least that many arrows.
        for (int i = position + 1; i < alphaArr.length; i++) {
            ViewUtil.setAlpha(slideArrows[i], alphaArr[i - position]);
        }
        // After arrow 5, position wraps back to 0.
        position++;
        if (position >= alphaArr.length) {
            position = 0;
        }
    }
}
