/*
 * Shows a first-run guide: four full-screen images in a ViewPager under a logo layer that animates
 * away. On the last page, lifting the finger in the lower part of the screen opens
 * MainFragmentActivity and closes this screen. onCreate creates the page list and adapter, fills
 * and attaches them, wires the listeners, then positions and animates the logo. The logo layer is
 * hidden either when the animation ends (550 ms delay plus 1800 ms) or at once on the first pager
 * touch, whichever comes first. currentPage, kept by onPageSelected, is the only state the touch
 * check reads.
 */
package syvevo.zxbs;

import syvevo.zxbs.adapter.ViewPagerAdapter;
import syvevo.zxbs.fragment.MainFragmentActivity;
import syvevo.zxbs.utils.ScreenUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 引导页面
 */

public class GuidePagesActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private ImageView logoPig, logoBg;
    private FrameLayout logoContainer;
    private ViewPagerAdapter pagerAdapter;
    private final Context mContext = this;

    /**
     * Array order is page order; its length also marks the last page, the only page where
     * dispatchTouchEvent can leave the guide.
     */
    static final int[] guidePageIds = new int[]{
            R.drawable.guide_page1,
            R.drawable.guide_page2,
            R.drawable.guide_page3,
            R.drawable.guide_page4};

    //当前显示的页面
    int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // initViews must run first, because populatePages adds to pageViews and attaches the
        // adapter that initViews creates around that list.
        initViews();
        populatePages();
        setupListeners();
        adjustLogoMargin();

        // With false this only schedules the hide after 2350 ms, so the logo stays up while the
        // animation plays.
        setLogoVisible(false);
        startLogoAnimation();
    }

    //初始化
    private void initViews() {
        pageViews = new ArrayList<View>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ViewPagerAdapter(pageViews);

        logoPig = (ImageView) findViewById(R.id.iv_logo_pig);
        logoContainer = (FrameLayout) findViewById(R.id.fl_logo_content);
        logoBg = (ImageView) findViewById(R.id.iv_logo_bg);
    }

    private void populatePages() {
        LinearLayout.LayoutParams mPageLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < guidePageIds.length; i++) {
            ImageView imageView = new ImageView(this);
            // FIT_XY stretches each image to the page size without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(mPageLayoutParams);
            imageView.setImageResource(guidePageIds[i]);
            pageViews.add(imageView);
        }

        viewPager.setAdapter(pagerAdapter);
    }

    private void setupListeners() {
        viewPager.addOnPageChangeListener(this);
        // The touch listener only hides the logo and returns false, so swipes still reach the
        // pager.
        viewPager.setOnTouchListener(new PagerTouchListener(this));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch at activity level, before any view sees it; on other pages the
        // event goes straight to super.
        if (currentPage == guidePageIds.length - 1) {
            // Action 1 is MotionEvent.ACTION_UP, so only lifting the finger counts, not pressing
            // or moving.
            if (1 == ev.getAction()) {
                float y = ev.getY();
                // Lower 30% of the screen: with a 1920 px screen height rangePoint is 1344, so an
                // up event at y = 1500 opens the main screen and one at y = 1000 does not.
                float rangePoint = (float) (ScreenUtils.getScreenHeight(mContext) * 0.7);
                if (y > 0 && y >= rangePoint) {
                    Intent intent = new Intent(this, MainFragmentActivity.class);
                    intent.putExtra("comefrom", "GuidePagesActivity");
                    startActivity(intent);
                    // finish takes the guide off the back stack; returning true consumes the up
                    // event so the pager never gets it.
                    this.finish();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Logo动画
     */
    private void startLogoAnimation() {
        // logoBg doubles in size on both axes while fading out; logoPig only fades.
        ObjectAnimator animX = ObjectAnimator.ofFloat(logoBg, "scaleX",
                new float[]{1.0f, 2.0f});
        ObjectAnimator animY = ObjectAnimator.ofFloat(logoBg, "scaleY",
                new float[]{1.0f, 2.0f});

        ObjectAnimator animBg = ObjectAnimator.ofFloat(logoBg, "alpha",
                new float[]{1.0f, 0.0f});

        ObjectAnimator animPig = ObjectAnimator.ofFloat(logoPig, "alpha",
                new float[]{1.0f, 0.0f});
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animX, animY, animBg, animPig);
        // These two values must stay in step with setLogoVisible, which hides the layer after 550
        // + 1800 ms.
        set.setStartDelay(550);
        set.setDuration(1800);
        set.start();
    }

    /**
     * 显示或隐藏Logo层；隐藏时等Logo动画(延迟550ms，时长1800ms)放完再隐藏
     */
    private void setLogoVisible(final boolean visible) {
        // Posted on the container, so the change runs on the UI thread; even a visible request
        // with delay 0 is queued, not applied at once.
        logoContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }, visible ? 0 : 550 + 1800);
    }

    /**
     * 手指一碰页面，Logo层立即隐藏；触摸仍交给ViewPager处理
     */
    static class PagerTouchListener implements View.OnTouchListener {
        private final GuidePagesActivity activity;

        PagerTouchListener(GuidePagesActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch event, including moves, hides the layer, even mid-fade.
            activity.logoContainer.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * logo图片的Margin
     */
    private void adjustLogoMargin() {
        // The cast requires the logo image's parent to be a FrameLayout; any other parent throws
        // ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) logoPig.getLayoutParams();
        // 36% of screen height, e.g. 1920 px gives (int) 691.2 = 691 px.
        layoutParams.topMargin = (int) (ScreenUtils.getScreenHeight(mContext) * 0.36f);
        logoPig.setLayoutParams(layoutParams);
    }

}
