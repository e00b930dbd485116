/*
 * Sets up a focusable PopupWindow with the AnimBottom animation style and a translucent black
 * background, either spanning the full width at content height or at a size the caller gives.
 */
package syvevo.zxbs.view;

import syvevo.zxbs.R;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * popWindow 弹出框
 * 
 *
 */

public class SelectPopupWindow extends PopupWindow {

    /**
     * 横向铺满弹出
     * 
     * @param context
     * @param view
     */
    public SelectPopupWindow(Activity context, View view) {
        super(context);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        // ColorDrawable takes ARGB, so this is black with alpha 0xb0, 176 of 255.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
    }

    /**
     * 定点弹出
     * 
     * @param contentView
     * @param width
     * @param height
     */
    public SelectPopupWindow(View contentView, int width, int height) {
        // Width and height go straight to PopupWindow, so either pixel sizes or LayoutParams
        // constants work.
        super(contentView, width, height);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
    }

}
