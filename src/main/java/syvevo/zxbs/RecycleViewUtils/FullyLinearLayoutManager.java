/*
 * Measures a RecyclerView to the full size of its content by binding and measuring every item, not
 * only the visible ones. Along the orientation it adds up each item's size plus margins; across it
 * takes the first item's size. An EXACTLY spec from the parent replaces the computed value on that
 * axis, while AT_MOST and UNSPECIFIED leave the sum as it is. measureChild writes into the shared
 * childMeasuredSize array, which onMeasure reads right after each call.
 */
package syvevo.zxbs.RecycleViewUtils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullyLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = FullyLinearLayoutManager.class.getSimpleName();
    
    /**
     * Output of measureChild: [0] is width and [1] is height of the last measured item, margins
     * included.
     */
    private int[] childMeasuredSize = new int[2];
    
    public FullyLinearLayoutManager(Context context){
        super(context);
    }
    
    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout){
        super(context, orientation, reverseLayout);
    }
    
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
            int widthSpec, int heightSpec) {
        
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec); 
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        
        int parentWidth = 0;
        int parentHeight = 0;
        
        //遍历所有的子View，设置高宽的值
        for(int i = 0; i < getItemCount(); i++){
            //measure the child
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED)
                    , View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childMeasuredSize);
           
            // 水平滑动时宽度累加
            if(getOrientation() == LinearLayoutManager.HORIZONTAL){
                // Example: widths 100, 120 and 80 give parentWidth 300, with the height taken from
                // item 0.
                parentWidth += childMeasuredSize[0];
                if(i == 0){
                    parentHeight = childMeasuredSize[1];
                }
            }else{  //垂直滑动的处理
                parentHeight += childMeasuredSize[1];
                if(i == 0){
                    parentWidth = childMeasuredSize[0];
                }
            }
        }
        
        switch(widthMode){
        case View.MeasureSpec.EXACTLY:
            parentWidth = widthSize;
            break;
        // AT_MOST does not clamp: a 300 px sum stays 300 even when the limit is 200.
        case View.MeasureSpec.AT_MOST:
        
        case View.MeasureSpec.UNSPECIFIED:
            break;
        }
        
        switch(heightMode){
        case View.MeasureSpec.EXACTLY:
            parentHeight = heightSize;
        // EXACTLY falls through into empty cases, which has the same effect as a break.
        case View.MeasureSpec.AT_MOST:
        case View.MeasureSpec.UNSPECIFIED:
        }
        
        setMeasuredDimension(parentWidth, parentHeight);
    }
    
    /**
     * 测量子View的大小
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec
            , int[] outDimens){
        
        // Any exception while getting or measuring the view is swallowed; outDimens then keeps the
        // previous item's values, and onMeasure adds them again.
        try{
            View childView = recycler.getViewForPosition(position);
            if(childView != null){
                final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) childView.getLayoutParams();
                // The RecyclerView's padding is taken out of the spec, so children are measured
                // against the content area.
                final int hPadding = getPaddingLeft() + getPaddingRight();
                final int vPadding = getPaddingTop() + getPaddingBottom();
                
                
                final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, hPadding, p.width);
                final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, vPadding, p.height);
                
                childView.measure(childWidthSpec, childHeightSpec);
                
                outDimens[0] = childView.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                outDimens[1] = childView.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                
                // Returns the view to the recycler so the later layout pass can reuse it.
                recycler.recycleView(childView);
                
            }
        }catch(Exception e){
            
        }
    }
}
