/*
 * Lays out equal-width title TextViews in a row over a ViewPager and draws an underline beneath
 * them. setViewPager sets one OnPageChangeListener on the pager. A selected page recolours the
 * titles, scrolling moves the underline by storing position + offset, and every event is also
 * passed on to the PageChangeListener set here. dispatchDraw paints the underline after the
 * children, half a tab wide, centred under that fractional tab position.
 */
package syvevo.zxbs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Tabs over a ViewPager: one title a tab, an underline that follows the pages as they slide,
 * the current tab's title highlighted. Tapping a tab turns to its page; page events are handed
 * on to the PageChangeListener.
 */
public class ViewPagerIndicator extends LinearLayout {

    private static final int COLOR_NORMAL = Color.parseColor("#999999");
    private static final int COLOR_HIGHLIGHT = Color.parseColor("#2FB990");

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lineHeight;
    /**
     * The tab position as a fraction: 1.5 is halfway between the second and third tabs.
     */
    private float lineOffset = 0;
    private ViewPager viewPager;
    private PageChangeListener pageChangeListener;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        linePaint.setColor(COLOR_HIGHLIGHT);
        // 2 dp rounded to the nearest pixel.
        lineHeight = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTabItemTitles(List<String> titles) {
        // Old tabs are always removed. With null titles no tabs remain and dispatchDraw draws no
        // line.
        removeAllViews();
        if (titles == null) {
            return;
        }
        for (int i = 0; i < titles.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(COLOR_NORMAL);
            tv.setText(titles.get(i));
            // Each tab keeps its own index. A tap before setViewPager does nothing.
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab the same width, which the tabWidth maths in
            // dispatchDraw depends on.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /** Follows this pager and opens it at page pos. */
    public void setViewPager(ViewPager pager, int pos) {
        this.viewPager = pager;
        // This replaces any listener set earlier on the pager with setOnPageChangeListener.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlight(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset runs from 0 to 1 as the next page slides in, so the line moves
                // smoothly between tabs.
                scroll(position, positionOffset);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // setCurrentItem does not report onPageSelected when pos is already the current page, so
        // the titles and the line are set directly as well.
        pager.setCurrentItem(pos);
        highlight(pos);
        scroll(pos, 0);
    }

    final void highlight(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child's index is its tab index.
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? COLOR_HIGHLIGHT : COLOR_NORMAL);
            }
        }
    }

    final void scroll(int position, float offset) {
        lineOffset = position + offset;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) count;
        // Example: width 400 with 4 tabs gives tabWidth 100. lineOffset 1.5 gives left = 150 + 25
        // = 175 and right = 225.
        float left = tabWidth * lineOffset + tabWidth / 4;
        // The line is lineHeight pixels tall and sits on the bottom edge.
        canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth / 2, getHeight(), linePaint);
    }

    public interface PageChangeListener {
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }
}
