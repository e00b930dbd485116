package syvevo.zxbs.controller.bus;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.StationBean;
import syvevo.zxbs.fragment.PanoramaFragment;
import syvevo.zxbs.fragment.PictureFragment;
import syvevo.zxbs.utils.ScreenUtils;
import syvevo.zxbs.view.TitleBarView;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PictruePanoramaActivity extends BaseActivity {
    private FrameLayout contentLayout;
    TextView loadUpButton;
    private android.support.v4.app.y fragmentManager;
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
        fragmentManager = o();
        station = (StationBean) getIntent().getSerializableExtra("selectBean");
        comeFrom = getIntent().getStringExtra("comeFrom");
        initViews();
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
        if (currentFragment == null) {
            pictureFragment = new PictureFragment();
            Bundle b = new Bundle();
            b.putSerializable("selectBean", station);
            pictureFragment.setArguments(b);
            currentFragment = pictureFragment;
        }
        android.support.v4.app.ai b = fragmentManager.a();
        if (currentFragment.isAdded()) {
            b.c(currentFragment).i();
        } else {
            b.a(R.id.fl_content, currentFragment).i();
        }
    }

    private void switchFragment(Fragment targetFragment) {
        try {
            if (isFinishing() || destroyed) {
                return;
            }
            if (currentFragment != targetFragment) {
                android.support.v4.app.ai b = fragmentManager.a();
                if (!targetFragment.isAdded()) {
                    if (currentFragment != null) {
                        b.b(currentFragment)
                                .a(R.id.fl_content, targetFragment).i();
                    } else {
                        b.a(R.id.fl_content, targetFragment).i();
                    }
                } else {
                    if (currentFragment != null) {
                        b.b(currentFragment).c(targetFragment).i();
                    } else {
                        b.c(targetFragment).i();
                    }
                }
                currentFragment = targetFragment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
