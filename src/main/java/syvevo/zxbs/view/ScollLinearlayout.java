/*
 * A LinearLayout whose content can be scrolled to a given offset over a set time by a Scroller,
 * with an optional listener told when the scroll starts and, by a timer, when it should have
 * ended. smoothScrollTo starts the Scroller and invalidates. Each redraw then calls computeScroll,
 * which moves the content one step and asks for another redraw until the Scroller is done.
 */
package syvevo.zxbs.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ScollLinearlayout extends LinearLayout {
	/**
	 * Optional. It is read when a scroll starts and again by the delayed end runnable, so the
	 * listener set at that later moment is the one told.
	 */
	OnSmoothScrollListener smoothScrollListener;
	private Scroller scroller;
    public ScollLinearlayout(Context context) {
        this(context, null);
    }

    public ScollLinearlayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScollLinearlayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller(context);
    }
    
    private void initScroller(Context context){
    	scroller=new Scroller(context);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset returns false once the scroll has run its course, which ends the
        // redraw loop.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
          try {
	                            invalidate();
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                        }
        }
    }

    public void smoothScrollTo(int destX, int destY, int duration) {
        int scrollX = getScrollX();
        // Deltas are relative to the current offset: at scrollX 100 with destX 300, the content
        // moves by 200.
        int delataX = destX - scrollX;
        int scrollY = getScrollY();
        int delataY = destY - scrollY;
        if(smoothScrollListener!=null){
        	smoothScrollListener.onSmoothScrollStart();
        }
        scroller.startScroll(scrollX, scrollY, delataX, delataY, duration);
        invalidate();
        // The end callback is driven by time, not by the Scroller finishing. new Handler() binds
        // to the calling thread's Looper, so this must be called on a thread that has one.
        new Handler().postDelayed(new SmoothScrollEndRunnable(this), duration);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    public void setOnSmoothScrollListener(OnSmoothScrollListener smoothScrollListener){
    	this.smoothScrollListener=smoothScrollListener;
    }
    
    /** Screens of another version implement onSmoothScrollFinished instead of onSmoothScrollEnd. */
    public interface OnSmoothScrollListener{
    	/**
    	 * Forwards to onSmoothScrollFinished, so a listener may override either one.
    	 */
    	public default void onSmoothScrollEnd(){
    		onSmoothScrollFinished();
    	}
    	public default void onSmoothScrollStart(){
    	}
    	public default void onSmoothScrollFinished(){
    	}
    }

    static class SmoothScrollEndRunnable implements Runnable {
    	private final ScollLinearlayout layout;

    	SmoothScrollEndRunnable(ScollLinearlayout layout) {
    		this.layout = layout;
    	}

    	@Override
    	public void run() {
    		if (layout.smoothScrollListener != null) {
    			layout.smoothScrollListener.onSmoothScrollEnd();
    		}
    	}
    }
   
}
