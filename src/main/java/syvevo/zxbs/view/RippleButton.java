/*
 * Draws a pill-shaped button on the canvas instead of using a background drawable. The button is a
 * filled capsule built from two circles and a rectangle, with an outlined ring around it; during
 * animation, up to three translucent capsules grow outward and fade. onMeasure derives every size
 * and both circle centres from the text size and text length, so drawing needs a measure pass
 * first. startAnimations starts three repeating grow-and-fade ripples, delayed by 0, 500 and 1000
 * ms, whose listeners write offsets and alphas back into this view; cancelAnimations stops them.
 * While pressed the fill colour changes, and touches are consumed even when clicks are disabled.
 */
package syvevo.zxbs.view;

import syvevo.zxbs.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>Description 通用提交按钮(支持纯颜色背景和有圈外扩展 )</p>
 */
public class RippleButton extends TextView {

    private static final String TAG = "SubmitButton";

    /**
     * All derived in onMeasure from the text size and stay zero until the first measure pass;
     * maxRadius is how far a ripple grows beyond the ring.
     */
    private float radius, maxRadius, strokeWidth,ringRadius;

    private long duration;

    /**
     * Centres of the left and right end circles of the capsule; they share the same y.
     */
    private float centerX1, centerY1,centerX2,centerY2;

    private Paint fillPaint,strokePaint;

    private Paint ripplePaint1;
    private Paint ripplePaint2;
    private Paint ripplePaint3;

    private ValueAnimator rippleAnimator1, alphaAnimator1,rippleAnimator2,alphaAnimator2,rippleAnimator3,alphaAnimator3;
    private AnimatorSet rippleSet2, rippleSet3;

    /**
     * Starts at INIT, and every startRipple method switches it to RIPPLE. No shown code sets it
     * back, so after cancelAnimations the ripples are still drawn, with the alpha the end listener
     * last set.
     */
    private final String stateInit = "INIT";
    private final String stateRipple = "RIPPLE";

    private String state = stateInit;
    private int fillColor,backColor,textColor,lineColor;

    /**
     * Horizontal distance between the two circle centres. Short text can make it negative, e.g.
     * one 40 px character gives 40 - 60 = -20.
     */
    private float textWidth = 0;
    private Context context;
    

    public RippleButton(Context context) {
        super(context);
        this.context = context;
        initAttrs(null);

    }

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttrs(attrs);
    }

    public RippleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttrs(attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        switch (state) {
            case stateInit:
                drawStroke(canvas,90, 180, 0);
                drawButton(canvas);
                break;
            case stateRipple:
                // Ripples are painted first so the ring and the capsule cover their inner part;
                // only the band outside the ring stays visible.
                drawRipple1(canvas);
                drawRipple2(canvas);
                drawRipple3(canvas);
                drawStroke(canvas,90, 180, 0);
                drawButton(canvas);
                break;
        }
        // The superclass runs last so the text is drawn on top of the capsule.
        super.onDraw(canvas);
    }

    /**
     * When false, onTouchEvent skips both the pressed colour and the superclass handling, so no
     * click listener fires, yet the event is still consumed.
     */
    private boolean clickEnabled = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        if (clickEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The pressed colour; the next draw fills the capsule with it.
                    fillColor = ContextCompat.getColor(context,R.color.ticket_ripple_select_color);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // CANCEL restores the colour too, so a gesture that a parent takes over does
                    // not leave the pressed colour behind.
                    fillColor = backColor;
                    break;
            }
            super.onTouchEvent(event);
        }
        // Returns true even when disabled, so touches never fall through to views behind the
        // button.
        return true;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textSize = getTextSize();
        float textLength = getText().length();
        // Example: a text size of 40 px gives radius 48 and maxRadius 48, strokeWidth round(3.2) =
        // 3 and ringRadius 51.
        radius =  Math.round(textSize* 1.2) ;
        maxRadius = radius;
        strokeWidth = Math.round(radius / 15);

        // Every measure pass resets the three ripples to start at the ring's edge.
        ripple1Offset = 0;
        ripple2Offset = 0;
        ripple3Offset = 0;

        rippleStartOffset = ripple1Offset;
        // Continuing the example with 4 characters: 40 * 4 - 60 = 100.
        textWidth = (textSize * textLength) - 60f;

        // Width holds the capsule, the stroke and a full maxRadius of ripple growth on each side:
        // 48 + 100 + 48 + 6 + 96 = 298, and height 48 + 48 + 6 + 96 = 198.
        float width  = radius + textWidth + radius + 2*strokeWidth + 2 * maxRadius  ;
        float height = radius  + radius + 2 * strokeWidth + 2 * maxRadius ;
        ringRadius = radius + strokeWidth;

        // With the example, the centres are (99, 99) and (199, 99), so the outermost ripple
        // reaches x 199 + 51 + 48 = 298, exactly the width.
        centerX1 =  ringRadius + maxRadius ;
        centerY1 = ringRadius + maxRadius ;
        centerX2 = centerX1 + textWidth;
        centerY2 = centerY1;

        // The stroke width depends on the text size, so it can only be set here, once radius is
        // known.
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        // Keeps the parent's mode but replaces the size: EXACTLY forces the computed size, AT_MOST
        // uses it as a limit, and UNSPECIFIED ignores it.
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) width, MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec((int) height,MeasureSpec.getMode(heightMeasureSpec)));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Centres the text inside the computed box, which matches the capsule; with the example
        // the capsule's middle is (99 + 199) / 2 = 149, half of 298.
        setGravity(Gravity.CENTER);
        super.onLayout(changed, left, top, right, bottom);

    }

    void initAttrs(AttributeSet _attrs) {
        // Attributes are read by index, 0 to 3 in the SubmitButton styleable: fill colour, ring
        // colour, ripple colour and duration; with no attrs, every default applies.
        TypedArray a = getContext().obtainStyledAttributes(_attrs, R.styleable.SubmitButton);

        fillPaint = new Paint();
        fillColor = a.getColor(0, ContextCompat.getColor(getContext(), R.color.sub_btn_background));
        backColor = fillColor;
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        lineColor = a.getColor(1,ContextCompat.getColor(getContext(), R.color.ticket_line_color));
        strokePaint.setColor(lineColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        ripplePaint1 = new Paint();
        ripplePaint2 = new Paint();
        ripplePaint3 = new Paint();

        int rColor = a.getColor(2, ContextCompat.getColor(getContext(), R.color.sub_btn_ripple));
        ripplePaint1.setColor(rColor);
        ripplePaint1.setAntiAlias(true);
        ripplePaint2.setColor(rColor);
        ripplePaint2.setAntiAlias(true);
        ripplePaint3.setColor(rColor);
        ripplePaint3.setAntiAlias(true);

        // Integer division: the default of 200 gives a cycle of 66 ms for each ripple.
        int dur = a.getInt(3, 200);
        duration = dur / 3;
        // Captured once here; drawButton applies it again on every draw.
        textColor = this.getCurrentTextColor();

        a.recycle();
    }


    /**
     * 绘制按钮背景（纯颜色，不适用shape)
     */
    void drawButton(Canvas canvas){
        // Resets the text colour on every draw, so a later setTextColor call is overwritten by the
        // colour captured in initAttrs.
        this.setTextColor(textColor);
        fillPaint.setColor(fillColor);
        RectF arcRectF = new RectF();
        arcRectF.left = centerX1 - radius;
        arcRectF.top = centerY1 - radius;
        arcRectF.right = centerX1  + radius;
        arcRectF.bottom = centerY1 + radius;
        // A 360 degree sweep with the fill paint gives a full disc; the rectangle between the
        // centres and the second disc complete the capsule.
        canvas.drawArc(arcRectF, 90, 360, false, fillPaint);
        canvas.drawRect(centerX1,centerY1 - radius,centerX2  ,centerY2 + radius, fillPaint);
        arcRectF = new RectF();
        arcRectF.left = centerX2 - radius;
        arcRectF.top = centerY2 - radius;
        arcRectF.right = centerX2 + radius;
        arcRectF.bottom = centerY2 + radius;
        canvas.drawArc(arcRectF, -90, 360, false, fillPaint);
    }

    /**
     * 绘制圈圈
     */

    void drawStroke(Canvas canvas, float startAngle, float angle, float delta) {
        strokePaint.setColor(lineColor);
        // Pulls the path in by half the stroke so the stroke's outer edge lies at ringRadius and
        // its inner edge at radius, e.g. 51 - 1.5 = 49.5 with edges at 51 and 48, hugging the
        // filled capsule.
        float ringRadius1 = ringRadius - strokeWidth / 2;

        RectF arcRectF = new RectF(); //矩形，确定圆弧的形状和大小的界限
        arcRectF.left = centerX1 - ringRadius1;
        arcRectF.top = centerY1 - ringRadius1;
        arcRectF.right = centerX1 + ringRadius1;
        arcRectF.bottom = centerY1 + ringRadius1;
        // With startAngle 90 and angle 180, the left arc starts at the top and sweeps
        // counterclockwise to the bottom; the right arc starts at the bottom and sweeps
        // counterclockwise through the right side to the top.
        canvas.drawArc(arcRectF, -startAngle, -angle, false, strokePaint);
        // A non-zero delta would shorten the top line at its left end and the bottom line at its
        // right end; onDraw always passes 0.
        canvas.drawLine(centerX1 + delta, centerY1 - ringRadius1, centerX2,centerY1 - ringRadius1 ,strokePaint);
        canvas.drawLine(centerX1, centerY1 + ringRadius1, centerX2 - delta,centerY1 +ringRadius1,strokePaint);
        arcRectF = new RectF();
        arcRectF.left = centerX2 - ringRadius1;
        arcRectF.top = centerY2 - ringRadius1;
        arcRectF.right =centerX2 + ringRadius1;
        arcRectF.bottom = centerY2 +ringRadius1;
        canvas.drawArc(arcRectF, startAngle, -angle, false, strokePaint);
    }


    /**
     * How far each ripple extends beyond the ring, animated from 0 to maxRadius; rippleStartOffset
     * is where a ring restarts on each repeat.
     */
    float ripple1Offset, ripple2Offset, ripple3Offset, rippleStartOffset;
    /**
     * Each alpha stays 0 until its ring's alpha animator runs, so a delayed ring is invisible
     * before its start delay ends.
     */
    int alpha1, alpha2, alpha3;

    void drawRipple1(Canvas canvas) {
        ripplePaint1.setAlpha(alpha1);
        RectF arcRectF1 = new RectF();
        // The ripple capsule's radius grows from ringRadius, e.g. 51 up to 51 + 48 = 99 in the
        // example.
        float rippleRadius1 = ringRadius + ripple1Offset;
        arcRectF1.left = centerX1     - rippleRadius1;
        arcRectF1.top = centerY1 -  rippleRadius1;
        arcRectF1.right = centerX1  + rippleRadius1;
        arcRectF1.bottom = centerY1 +  rippleRadius1;
        // Sweeps clockwise from the bottom through the left to the top, forming the left half; the
        // later arc from the top through the right forms the right half.
        canvas.drawArc(arcRectF1, 90, 180, false, ripplePaint1);
        canvas.drawRect(centerX1,centerY1 - ringRadius - ripple1Offset ,centerX2  ,centerY2 + ringRadius + ripple1Offset, ripplePaint1);
        arcRectF1 = new RectF();
        arcRectF1.left = centerX2 - rippleRadius1;
        arcRectF1.top = centerY2 - rippleRadius1;
        arcRectF1.right = centerX2 + rippleRadius1;
        arcRectF1.bottom = centerY2 +  rippleRadius1;
        canvas.drawArc(arcRectF1, -90, 180, false, ripplePaint1);
    }

    void drawRipple2(Canvas canvas) {
        ripplePaint2.setAlpha(alpha2);
        float rippleRadius2 = ringRadius + ripple2Offset;
        RectF arcRectF2 = new RectF();
        arcRectF2.left = centerX1 - rippleRadius2;
        arcRectF2.top = centerY1  -  rippleRadius2;
        arcRectF2.right = centerX1 +  rippleRadius2;
        arcRectF2.bottom = centerY1 +  rippleRadius2;
        canvas.drawArc(arcRectF2, 90, 180, false, ripplePaint2);
        canvas.drawRect(centerX1,centerY1 - ringRadius - ripple2Offset ,centerX2  ,centerY2 + ringRadius + ripple2Offset, ripplePaint2);
        RectF arcRectF3 = new RectF();
        arcRectF3.left = centerX2 - rippleRadius2;
        arcRectF3.top = centerY2 - rippleRadius2;
        arcRectF3.right = centerX2 + rippleRadius2;
        arcRectF3.bottom = centerY2 +  rippleRadius2;
        canvas.drawArc(arcRectF3, -90, 180, false, ripplePaint2);
    }

    void drawRipple3(Canvas canvas) {
        ripplePaint3.setAlpha(alpha3);
        float rippleRadius3 = ringRadius + ripple3Offset;
        RectF arcRectF3 = new RectF();
        arcRectF3.left = centerX1  - rippleRadius3;
        arcRectF3.top = centerY1   - rippleRadius3;
        arcRectF3.right = centerX1  + rippleRadius3;
        arcRectF3.bottom = centerY1  + rippleRadius3;
        canvas.drawArc(arcRectF3, 90, 180, false, ripplePaint3);
        canvas.drawRect(centerX1,centerY1 - ringRadius - ripple3Offset ,centerX2  ,centerY2 + ringRadius + ripple3Offset, ripplePaint3);
        RectF arcRectF4 = new RectF();
        arcRectF4.left = centerX2 - rippleRadius3;
        arcRectF4.top = centerY2 - rippleRadius3;
        arcRectF4.right = centerX2 + rippleRadius3;
        arcRectF4.bottom = centerY2 + rippleRadius3;
        canvas.drawArc(arcRectF4, -90, 180, false, ripplePaint3);
    }

    /**
     * 设置点击是否有效
     */
    public void setEnableClick(boolean _enable) {
        this.clickEnabled = _enable;
    }

    /**
     * 设置按钮背景色
     */
    public void setButtonBackColor(int textId) {
        // The value is assigned straight to the paint colour, so it must be a resolved ARGB
        // colour, not a resource id; it also becomes the colour restored after a press.
        this.fillColor = textId;
        this.backColor = textId;
        this.postInvalidate();
    }

    /**
     * 设置边框颜色
     */
    public void setButtonLineColor(int textId) {
        this.lineColor = textId;
        this.postInvalidate();
    }

    /**
     * 设置内容
     */
    public void setContent(String textId) {
        // A null or empty string is ignored and the current text stays.
        if(StringUtils.isNotEmpty(textId)){
            this.setText(textId);
            this.postInvalidate();
        }
    }



    /**
     * The null checks allow a call before startAnimations has ever run.
     */
    public void cancelAnimations() {
        if (rippleAnimator1 != null) {
            rippleAnimator1.cancel();
        }
        if (alphaAnimator1 != null) {
            alphaAnimator1.cancel();
        }

        if (rippleAnimator2 != null) {
            rippleAnimator2.cancel();
        }
        if (alphaAnimator2 != null) {
            alphaAnimator2.cancel();
        }
        if (rippleAnimator3 != null) {
            rippleAnimator3.cancel();
        }
        if (alphaAnimator3 != null) {
            alphaAnimator3.cancel();
        }
        if (rippleSet2 != null) {
            rippleSet2.cancel();
        }
        if (rippleSet3 != null) {
            rippleSet3.cancel();
        }
    }

    public void startAnimations() {
        startRipple1();
        startRipple2();
        startRipple3();
    }

    /**
     * 最里面层
     */
    private void startRipple1() {
        state = stateRipple;
        // Grows from the current offset, which is 0 after a measure pass, up to maxRadius, while
        // the alpha fades from 255 to 0 over the same duration.
        rippleAnimator1 = ValueAnimator.ofFloat(ripple1Offset, maxRadius);
        alphaAnimator1 = ValueAnimator.ofInt(255, 0);
        rippleAnimator1.setDuration(duration);
        alphaAnimator1.setDuration(duration);
        // Integer.MAX_VALUE repeats keep the ring pulsing until cancelAnimations.
        rippleAnimator1.setRepeatCount(Integer.MAX_VALUE);
        alphaAnimator1.setRepeatCount(Integer.MAX_VALUE);

        rippleAnimator1.addUpdateListener(new RippleUpdateListener1(this));
        alphaAnimator1.addUpdateListener(new RippleAlphaUpdateListener1(this));
        rippleAnimator1.addListener(new RippleAnimatorListener1(this));
        // This set is kept only in a local variable, so cancelAnimations stops ring 1 through its
        // two animators.
        AnimatorSet aSet = new AnimatorSet();
        aSet.playTogether(rippleAnimator1, alphaAnimator1);
        aSet.start();
    }

    private void startRipple2() {
        state = stateRipple;
        rippleAnimator2 = ValueAnimator.ofFloat(ripple2Offset, maxRadius);
        alphaAnimator2 = ValueAnimator.ofInt(255, 0);
        rippleAnimator2.setDuration(duration);
        alphaAnimator2.setDuration(duration);
        rippleAnimator2.setRepeatCount(Integer.MAX_VALUE);
        alphaAnimator2.setRepeatCount(Integer.MAX_VALUE);

        rippleAnimator2.addUpdateListener(new RippleUpdateListener2(this));
        alphaAnimator2.addUpdateListener(new RippleAlphaUpdateListener2(this));
        rippleAnimator2.addListener(new RippleAnimatorListener2(this));

        AnimatorSet aSet = new AnimatorSet();
        rippleSet2 = aSet;
        aSet.playTogether(rippleAnimator2, alphaAnimator2);
        // Starting ring 2 after 500 ms and ring 3 after 1000 ms gives each ring its own start
        // time, so they do not pulse in lockstep.
        aSet.setStartDelay(500);
        aSet.start();

    }

    private void startRipple3() {
        state = stateRipple;
        rippleAnimator3 = ValueAnimator.ofFloat(ripple3Offset, maxRadius);
        alphaAnimator3 = ValueAnimator.ofInt(255, 0);
        rippleAnimator3.setDuration(duration);
        alphaAnimator3.setDuration(duration);
        rippleAnimator3.setRepeatCount(Integer.MAX_VALUE);
        alphaAnimator3.setRepeatCount(Integer.MAX_VALUE);

        rippleAnimator3.addUpdateListener(new RippleUpdateListener3(this));
        alphaAnimator3.addUpdateListener(new RippleAlphaUpdateListener3(this));
        rippleAnimator3.addListener(new RippleAnimatorListener3(this));

        AnimatorSet aSet = new AnimatorSet();
        rippleSet3 = aSet;
        aSet.playTogether(rippleAnimator3, alphaAnimator3);
        aSet.setStartDelay(1000);
        aSet.start();

    }


    /**
     * Any ring number other than 1 or 2 goes to ring 3.
     */
    final void setRippleOffset(int ripple, float offset) {
        if (ripple == 1) {
            ripple1Offset = offset;
        } else if (ripple == 2) {
            ripple2Offset = offset;
        } else {
            ripple3Offset = offset;
        }
        // Only the offset setter redraws; each ring's alpha animator plays together with its
        // offset animator, so that redraw also picks up the new alpha.
        invalidate();
    }

    /**
     * No invalidate here; the next offset update or other redraw shows the new alpha.
     */
    final void setRippleAlpha(int ripple, int alpha) {
        if (ripple == 1) {
            alpha1 = alpha;
        } else if (ripple == 2) {
            alpha2 = alpha;
        } else {
            alpha3 = alpha;
        }
    }

    /** Grows one ring with the animated offset. */
    static class RippleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final RippleButton button;
        private final int ripple;

        RippleUpdateListener(RippleButton button, int ripple) {
            this.button = button;
            this.ripple = ripple;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The value is a boxed Float because the ring animators are built with ofFloat; the
            // alpha listener below unboxes an Integer from ofInt.
            button.setRippleOffset(ripple, (Float) animation.getAnimatedValue());
        }
    }

    /** Fades one ring with the animated alpha. */
    static class RippleAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final RippleButton button;
        private final int ripple;

        RippleAlphaUpdateListener(RippleButton button, int ripple) {
            this.button = button;
            this.ripple = ripple;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            button.setRippleAlpha(ripple, (Integer) animation.getAnimatedValue());
        }
    }

    /** Each round a ring starts again at the button's edge; when stopped it disappears. */
    static class RippleAnimatorListener extends AnimatorListenerAdapter {
        private final RippleButton button;
        private final int ripple;

        RippleAnimatorListener(RippleButton button, int ripple) {
            this.button = button;
            this.ripple = ripple;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // Alpha is set before the offset because only setRippleOffset invalidates, so the
            // redraw sees both values.
            button.setRippleAlpha(ripple, 255);
            button.setRippleOffset(ripple, button.rippleStartOffset);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            button.setRippleAlpha(ripple, 0);
            button.setRippleOffset(ripple, button.rippleStartOffset);
        }
    }

    /**
     * These fixed-number subclasses give each ring's listeners its number, 1, 2 or 3, for
     * setRippleOffset and setRippleAlpha.
     */
    static class RippleUpdateListener1 extends RippleUpdateListener {
        RippleUpdateListener1(RippleButton button) {
            super(button, 1);
        }
    }

    static class RippleAlphaUpdateListener1 extends RippleAlphaUpdateListener {
        RippleAlphaUpdateListener1(RippleButton button) {
            super(button, 1);
        }
    }

    static class RippleAnimatorListener1 extends RippleAnimatorListener {
        RippleAnimatorListener1(RippleButton button) {
            super(button, 1);
        }
    }

    static class RippleUpdateListener2 extends RippleUpdateListener {
        RippleUpdateListener2(RippleButton button) {
            super(button, 2);
        }
    }

    static class RippleAlphaUpdateListener2 extends RippleAlphaUpdateListener {
        RippleAlphaUpdateListener2(RippleButton button) {
            super(button, 2);
        }
    }

    static class RippleAnimatorListener2 extends RippleAnimatorListener {
        RippleAnimatorListener2(RippleButton button) {
            super(button, 2);
        }
    }

    static class RippleUpdateListener3 extends RippleUpdateListener {
        RippleUpdateListener3(RippleButton button) {
            super(button, 3);
        }
    }

    static class RippleAlphaUpdateListener3 extends RippleAlphaUpdateListener {
        RippleAlphaUpdateListener3(RippleButton button) {
            super(button, 3);
        }
    }

    static class RippleAnimatorListener3 extends RippleAnimatorListener {
        RippleAnimatorListener3(RippleButton button) {
            super(button, 3);
        }
    }
}
