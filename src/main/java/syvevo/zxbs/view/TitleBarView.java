/*
 * A top bar built from an inflated layout with a back image, a share image, and either two title
 * tabs with a sliding index line or a row of up to three center buttons. Clicks are routed through
 * small static listener classes to whichever callback interfaces the screen has set. Tab clicks
 * first slide the index line and swap the title colors. How far the line slides is measured once
 * after layout by TitleInitRunnable and kept in indicatorStart and indicatorEnd.
 */
package syvevo.zxbs.view;

import syvevo.zxbs.R;

import org.apache.commons.lang3.StringUtils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleBarView extends RelativeLayout {
    /**
     * Values for switchTab's from argument. Any other value does nothing.
     */
    public static final int FIRST_TAB = 1;
    public static final int SECOND_TAB = 2;
    private RelativeLayout rootLayout;
    private ImageView backImage, rightTitleImage;
    ImageView indexLine;
    LinearLayout leftTitleLayout, rightTitleLayout;
    private LinearLayout centerLayout, centerButtonLayout;
    TextView leftTitle, rightTitle, firstTitle, secondTitle, thirdTitle;
       
    /**
     * Each listener may stay null, because the click classes check before calling.
     */
    OnComeBackClickListener comeBackListener;
    OnShareClickListener shareListener;
    OnLeftTitleClickListener leftTitleListener;
    OnRightTitleClickListener rightTitleListener;
    OnCenterButtonClickListener centerButtonListener;
    Context context;
    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        // initViews must run before setClickListeners, which attaches listeners to the views that
        // initViews looks up.
        setClickListeners();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        setClickListeners();
    }

    public TitleBarView(Context context) {
        super(context);
        this.context = context;
        initViews();
        setClickListeners();
    }

    private void initViews() {
        // Inflated without a parent and added as the only child at the end, so the layout
        // attributes of the inflated root are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.top_bar_transparent_layout, null);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_top_bar);
        rightTitleImage = (ImageView) view.findViewById(R.id.iv_right_title);
        // The share image starts visible with its default drawable. hideRightImage or applyStyle
        // can hide it later.
        rightTitleImage.setVisibility(View.VISIBLE);
        rightTitleImage.setImageResource(R.drawable.iv_share_transparent);
        indexLine = (ImageView) view.findViewById(R.id.iv_index_line);
        leftTitleLayout = (LinearLayout) view.findViewById(R.id.ll_title_left);
        rightTitleLayout = (LinearLayout) view.findViewById(R.id.ll_title_right);
        leftTitle = (TextView) view.findViewById(R.id.tv_title_left);
        rightTitle = (TextView) view.findViewById(R.id.tv_title_right);
        backImage = (ImageView) view.findViewById(R.id.iv_back);
        centerLayout = (LinearLayout)view.findViewById(R.id.ll_top_center);
        centerButtonLayout = (LinearLayout) view.findViewById(R.id.ll_center_button);        
        firstTitle = (TextView) view.findViewById(R.id.tv_title_1);
        secondTitle = (TextView) view.findViewById(R.id.tv_title_2);
        thirdTitle = (TextView) view.findViewById(R.id.tv_title_3);
        // Posted because the title widths are only known after layout. Until it runs, both
        // indicator fields stay 0 and a tab switch slides the line by nothing.
        leftTitle.post(new TitleInitRunnable(this));
        // The left tab starts as the selected one: black, with the right one gray.
        leftTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
        rightTitle.setTextColor(ContextCompat.getColor(context, R.color.bar_title_gray));
        addView(view);
    }
    
    public void setTitles(String left, String right){
        leftTitle.setText(left);
        // StringUtils.isEmpty treats null and "" alike. Either one removes the right tab and the
        // index line completely (GONE), leaving a single title.
        if (StringUtils.isEmpty(right)) {
            rightTitleLayout.setVisibility(View.GONE);
            indexLine.setVisibility(View.GONE);
        }else{
            indexLine.setVisibility(View.VISIBLE);
            rightTitleLayout.setVisibility(View.VISIBLE);
            rightTitle.setText(right);
        }
    }
    
    /**
     * from names the tab being moved to, matching the clicked title. FIRST_TAB slides the line
     * back under the left title, and SECOND_TAB slides it forward under the right one.
     */
    public void switchTab(int from, int duration){
        if(from == FIRST_TAB){
            animateTabBackward(indexLine, leftTitle, rightTitle, duration);
        }else if(from == SECOND_TAB){
            animateTabForward(indexLine, leftTitle, rightTitle, duration);
        }       
    }
    
    /** Same as setTitles. */
    public void setTitle(String left, String right){
        setTitles(left, right);
    }

    public void showBackButton(){
        backImage.setVisibility(View.VISIBLE);
    }

    /**
     * While loading, the titles are hidden (INVISIBLE, keeping their space) until the data that
     * fills them has come.
     */
    public void setLoading(boolean loading){
        setCenterVisible(loading);
    }

    /** true: the bar is see-through over the content; false: white. */
    public void setTransparent(boolean transparent){
        rootLayout.setBackgroundColor(transparent ? Color.TRANSPARENT : Color.WHITE);
    }

    /**
     * The look of a bar drawn over the page under the status bar: see-through, and without the
     * share image when nobody listens to it.
     */
    public void applyStyle(){
        setTransparent(true);
        // The share image is hidden only if no share listener is set yet, so
        // setOnShareClickListener must come first for the image to stay.
        if (shareListener == null) {
            hideRightImage();
        }
    }

    /** Same as showCenterButtons. */
    public void setButtonsVisible(boolean isFirstVisible, boolean isSecondVisible, boolean isThirdVisible){
        showCenterButtons(isFirstVisible, isSecondVisible, isThirdVisible);
    }

    public void setRightImageResuoce(int resource){
        rightTitleImage.setImageResource(resource);
    }
    public void hideRightImage(){
        rightTitleImage.setVisibility(View.INVISIBLE);
    }
    
    /**
     * The center buttons replace the center title area, which becomes GONE. Each button is VISIBLE
     * or GONE by its flag, so hidden buttons take no space.
     */
    public void showCenterButtons(boolean isFirstVisible, boolean isSecondVisible, boolean isThirdVisible){
        centerButtonLayout.setVisibility(View.VISIBLE);
        centerLayout.setVisibility(View.GONE);
        if(isFirstVisible){
            firstTitle.setVisibility(View.VISIBLE);            
        }else{
            firstTitle.setVisibility(View.GONE);            
        }
        if(isSecondVisible){
            secondTitle.setVisibility(View.VISIBLE);            
        }else{
            secondTitle.setVisibility(View.GONE);            
        }
        if(isThirdVisible){
            thirdTitle.setVisibility(View.VISIBLE);            
        }else{
            thirdTitle.setVisibility(View.GONE);            
        }
    }
    
    /**
     * true makes the center area INVISIBLE, keeping its space, and false shows it.
     */
    public void setCenterVisible(boolean toHidden){
        if(toHidden){
            centerLayout.setVisibility(View.INVISIBLE);
        }else{
            centerLayout.setVisibility(View.VISIBLE);            
        }
    }
    
    private void setClickListeners(){
        leftTitleLayout.setOnClickListener(new LeftTitleClick(this));
        rightTitleLayout.setOnClickListener(new RightTitleClick(this));
        backImage.setOnClickListener(new ComeBackClick(this));
        rightTitleImage.setOnClickListener(new ShareClick(this));
        firstTitle.setOnClickListener(new FirstTabClick(this));
        secondTitle.setOnClickListener(new SecondTabClick(this));
        thirdTitle.setOnClickListener(new ThirdTabClick(this));
    }

    
    /**
     * X positions within the bar where the index line would sit centered under each title. Only
     * their difference is used, as the slide distance.
     */
    int indicatorStart, indicatorEnd;
    
    private void animateTabForward(ImageView indexLine, TextView leftTitle, TextView rightTitle, int duration){
        // With indicatorStart 170 and indicatorEnd 370, the line moves from offset 0 to 200 px.
        // Every call starts from 0, whatever the line's current offset is.
        ObjectAnimator indexAnimator = ObjectAnimator.ofFloat(indexLine, "translationX", 0,
        		indicatorEnd - indicatorStart);
        indexAnimator.setDuration(duration);
        indexAnimator.start();
        leftTitle.setTextColor(ContextCompat.getColor(context, R.color.bar_title_gray));
        rightTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
    }
    
    private void animateTabBackward(ImageView indexLine, TextView leftTitle, TextView rightTitle, int duration){
        // Mirror of animateTabForward: it runs from the right offset back to 0 and swaps the
        // colors back.
        ObjectAnimator indexAnimator = ObjectAnimator.ofFloat(indexLine, "translationX",
        		indicatorEnd - indicatorStart, 0);
        indexAnimator.setDuration(duration);
        indexAnimator.start();
        leftTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
        rightTitle.setTextColor(ContextCompat.getColor(context, R.color.bar_title_gray));
    }

    public void setOnComeBackClickListener(OnComeBackClickListener listener){
        comeBackListener = listener;
    }
    
    public void setOnShareClickListener(OnShareClickListener listener){
        shareListener = listener;
    }
    
    public void setOnLeftTitleClickListener(OnLeftTitleClickListener listener){
        leftTitleListener = listener;
    }
    
    public void setOnRightTitleClickListener(OnRightTitleClickListener listener){
        rightTitleListener = listener;
    }
    
    public void setOnCenterButtonClickListener(OnCenterButtonClickListener listener){
        centerButtonListener = listener;
    }
    
    /** Screens of another version implement comeBackClick instead; either one is called. */
    public interface OnComeBackClickListener{
        /**
         * Forwards to comeBackClick, so a listener may override either one.
         */
        public default void onComeBackClick(){
            comeBackClick();
        }

        public default void comeBackClick(){
        }
    }
    
    public interface OnShareClickListener{
        public void onShareClick();
    }
    
    public interface OnLeftTitleClickListener{
        public void onLeftTitleClick();
    }
    
    public interface OnRightTitleClickListener{
        public void onRightTitleClick();
    }
    
    /** Screens of another version implement centerButtonClick() instead; either one is called. */
    public interface OnCenterButtonClickListener{
        /**
         * The button text is passed in, but the default forwards to centerButtonClick without it.
         */
        public default void onCenterButtonClick(String name){
            centerButtonClick();
        }

        public default void centerButtonClick(){
        }
    }

    /** Measures where the index line starts and ends: under the left and the right title. */
    static class TitleInitRunnable implements Runnable {
        private final TitleBarView bar;

        TitleInitRunnable(TitleBarView bar) {
            this.bar = bar;
        }

        @Override
        public void run() {
            // Centers the line under a title: a title at left 100 with width 200 and a line of
            // width 60 gives 100 + (200 - 60) / 2 = 170.
            bar.indicatorStart = bar.leftTitleLayout.getLeft()
                    + (bar.leftTitleLayout.getWidth() - bar.indexLine.getWidth()) / 2;
            bar.indicatorEnd = bar.rightTitleLayout.getLeft()
                    + (bar.rightTitleLayout.getWidth() - bar.indexLine.getWidth()) / 2;
        }
    }

    static class LeftTitleClick implements View.OnClickListener {
        private final TitleBarView bar;

        LeftTitleClick(TitleBarView bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            // The line and colors change on every click, even with no listener and even when this
            // tab is already selected.
            bar.switchTab(FIRST_TAB, 300);
            if (bar.leftTitleListener != null) {
                bar.leftTitleListener.onLeftTitleClick();
            }
        }
    }

    static class RightTitleClick implements View.OnClickListener {
        private final TitleBarView bar;

        RightTitleClick(TitleBarView bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            bar.switchTab(SECOND_TAB, 300);
            if (bar.rightTitleListener != null) {
                bar.rightTitleListener.onRightTitleClick();
            }
        }
    }

    static class ComeBackClick implements View.OnClickListener {
        private final TitleBarView bar;

        ComeBackClick(TitleBarView bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            if (bar.comeBackListener != null) {
                bar.comeBackListener.onComeBackClick();
            }
        }
    }

    static class ShareClick implements View.OnClickListener {
        private final TitleBarView bar;

        ShareClick(TitleBarView bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            if (bar.shareListener != null) {
                bar.shareListener.onShareClick();
            }
        }
    }

    /** A center button hands its own text to the listener. */
    static class CenterClick implements View.OnClickListener {
        private final TitleBarView bar;

        CenterClick(TitleBarView bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            if (bar.centerButtonListener != null) {
                // The cast holds because the subclasses below are set only on the three title
                // TextViews.
                bar.centerButtonListener.onCenterButtonClick(((TextView) v).getText().toString());
            }
        }
    }

    /**
     * The three tab classes add nothing, so every center button behaves the same and only its text
     * tells them apart.
     */
    static class FirstTabClick extends CenterClick {
        FirstTabClick(TitleBarView bar) {
            super(bar);
        }
    }

    static class SecondTabClick extends CenterClick {
        SecondTabClick(TitleBarView bar) {
            super(bar);
        }
    }

    static class ThirdTabClick extends CenterClick {
        ThirdTabClick(TitleBarView bar) {
            super(bar);
        }
    }
        
}
