/*
 * Slides an inflated station panel out of view upward, or back down, by scrolling this container's
 * own content, driven by a handle image. isOpen holds the state. maxOffset is the panel's bottom
 * edge, read after layout, and is the scroll distance between open (scrollY 0) and closed (scrollY
 * maxOffset). Drags on the handle move the content directly with scrollTo; on release a Scroller
 * run settles it, and computeScroll advances that run frame by frame. toggle, setIsOpen,
 * closeIfOpen and a handle release update the handle image and notify the OnOpenListener.
 */
package syvevo.zxbs.view;

import syvevo.zxbs.R;
import syvevo.zxbs.utils.ViewUtils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 可开关的容器
 */
public class CurtainView extends LinearLayout implements View.OnTouchListener {

    private static String TAG = CurtainView.class.getSimpleName();

    private Context context;
    private Scroller scroller;

    private int statusBarHeight = 0;
    private int navigationBarHeight = 0;

    private int touchDownY = 0;
    private int touchCurrentY = 0;
    private int touchDeltaY = 0;
    private int touchUpY = 0;

    /**
     * Pixels the content scrolls to hide the panel; it stays 0 until refreshStations or setIsOpen
     * reads the layout, so a toggle before then animates by zero.
     */
    int maxOffset = 0;

    private boolean isOpen = false;
    /**
     * True while a Scroller run is active; onTouch ignores handle touches during that time.
     */
    private boolean isScrolling = false;
    /**
     * Both are 400 ms. toggle uses closeDuration only when it opens the panel; every other
     * animation uses openDuration.
     */
    private int openDuration = 400;
    private int closeDuration = 400;

    OnOpenListener listener;
    LinearLayout stationLayout;
    ImageView handleImage;

    public CurtainView(Context context) {
        super(context);
        initView(context);
    }

    public CurtainView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public CurtainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    public View getStationView() {
        if (stationLayout != null) {
            return stationLayout;
        }
        return null;
    }

    /**
     * getBottom is 0 until layout, so maxOffset is read in a post after the panel's next pass. A
     * closed panel is then re-hidden at its new height. Call this after the panel's content
     * changes.
     */
    public void refreshStations() {
        stationLayout.post(new Runnable() {
            @Override
            public void run() {
                maxOffset = stationLayout.getBottom();
                if (!isOpen) {
                    scrollTo(0, maxOffset);
                }
            }
        });
    }

    /**
     * Sets the state without animation. The image and the listener update at once, even if the
     * state is unchanged, while the jump to 0 or maxOffset waits for the posted runnable so that
     * maxOffset is current.
     */
    public void setIsOpen(final boolean isOpen) {
        this.isOpen = isOpen;

        setImageViewBackground(this.isOpen);
        stationLayout.post(new Runnable() {
            @Override
            public void run() {
                maxOffset = stationLayout.getBottom();
                if (isOpen) {
                    scrollTo(0, 0);
                } else {
                    scrollTo(0, maxOffset);
                }
            }
        });

        if (listener != null) {
            this.listener.onOpenChanged(isOpen);
        }
    }

    /**
     * 初始化view
     *
     * @param context context
     */
    private void initView(Context context) {
        this.context = context;

        // A null interpolator makes the Scroller use its default interpolator.
        scroller = new Scroller(context, null);
        statusBarHeight = ViewUtils.getStatusBarHeight(context);
        navigationBarHeight = ViewUtils.getNavigationBarHeight(context);

        // Transparent background so only the inflated panel and handle are visible.
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        setOrientation(LinearLayout.VERTICAL);

        View view = LayoutInflater.from(this.context).inflate(R.layout.detail_station_view, null);
        stationLayout = (LinearLayout) view.findViewById(R.id.ll_stations);
        handleImage = (ImageView) view.findViewById(R.id.img_handle);

        addView(view);

        // Only the handle listens for touches, so drags elsewhere in the container do not move the
        // panel.
        bindHandleTouch();
    }

    /**
     * 绑定拉伸图片的触摸事件
     */
    private void bindHandleTouch() {
        handleImage.setOnTouchListener(this);
    }

    /**
     * 顺滑的移动 ,整个View
     *
     * @param startY   开始的Y坐标
     * @param dy       要移动的距离
     * @param duration 移动的时间
     */
    public void animateScroll(int startY, int dy, int duration) {
        // isScrolling is set here rather than on the first frame, so handle touches are blocked as
        // soon as a run starts. invalidate leads to a redraw, which calls computeScroll.
        isScrolling = true;
        scroller.startScroll(0, startY, 0, dy, duration);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * While computeScrollOffset reports the run as active, it applies the current position and
     * posts another redraw, which brings the next frame back here. The first call after the run
     * ends clears isScrolling.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            isScrolling = true;

        } else {
            isScrolling = false;
        }
        super.computeScroll();
    }

    /**
     * ACTION_DOWN returns true so MOVE and UP reach this listener. Other events return false, and
     * every event returns false while an animation runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean is = true;

        //如果当前处于滚动状态,不处理手势事件
        if (isScrolling) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used because the handle sits in the scrolled content, so its
                // local coordinates shift as the panel moves.
                touchDownY = (int) event.getRawY();

                int editY = touchDownY - (int) event.getX();
                return is;

            case MotionEvent.ACTION_MOVE:
                touchCurrentY = (int) event.getRawY();
                // Negative for an upward drag.
                touchDeltaY = touchCurrentY - touchDownY;

                //上拉
                if (touchDeltaY < 0) {
                    // An upward drag moves only an open panel, and only until it is fully hidden.
                    // scrollY becomes -delta: a 120 px drag with a bottom of 300 gives scrollY
                    // 120.
                    if (isOpen && Math.abs(touchDeltaY) <= (stationLayout.getBottom() - 0)) {
                        scrollTo(0, -touchDeltaY);
                    }

                } else {
                    //下拉
                    if (!isOpen) {
                        // A downward drag reveals a closed panel from maxOffset. With maxOffset
                        // 300 and a 100 px drag, scrollY becomes 200; past 300 the content stops
                        // following.
                        if (touchDeltaY <= maxOffset) {
                            scrollTo(0, maxOffset - touchDeltaY);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:

                // Under 10 px of total movement counts as a tap. It toggles and returns early,
                // skipping the snap and the listener call below; toggle notifies by itself.
                touchUpY = (int) event.getRawY();
                // 移动距离很小时视为点击
                if (Math.abs(touchUpY - touchDownY) < 10) {
                    toggle();
                    return false;
                }

                // Upward release on an open panel: more than half of maxOffset closes it,
                // otherwise it springs back open. With maxOffset 300 and a 160 px drag (over 150),
                // it animates from scrollY 160 by 140 to 300.
                if (touchDownY > touchUpY) {
                    if (isOpen) {
                        if (Math.abs(touchDeltaY) > (maxOffset / 2)) {
                            animateScroll(getScrollY(), maxOffset - getScrollY(), openDuration);
                            isOpen = false;
                        } else {
                            animateScroll(getScrollY(), -getScrollY(), openDuration);
                            isOpen = true;
                        }
                    }
                } else if (!isOpen) {
                    // Downward release on a closed panel: past half, it animates by -scrollY to 0;
                    // otherwise it scrolls back to maxOffset. A release in the other direction
                    // starts no animation.
                    if (touchDeltaY > (maxOffset / 2)) {
                        animateScroll(getScrollY(), -getScrollY(), openDuration);
                        isOpen = true;
                    } else {
                        animateScroll(getScrollY(), maxOffset - getScrollY(), openDuration);
                        isOpen = false;
                    }
                }


                // Reached on every release that is not a tap, so the listener is told even when
                // the state did not change.
                if (listener != null) {
                    listener.onOpenChanged(isOpen);
                }
                setImageViewBackground(isOpen);
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Animates from the resting position of the current state, not from the live scrollY. isOpen
     * flips right away, before the animation ends.
     */
    public void toggle() {
        if (isOpen) {
            animateScroll(0, maxOffset, openDuration);
        } else {
            animateScroll(maxOffset, -maxOffset, closeDuration);
        }

        isOpen = !isOpen;
        setImageViewBackground(isOpen);
        if (listener != null) {
            listener.onOpenChanged(isOpen);
        }
    }

    /**
     * 设置展开的时候,图片的背景
     *
     * @param isOpen 叶子是否展开
     */
    private void setImageViewBackground(boolean isOpen) {
        if (!isOpen) {
            //加载关闭叶子的图片
            handleImage.setImageResource(R.drawable.iv_station_pull);
        } else {
            //加载展开叶子的图片
            handleImage.setImageResource(R.drawable.iv_station_push);
        }
    }

    public void setVisibilityLLstation(int visibility) {
        stationLayout.setVisibility(visibility);
    }

    public void setVisibilityImgHandle(int visibility) {
        handleImage.setVisibility(visibility);
    }

    public void setOnOpenLister(OnOpenListener listener) {
        this.listener = listener;
    }

    /**
     * Same as the closing branch of toggle, and does nothing when the panel is already closed.
     */
    public void closeIfOpen() {
        if (isOpen) {
            animateScroll(0, maxOffset, openDuration);
            isOpen = !isOpen;
            setImageViewBackground(isOpen);
            if (listener != null) {
                listener.onOpenChanged(isOpen);
            }
        }
    }

    public interface OnOpenListener {
        /**
         * Receives the new state: true when open.
         */
        void onOpenChanged(boolean isOpen);
    }
}
