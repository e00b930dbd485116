/*
 * Shows bus search results as two swipeable tabs, outbound and return, and hands both tab
 * fragments the same start and end station beans taken from the launching Intent. onCreate must
 * call initView, initData and initEvent in that order: initData needs the views found by initView,
 * and initEvent's page listener casts the fragments that initData built. Selecting a page makes
 * that tab's fragment reload its route list. A string flag in the "check" preferences file keeps a
 * red badge on the top bar until the right-hand title is tapped; that tap opens the custom line
 * screen and marks the flag as seen.
 */
package syvevo.zxbs.controller.bus;

import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.zxbs.BaseFragmentActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.StationSearchBean;
import syvevo.zxbs.fragment.DepartureFragment;
import syvevo.zxbs.fragment.ReturnTripFragment;
import syvevo.zxbs.view.BadgeView;
import syvevo.zxbs.view.ViewPagerIndicator;

import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * @description 公交搜索结果页
 * 
 */
public class BusSearchResultActivity extends BaseFragmentActivity {

	private ViewPagerIndicator mIndicator;
	private ViewPager mViewPager;
	private List<String> mDatas;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Index order matches mDatas and the pager positions: position 0 holds a DepartureFragment and
	 * position 1 a ReturnTripFragment, which onPageSelected relies on when it casts.
	 */
	private List<Fragment> mTabContents = new ArrayList<Fragment>();

	private TextView tv_right_title;
	private RelativeLayout rl_top_bar;

	private StationSearchBean startBean;
	private StationSearchBean endBean;
	
	// 是否是第一次进入定制页面标识
	private static final String SHARPREFER_KEY = "isFirstCheckNearByRoute";
	/**
	 * Stored values of the SHARPREFER_KEY flag; only NOT_FIRST_SEARCH keeps the badge hidden.
	 */
	private static final String FIRST_SEARCH = "first search";
	private static final String NOT_FIRST_SEARCH = "not first search";
	private SharedPreferences preferences;

	/**
	 * Created lazily and set back to null once hidden, so a later refresh builds a new badge.
	 */
	private BadgeView enrollBadge;// 未读小红点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_search_result);

		// 获取传进来的bean，初始化时用
		startBean = (StationSearchBean) getIntent().getSerializableExtra(
				"startBean");
		endBean = (StationSearchBean) getIntent()
				.getSerializableExtra("endBean");
		// initData uses mViewPager and mIndicator from initView, and initEvent needs mTabContents
		// to be filled by initData.
		initView();
		initData();
		initEvent();
	}

	private void initView() {

		initTopBar();

		mViewPager = (ViewPager) findViewById(R.id.id_vp);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
	}

	private void initTopBar() {

		TextView tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(
				R.string.search_result));
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_right_title = (TextView) findViewById(R.id.tv_right_title);
		tv_right_title.setText(getResources().getString(R.string.tab_release));

	}

	/**
	 * 方法作用：初始化mDatas和Fragment
	 * 
	 */
	private void initData() {

		mDatas = Arrays.asList(
				getResources().getString(R.string.departure),
				getResources().getString(R.string.return_trip));

		// Both titles come from the same string resources as the two comparison strings, so each
		// pass of the loop matches exactly one branch.
		Fragment fragment = null;

		// 将tab名称和title区别
		String departure = getResources().getString(R.string.departure);
		String returnTrip = getResources().getString(R.string.return_trip);

		for (String data : mDatas) {

			if (departure.equals(data)) {// 去程

				fragment = new DepartureFragment();
			} else if (returnTrip.equals(data)) {// 返程

				fragment = new ReturnTripFragment();
			}

			// 将出发地和目的地放到bundle中，传到fragment中。
			Bundle args = new Bundle();

			// 如果起点终点为空，则新建对象，供截取数据使用
			if (startBean == null) {

				startBean = new StationSearchBean();
			}

			if (endBean == null) {
				endBean = new StationSearchBean();
			}

			args.putSerializable("startBean", startBean);
			args.putSerializable("endBean", endBean);
			fragment.setArguments(args);

			mTabContents.add(fragment);
		}

		// The adapter does not create fragments; it hands out the ones built above by position.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabContents.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabContents.get(position);
			}
		};

		// 设置数据
		mIndicator.setTabItemTitles(mDatas);
		// 设置适配器
		mViewPager.setAdapter(mAdapter);
		// 设置ViewPager
		mIndicator.setViewPager(mViewPager, 0);

		preferences = getSharedPreferences("check", MODE_PRIVATE);
		if (preferences != null) {
			// 判断是否是第一次进入定制页面
			refreshRightTitle();
		}
	}

	/**
	 * 方法作用：刷新右侧小红点
	 * 
	 */
	private void refreshRightTitle() {

		String isFirstCheckNearByRoute = SharPreferenceTool.getValue(
				preferences, SHARPREFER_KEY);

		// The three tests together mean "anything other than NOT_FIRST_SEARCH": a missing value,
		// "" or FIRST_SEARCH all show the badge.
		if (isFirstCheckNearByRoute == null
				|| "".equals(isFirstCheckNearByRoute)
				|| !NOT_FIRST_SEARCH.equals(isFirstCheckNearByRoute)) {// 如果sharperference中没有保存过，则为第一次查看此页面
			// 标记为第一次查看
			SharPreferenceTool.putValue(preferences, SHARPREFER_KEY,
					FIRST_SEARCH);

			if (enrollBadge == null) {
				// 初始化小标签
				enrollBadge = new BadgeView(this, rl_top_bar);

				// Fixed sizes in dp (a 7x7 dot with a 12 margin on the right and top), converted
				// to pixels for the screen density.
				int width = DensityUtils.dip2px(this, 7);
				int height = DensityUtils.dip2px(this, 7);
				int right = DensityUtils.dip2px(this, 12);
				int top = DensityUtils.dip2px(this, 12);

				// 设置小红点属性
				enrollBadge.setHeight(height);
				enrollBadge.setWidth(width);
				enrollBadge.setBadgeMargin(right, top);
			}

			enrollBadge.show();
		} else {// 不是第一次查看
			// The flag is already NOT_FIRST_SEARCH, so any existing badge is removed and released.
			if (enrollBadge != null) {
				enrollBadge.hide();
				enrollBadge = null;
			}
		}
	}

	private void initEvent() {

		rl_top_bar.setOnTouchListener(new ComeBackListener());
		// viewPager的滑动事件监听，联网获取数据
		mIndicator.setOnPageChangeListener(new ViewPagerIndicator.PageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Both tabs reload with the same arguments; positions other than 0 and 1 are
				// ignored.
				switch (position) {

				case 0:
					DepartureFragment d = (DepartureFragment) mTabContents
							.get(position);
					d.doGetDepartureRouteList(0, 0, "1", true);
					break;

				case 1:
					ReturnTripFragment r = (ReturnTripFragment) mTabContents
							.get(position);
					r.doGetReturnRouteList(0, 0, "1", true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// 个性定制
		tv_right_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(BusSearchResultActivity.this,
						CustomIndividualLineActivity.class);
				startActivity(intent);

				// By the time of this tap, refreshRightTitle has stored either FIRST_SEARCH or
				// NOT_FIRST_SEARCH, so this promotes FIRST_SEARCH to NOT_FIRST_SEARCH and the
				// badge stays hidden on later visits.
				if (preferences != null) {

					// 判断sharperference中是否是第一次查看
					String isFirstCheckNearByRoute = SharPreferenceTool
							.getValue(preferences, SHARPREFER_KEY);
					if (isFirstCheckNearByRoute != null
							&& !"".equals(isFirstCheckNearByRoute)
							&& FIRST_SEARCH
									.equals(isFirstCheckNearByRoute)) {
						// 如果是第一次查看，则标识为不是第一次查看此页面
						SharPreferenceTool.putValue(preferences, SHARPREFER_KEY,
								NOT_FIRST_SEARCH);
					}
				}

				// Hides the badge at once, without waiting for the next refreshRightTitle.
				if (enrollBadge != null) {
					enrollBadge.hide();
					enrollBadge = null;
				}

			}
		});
	}
}
