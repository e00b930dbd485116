/*
 * Hosts two fragments for one station, a picture view and a panorama view, switched by the title
 * bar's left and right titles. A button opens `LoadUpImagesActivity` for the same station. Both
 * fragments receive the station as the "selectBean" argument. The picture fragment is shown first,
 * and the panorama fragment is created on first use. Switching hides the current fragment and adds
 * or shows the target in `fl_content`, while `currentFragment` records which one is visible. After
 * a recreate, `onCreate` takes up the fragments the manager restored before `showDefaultFragment`
 * runs.
 */
package syvevo.zxbs.controller.bus;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.StationBean;
import syvevo.zxbs.fragment.PanoramaFragment;
import syvevo.zxbs.fragment.PictureFragment;
import syvevo.zxbs.utils.ScreenUtils;
import syvevo.zxbs.view.TitleBarView;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PictruePanoramaActivity extends BaseActivity {
    private FrameLayout contentLayout;
    TextView loadUpButton;
    private android.support.v4.app.FragmentManager fragmentManager;
    private Fragment currentFragment;
    StationBean station;
    PictureFragment pictureFragment;
    PanoramaFragment panoramaFragment;
    String comeFrom;
    //标题栏
    TitleBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pictrue_panorama);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        fragmentManager = getSupportFragmentManager();
        station = (StationBean) getIntent().getSerializableExtra("selectBean");
        comeFrom = getIntent().getStringExtra("comeFrom");
        initViews();
        // After a recreate the manager has put the fragments back; they are taken up again
        // instead of a second copy being added.
        if (savedInstanceState != null && fragmentManager.getFragments() != null) {
            for (Fragment f : fragmentManager.getFragments()) {
                // Only a restored `PictureFragment` becomes current; a restored panorama is kept
                // in `panoramaFragment` but stays hidden.
                if (f instanceof PictureFragment) currentFragment = pictureFragment = (PictureFragment) f;
                if (f instanceof PanoramaFragment) panoramaFragment = (PanoramaFragment) f;
            }
        }
        // Runs after the restore scan, so it creates a picture fragment only when none was
        // recovered. From here on `pictureFragment` is non-null, which the left-title listener
        // relies on.
        showDefaultFragment();
        bindListeners();

    }

    private void bindListeners() {
        titleBar.setOnLeftTitleClickListener(new PanoramaLeftTitleListener(this));
        titleBar.setOnRightTitleClickListener(new PanoramaRightTitleListener(this));
        loadUpButton.setOnClickListener(new PanoramaLoadUpListener(this));
        titleBar.setOnComeBackClickListener(new PanoramaBackListener(this));
    }

    private void initViews() {
        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        loadUpButton = (TextView) findViewById(R.id.tv_load_up);
        initTitleBar();
    }

    private void initTitleBar() {
        //标题栏
        titleBar = (TitleBarView) findViewById(R.id.tbv_bar);
        applyStatusBarMargin(titleBar);
        titleBar.setTitles("", "");
    }

    private void applyStatusBarMargin(TitleBarView titleBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
            params.topMargin = ScreenUtils.getStatusBarHeight(context);
            titleBar.setLayoutParams(params);
            titleBar.applyStyle();
        }
    }

    private void showDefaultFragment() {
        // First launch, or no picture fragment was restored: a new one is built with the station
        // argument.
        if (currentFragment == null) {
            pictureFragment = new PictureFragment();
            Bundle b = new Bundle();
            b.putSerializable("selectBean", station);
            pictureFragment.setArguments(b);
            currentFragment = pictureFragment;
        }
        android.support.v4.app.FragmentTransaction b = fragmentManager.beginTransaction();
        // A restored fragment is already attached, and adding it again would duplicate it, so only
        // its visibility is changed.
        if (currentFragment.isAdded()) {
            // The title bar starts on the first tab, so a restored panorama is hidden.
            if (panoramaFragment != null) b.hide(panoramaFragment);
            b.show(currentFragment).commit();
        } else {
            b.add(R.id.fl_content, currentFragment).commit();
        }
    }

    private void switchFragment(Fragment targetFragment) {
        try {
            // Returns before any transaction is committed once the activity is finishing or the
            // inherited destroyed flag is set.
            if (isFinishing() || destroyed) {
                return;
            }
            // Selecting the fragment that is already current does nothing.
            if (currentFragment != targetFragment) {
                android.support.v4.app.FragmentTransaction b = fragmentManager.beginTransaction();
                // Each fragment is added once, on its first switch. Later switches only hide and
                // show, so each fragment keeps its own state.
                if (!targetFragment.isAdded()) {
                    if (currentFragment != null) {
                        b.hide(currentFragment)
                                .add(R.id.fl_content, targetFragment).commit();
                    } else {
                        b.add(R.id.fl_content, targetFragment).commit();
                    }
                } else {
                    if (currentFragment != null) {
                        b.hide(currentFragment).show(targetFragment).commit();
                    } else {
                        b.show(targetFragment).commit();
                    }
                }
                // Reached only when the transaction code did not throw. An exception is logged and
                // leaves `currentFragment` unchanged.
                currentFragment = targetFragment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 左标题：切到实景图 */
    static class PanoramaLeftTitleListener implements TitleBarView.OnLeftTitleClickListener {
        private final PictruePanoramaActivity activity;

        PanoramaLeftTitleListener(PictruePanoramaActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLeftTitleClick() {
            activity.switchFragment(activity.pictureFragment);
            activity.titleBar.switchTab(TitleBarView.FIRST_TAB, 300);
        }
    }

    /** 右标题：切到全景图(第一次时创建) */
    static class PanoramaRightTitleListener implements TitleBarView.OnRightTitleClickListener {
        private final PictruePanoramaActivity activity;

        PanoramaRightTitleListener(PictruePanoramaActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRightTitleClick() {
            // Created lazily on the first tap. A panorama restored in `onCreate` is reused instead
            // of rebuilt.
            if (activity.panoramaFragment == null) {
                activity.panoramaFragment = new PanoramaFragment();
                Bundle b = new Bundle();
                b.putSerializable("selectBean", activity.station);
                activity.panoramaFragment.setArguments(b);
            }
            activity.switchFragment(activity.panoramaFragment);
            activity.titleBar.switchTab(TitleBarView.SECOND_TAB, 300);
        }
    }

    /** 上传图片 */
    static class PanoramaLoadUpListener implements View.OnClickListener {
        private final PictruePanoramaActivity activity;

        PanoramaLoadUpListener(PictruePanoramaActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, LoadUpImagesActivity.class);
            // Passes the same station, from which `LoadUpImagesActivity` builds its upload URL.
            intent.putExtra("selectBean", activity.station);
            activity.startActivity(intent);
        }
    }

    static class PanoramaBackListener implements TitleBarView.OnComeBackClickListener {
        private final PictruePanoramaActivity activity;

        PanoramaBackListener(PictruePanoramaActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onComeBackClick() {
            activity.finish();
        }
    }

}
