/*
 * Shows two tabs, routes the user initiated and routes they enrolled in, as fragments in a
 * ViewPager linked to a ViewPagerIndicator. Each time a page is selected, its fragment is told to
 * load its list again with the arguments (0, true, 0). The top-right button opens
 * CustomIndividualLineActivity and closes this screen. onCreate must run initView before initData,
 * because initData reads the pager's id and binds both views.
 */
package syvevo.zxbs.controller.bus;

import syvevo.zxbs.BaseFragmentActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.fragment.MyEnrollFragment;
import syvevo.zxbs.fragment.MyInitiateFragment;
import syvevo.zxbs.view.ViewPagerIndicator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyInitiateRouteActivity extends BaseFragmentActivity {
    private RelativeLayout rl_top_bar;
    private TextView tv_right_title;
    private ViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    /**
     * Order matches the tab titles: index 0 holds the initiate fragment and index 1 the enroll
     * fragment, which the casts in onPageSelected rely on.
     */
    private List<Fragment> mTabContents = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_initiate_route);
        initView();
        initData();
        initEvent();
    }

    // 事件监听
    private void initEvent() {
        // 设置返回点击事件
        rl_top_bar.setOnTouchListener(new ComeBackListener());
        // 设置viewPager 滑动的监听事件
        mIndicator.setOnPageChangeListener(new ViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                case 0:
                    // The cast holds because initData put the initiate fragment, or its restored
                    // instance, at index 0.
                    MyInitiateFragment initiateFragment = (MyInitiateFragment) mTabContents.get(position);
                    // 我发起的线路默认是0
                    initiateFragment.doGetMyInitiateRouteList(0, true, 0);
                    break;
                case 1:
                    MyEnrollFragment enrollFragment = (MyEnrollFragment) mTabContents.get(position);
                    // 我报名的默认 0
                    enrollFragment.doGetMyEnrollRouteList(0, true, 0);

                    break;

                default:
                    break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 右上角一个跳转到发布页的动作
        tv_right_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is finished after the start, so going back from the new screen skips
                // it.
                Intent intent = new Intent(MyInitiateRouteActivity.this, CustomIndividualLineActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    private void initData() {
        // 数据源
        List<String> mDatas = Arrays.asList(this.getResources().getString(R.string.my_initiate),
                this.getResources().getString(R.string.my_enroll));
        Fragment fragment = null;
        String my_initiate = this.getResources().getString(R.string.my_initiate);
        String my_enroll = this.getResources().getString(R.string.my_enroll);
        for (String data : mDatas) {
            if (my_initiate.equals(data)) {
                // 我发起
                fragment = new MyInitiateFragment();
            } else if (my_enroll.equals(data)) {
                fragment = new MyEnrollFragment();
            }
            // After recreation the pager's fragment manager already holds this tab's fragment.
            Fragment restored = getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + mViewPager.getId() + ":" + mTabContents.size());
            mTabContents.add(restored != null ? restored : fragment);
        }

        // 初始化适配器
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTabContents.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Only called when the fragment manager holds no fragment for this position, so
                // restored fragments are reused instead.
                return mTabContents.get(position);

            }
        };
        mIndicator.setTabItemTitles(mDatas);// 设置标题
        mViewPager.setAdapter(mAdapter);// 设置填充内容
        // Links the indicator to the pager with tab 0 as the starting tab.
        mIndicator.setViewPager(mViewPager, 0);// 设置关联的ViewPager
    }

    private void initView() {
        initTopBar();
        mViewPager = (ViewPager) findViewById(R.id.id_vp);
        mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        tv_right_title = (TextView) findViewById(R.id.tv_right_title);
        tv_right_title.setText(getResources().getString(R.string.tab_release));
    }

    private void initTopBar() {
        TextView tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
        tv_middle_title.setText(this.getResources().getString(R.string.initiate_record));
        rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
    }
}
