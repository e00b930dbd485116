/*
 * Stacks a ViewPager of pictures under a row of dots. setImageResources copies the URLs, builds
 * one dot for each picture when there are at least two, and installs a new adapter whose pages are
 * ImageViews filled by the listener's displayImage. The cycle is a Runnable that re-posts itself
 * on a main-thread Handler while the cycling flag is set. startImageCycle sets the flag and
 * schedules the Runnable; pushImageCycle clears the flag and removes it. A touch removes the
 * pending step on down, and on up or cancel schedules a full delay again if cycling is still on.
 */
package syvevo.zxbs.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad banner: the pictures turn over one after another every few seconds, with a row of dots
 * showing which one is up. The listener loads each picture and is told of a tap (type 0).
 * A touch holds the cycle; startImageCycle runs it, pushImageCycle / stopImageCycle hold it.
 */
public class SyvevoImageCycleView extends FrameLayout {

    /**
     * In milliseconds: the wait before the first step, between steps and after a touch ends.
     */
    private static final long CYCLE_DELAY = 3000;

    private ViewPager pager;
    private LinearLayout dotLayout;
    private final List<String> imageUrls = new ArrayList<String>();
    private ImageCycleViewListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by startImageCycle and cleared by pushImageCycle, stopImageCycle and release. Touch
     * handling and setImageResources reschedule only while it is set.
     */
    private boolean cycling = false;

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            // The checks run on every step, so a step already queued stops the chain once cycling
            // is off or fewer than two pictures remain. The modulo wraps the last page to the
            // first: with 3 pictures, page 2 goes to (2+1)%3 = 0.
            if (cycling && imageUrls.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % imageUrls.size(), true);
                handler.postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public SyvevoImageCycleView(Context context) {
        this(context, null);
    }

    public SyvevoImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotLayout = new LinearLayout(context);
        dotLayout.setOrientation(LinearLayout.HORIZONTAL);
        dotLayout.setGravity(Gravity.CENTER);
        LayoutParams dotParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        // dp rounds to the nearest pixel: 8 dp at density 1.5 gives 8*1.5+0.5 = 12.5, so 12 px.
        dotParams.bottomMargin = dp(8);
        addView(dotLayout, dotParams);
        // Any page change, whether by swipe or by the cycle, moves the highlighted dot.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Shows these pictures from the first one; the list may be empty. */
    public void setImageResources(List<String> urls, ImageCycleViewListener listener) {
        this.listener = listener;
        imageUrls.clear();
        // A null list is handled as an empty one.
        if (urls != null) {
            imageUrls.addAll(urls);
        }
        dotLayout.removeAllViews();
        // With one picture or none there are no dots, and showDot then has nothing to colour.
        if (imageUrls.size() > 1) {
            for (int i = 0; i < imageUrls.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
                lp.leftMargin = dp(3);
                lp.rightMargin = dp(3);
                dotLayout.addView(dot, lp);
            }
        }
        // A new adapter makes the pager rebuild its pages from the new list. The dots are set to
        // the first picture.
        pager.setAdapter(new CyclePagerAdapter());
        showDot(0);
        // If cycling, the old step is dropped so the new pictures get a full delay.
        if (cycling) {
            handler.removeCallbacks(cycleTask);
            handler.postDelayed(cycleTask, CYCLE_DELAY);
        }
    }

    final void showDot(int position) {
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            // Each dot gets a new oval drawable on every call: white for the current page, white
            // at alpha 120 of 255 for the others.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : Color.argb(120, 255, 255, 255));
            dotLayout.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    public void startImageCycle() {
        // The pending step is removed first so that repeated calls never leave two chains running,
        // which would turn pages twice per delay.
        handler.removeCallbacks(cycleTask);
        cycling = true;
        handler.postDelayed(cycleTask, CYCLE_DELAY);
    }

    /** Holds the cycle. */
    public void pushImageCycle() {
        cycling = false;
        handler.removeCallbacks(cycleTask);
    }

    public void stopImageCycle() {
        pushImageCycle();
    }

    /** Holds the cycle and lets go of the pictures. */
    public void release() {
        pushImageCycle();
        imageUrls.clear();
        dotLayout.removeAllViews();
        // With no adapter, the pager drops its pages.
        pager.setAdapter(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A press holds the cycle even if it is not running. The flag is not changed, so the
            // cycle can start again on release.
            handler.removeCallbacks(cycleTask);
        } else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
                && cycling) {
            // After the finger lifts, the next turn comes a full CYCLE_DELAY later, not after
            // whatever was left of the earlier wait.
            handler.removeCallbacks(cycleTask);
            handler.postDelayed(cycleTask, CYCLE_DELAY);
        }
        return super.dispatchTouchEvent(ev);
    }

    private class CyclePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The listener is read when the page is built and when it is tapped, so the one given to
         * the latest setImageResources is used.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Type is always 0 here.
                        listener.onImageClick(position, imageView, 0);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Without a listener the page stays empty.
            if (listener != null) {
                listener.displayImage(imageUrls.get(position), imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages the pager lets go of are taken out of the container.
            container.removeView((View) object);
        }
    }

    public interface ImageCycleViewListener {
        /** type 0: the user tapped the picture. */
        void onImageClick(int position, View imageView, int type);

        void displayImage(String imageURL, ImageView imageView);
    }
}
