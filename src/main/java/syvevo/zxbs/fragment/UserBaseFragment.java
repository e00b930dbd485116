/*
 * Base fragment for a bus-route search screen with two modes: points inside one city and areas
 * between cities. Each mode has a start and an end input. Suggestions come from LitePal history
 * tables, a server suggestion endpoint for city points, and a cached metadata list of city areas.
 * onActivityCreated builds the shared lists, adapters and area data but touches no views, so a
 * subclass must assign every view field before calling the view methods. Text watchers are
 * attached by switchToCity/switchToInterCity and removed before any code-driven setText, so
 * filling an input does not clear the chosen point. Cards, tab bar and cancel icon move through
 * chained ObjectAnimator listeners, and first-run guides run in order from SharedPreferences
 * flags.
 */
package syvevo.zxbs.fragment;

import syvevo.lib.LibApplication;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.AreaListAdapter;
import syvevo.zxbs.adapter.CitySuggestionAdapter;
import syvevo.zxbs.adapter.IntercityLineAdapter;
import syvevo.zxbs.adapter.RouteResultAdapter;
import syvevo.zxbs.beans.CustomLineSearchBean;
import syvevo.zxbs.beans.HomePageAdcolumnBean;
import syvevo.zxbs.beans.InterAreaBean;
import syvevo.zxbs.beans.InterCityRoute;
import syvevo.zxbs.beans.MetaDataBean;
import syvevo.zxbs.beans.RouteSearchBean;
import syvevo.zxbs.beans.SearchSuggestionBean;
import syvevo.zxbs.component.GuideComponent1;
import syvevo.zxbs.component.GuideComponent2;
import syvevo.zxbs.component.GuideComponent3;
import syvevo.zxbs.component.GuideComponent4;
import syvevo.zxbs.beans.LineNowBean;
import syvevo.zxbs.beans.MainPageRoutesBean;
import syvevo.zxbs.controller.bus.ChooseToBookActivity2;
import syvevo.zxbs.controller.bus.CustomIndividualLineActivity;
import syvevo.zxbs.controller.bus.HomePagerAdContentActivity;
import syvevo.zxbs.utils.LineDataLoader;
import syvevo.zxbs.utils.SafeClickListener;
import syvevo.zxbs.utils.ScreenUtils;
import syvevo.zxbs.utils.StatisticsUtils;
import syvevo.zxbs.utils.ThemeUtil;
import syvevo.zxbs.utils.ViewUtils;
import syvevo.zxbs.view.SyvevoEditTextView;
import syvevo.zxbs.view.SyvevoImageCycleView;
import syvevo.zxbs.view.MyListView;
import syvevo.zxbs.view.MyScrollview;
import syvevo.zxbs.view.ScollLinearlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.litepal.crud.DataSupport;
import syvevo.lib.MyAsyncHttpResponseHandler;

/**
 * 新用户城市搜索和老用户站点搜索的基类
 */
public abstract class UserBaseFragment extends BaseFragmentV4 {
    /**
     * 传递回首页的key
     */
    public static final String GO_TO_MAIN_KEY = "GO_TO_MAIN";
    /**
     * Durations in milliseconds: 250 for the tab-bar slide, 350 for card slides, and 300 for start
     * delays and the top-card slide in applySearchState.
     */
    private static final int SHORT_ANIM_DURATION = 250;
    protected static final int MEDIUM_ANIM_DURATION = 350;
    protected static final int DEFAULT_ANIM_DELAY = 300;
    /**
     * 选中城市内tab标记
     */
    protected static final int TAB_CITY_INDEX = 0;
    /**
     * 选中城际tab标记
     */
    protected static final int TAB_INTERCITY_INDEX = 1;
    /**
     * 动画延时时长
     */
    protected static final int ANIM_DELAY_MS = 300;
    /**
     * Used for the 600 ms horizontal slides of the search panel and result layout, and as one of
     * the two start delays in slideSearchPanelIn.
     */
    protected static final int LONG_ANIM_DURATION = 600;
    /**
     * Minimum gap in milliseconds that isThrottled compares against; it is static but not final.
     */
    private static int CLICK_THROTTLE_MS = 1200;
    /**
     * Created in onActivityCreated; a click opens search mode with tab 1, the same as toggleSearch
     * does when the panel is hidden.
     */
    protected BackClickListener backClickListener;
    protected Activity activity;
    protected LibApplication app;
    /**
     * Screen width divided by 1.8685122 and truncated. For example, a 1080 px wide screen gives
     * 577 px. It is the ad carousel height, the base of collapsedHeight and the scroll limit in
     * ScrollListener.
     */
    protected int mapHeight;
    /**
     * The four watchers are attached to the inputs by switchToCity/switchToInterCity and detached
     * by removeCityTextWatchers/removeStartTextWatchers.
     */
    protected DownSearchWatcher downSearchWatcher;
    protected UpSearchWatcher upSearchWatcher;
    protected DownInterCityWatcher interCityEndWatcher;
    protected UpInterCityWatcher interCityStartWatcher;
    /**
     * 屏幕高度
     */
    protected float screenHeight;
    /**
     * Flat list of one bean per city and area, filled by buildAreaList from metadata;
     * filterInterAreas searches only this list.
     */
    protected List<InterAreaBean> allInterAreas;
    /**
     * Backs interAreaAdapter and is cleared and refilled in place before notifyDataSetChanged; the
     * list object itself is never replaced.
     */
    protected List<InterAreaBean> interAreaSuggestions;
    protected AreaListAdapter<InterAreaBean> interAreaAdapter;
    protected SearchTab searchTab;
    protected IntercityLineAdapter intercityLineAdapter;
    /**
     * Backs intercityLineAdapter, which receives this list in initAdapters.
     */
    protected List<InterCityRoute.IntercityLineBean> intercityLines;
    /**
     * Backs citySuggestionAdapter and, like interAreaSuggestions, is only mutated in place by
     * applyCitySuggestions.
     */
    protected List<SearchSuggestionBean> citySuggestions;
    protected CitySuggestionAdapter citySuggestionAdapter;
    protected RouteResultAdapter routeResultAdapter;
    /**
     * 选择起点的城际站点
     */
    protected InterAreaBean startArea;
    /**
     * 选择终点的城际站点
     */
    protected InterAreaBean endArea;
    /**
     * 保存上一次查询的起点城际站点
     */
    protected InterAreaBean savedStartArea;
    /**
     * 保存上一次查询的终点城际站点
     */
    protected InterAreaBean savedEndArea;
    protected LinearLayout searchPanel;
    protected ImageView cityLogo;
    /**
     * 城内搜索栏
     */
    protected RelativeLayout cityPanel;
    /**
     * 城际搜索栏
     */
    protected RelativeLayout interCityPanel;
    /**
     * 起点选择
     */
    protected SyvevoEditTextView cityStartInput;
    /**
     * 终点选择
     */
    protected SyvevoEditTextView cityEndInput;
    /**
     * 起点选择
     */
    protected SyvevoEditTextView interCityStartInput;
    /**
     * 终点选择
     */
    protected SyvevoEditTextView interCityEndInput;
    protected MyListView resultList;
    protected RecyclerView recyclerList;
    protected ImageView cityUpArrow;
    protected ImageView cityDownArrow;
    protected ImageView interCityUpArrow;
    protected ImageView interCityDownArrow;
    /**
     * 结果页面内容
     */
    protected ScollLinearlayout searchResultLayout;
    /**
     * Chooses which adapter resultList uses, which branch onSuggestionSelected takes and which
     * list BackgroundLoader refreshes; only switchToCity/switchToInterCity change it.
     */
    protected SearchMode searchMode = SearchMode.CITY;
    /**
     * 选中的tab标记
     */
    protected int selectedTab = TAB_CITY_INDEX;
    /**
     * The chosen city points. The watchers set them to null on every edit, so a value is present
     * only after a list pick or code-driven fill, and confirmSearch requires it.
     */
    protected SearchSuggestionBean startSuggestion;
    protected SearchSuggestionBean endSuggestion;
    /**
     * 搜索结果列表
     */
    protected List<RouteSearchBean> routeResults = null;
    /**
     * 保存上一次查询的起点
     */
    protected SearchSuggestionBean savedStartSuggestion;
    /**
     * 保存上一次查询的终点
     */
    protected SearchSuggestionBean savedEndSuggestion;
    /**
     * 广告切换控件
     */
    protected SyvevoImageCycleView adCycleView;
    protected CardView searchCard;
    protected ObjectAnimator slideAnimator;
    protected ArrayList<String> adUrls;
    protected ArrayList<HomePageAdcolumnBean> adBeans;
    protected ImageView cityStartIcon;
    protected ImageView cityEndIcon;
    /**
     * Decides whether a picked suggestion fills the start input (true) or the end input (false) in
     * onSuggestionSelected; interCityStartActive does the same for the intercity inputs.
     */
    protected boolean cityStartActive = false;
    protected boolean interCityStartActive = false;
    /**
     * 85% of mapHeight, truncated; 577 gives 490. Each card slide offset is measured from this
     * value.
     */
    protected int collapsedHeight;
    protected ImageView backgroundImage;
    protected MyScrollview pullRefreshScroll;
    protected CardView topCard;
    protected ImageView menuIcon;
    /**
     * Base top margin of the menu icon; ScrollListener adds the scroll Y to it.
     */
    protected float headerOffset;
    protected LinearLayout cityHeaderLayout;
    protected LinearLayout interCityHeaderLayout;
    protected LinearLayout cityRouteLayout;
    protected LinearLayout interCityRouteLayout;
    protected View cityResultHeader;
    protected View interCityResultHeader;
    protected ImageView cityRouteIcon;
    protected ImageView interCityRouteIcon;
    protected ImageView cityVerticalLine;
    protected ImageView oldUserVerticalLine;
    protected ImageView interCityVerticalLine;
    protected TextView cityTab;
    protected TextView interCityTab;
    protected SharedPreferences prefs;
    protected LinearLayout tabBar;
    protected ImageView cancelSearchIcon;
    protected LinearLayout cityGuideAnchor;
    protected LinearLayout interCityGuideAnchor;
    protected View interCityIndicator;
    protected View cityIndicator;
    LineDataLoader metaDataLoader;
    protected int tabOffsetPx;
    /**
     * Set to 0 by confirmSearch before onSearchStateChanged; pageState reports whether it is still
     * 0.
     */
    protected int transitionIndex;
    HomePageAdcolumnBean clickedAd;
    /**
     * Time of the previous isThrottled call in epoch milliseconds; it starts at 0, so the first
     * call always passes.
     */
    private long lastClickTime;
    private MenuListener menuListener;
    /**
     * Width saved by animateCancelIconOut before it shrinks the icon to 0; applySearchState(0)
     * restores it, and 0 means no width has been saved yet.
     */
    private int cancelIconWidth;
    /**
     * Built in the field initializer with only a reference to this fragment; it reads adBeans when
     * a click arrives.
     */
    private SyvevoImageCycleView.ImageCycleViewListener adListener = new AdCycleListener(this);
    protected boolean searching;
    protected boolean isnotNetwork;
    protected boolean sloweNetwork;
    protected boolean needTransition;
    protected boolean havelistRout;
    protected List<RouteSearchBean> routeResultList;
    protected boolean dropBarrier;
    protected int index;
    protected List<InterCityRoute.IntercityLineBean> intercityLineList;
    protected boolean scrollStart;
    protected boolean scrollStart2;
    protected boolean upScoll;
    protected View loadingPanel;
    protected LinearLayout cityContainer;
    protected LinearLayout interCityContainer;
    protected boolean needToComplete;
    protected boolean pendingTab;
    protected Object pendingTabItem;
    protected Object temporaryTabItem;
    protected String jumpAction;
    protected boolean isRequestStartLocation;
    protected boolean crowdRouteSource;
    protected int tabHeight;
    protected int headerHeight;
    protected int searchCardMargin;

    /**
     * 滚动时移动广告和菜单图标
     */
    protected class ScrollListener implements MyScrollview.OnScollChangedListener {
        /**
         * Recomputed on every scroll event from mapHeight, so a later change to mapHeight is
         * picked up.
         */
        int scrollOffset = 0;
        /**
         * Read when a ScrollListener is constructed, so menuIcon must already be assigned. The
         * same params object is then changed and reapplied on each scroll.
         */
        final RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams) menuIcon.getLayoutParams();

        @Override
        public void onScrollChanged(View scrollView, int newX, int newY, int oldX, int oldY) {
            // Limit is mapHeight minus 76 dp; above it the menu icon's margin is no longer
            // updated.
            scrollOffset = mapHeight - DensityUtils.dip2px(activity, 76f);
            // Parallax: the ads move by 0.618 of the scroll in the opposite sense. For example,
            // newY 100 gives scrollTo(0, -61).
            adCycleView.scrollTo(0, (int) (-newY * 0.618));
            // The margin grows with the scroll only up to the limit. If a fling jumps past it, the
            // margin keeps the last value applied below the limit.
            if (newY <= scrollOffset) {
                headerLayoutParams.topMargin = (int) (headerOffset + newY);
                menuIcon.setLayoutParams(headerLayoutParams);
            }
        }
    }

    /**
     * Order matters: activity must be set before prefs, app and the pixel helpers use it, and app
     * must be set before initAdapters reads app.mLocation. loadMetaData runs last because it
     * appends to allInterAreas.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // This private file "check" holds the showGuide1 to showGuide4 flags and the customer_id
        // value written by updateVIP.
        prefs = activity.getSharedPreferences("check", Context.MODE_PRIVATE);
        app = (LibApplication) activity.getApplication();
        mapHeight = (int) (ScreenUtils.getScreenWidth((Context) activity) / 1.8685122F);
        // For example, mapHeight 577 gives (int)(490.45) = 490.
        collapsedHeight = (int) (mapHeight * 0.85);
        screenHeight = ScreenUtils.getScreenHeight(activity);
        allInterAreas = new ArrayList<>();
        metaDataLoader = new LineDataLoader();
        // 10.5 dp in pixels; slideTabBarOut and slideTabBarIn add it to the tab bar width.
        tabOffsetPx = DensityUtils.dip2px(activity, 10.5f);
        backClickListener = new BackClickListener();
        initAdapters();
        loadMetaData();
    }

    /**
     * Each list is handed to its adapter here and afterwards only cleared or appended to before
     * notifyDataSetChanged.
     */
    private void initAdapters() {
        interAreaSuggestions = new ArrayList<>();
        initInterAreas();
        interAreaAdapter = new InterAreaAdapter(this, activity, R.layout.inter_area_item, interAreaSuggestions);
        intercityLines = new ArrayList<>();
        intercityLineAdapter = new IntercityLineAdapter(intercityLines, activity);
        citySuggestions = new ArrayList<>();
        citySuggestionAdapter = new CitySuggestionAdapter(activity, citySuggestions);
        routeResults = new ArrayList<>();
        routeResultAdapter = new RouteResultAdapter(activity, routeResults);
    }

    /**
     * When a location exists, seeds two entries: the located city alone, and the city with its
     * district. Both use the raw city name, which still carries any 市 that getCityName would
     * strip.
     */
    private void initInterAreas() {
        if (null != app.mLocation) {
            InterAreaBean cityArea = new InterAreaBean();
            cityArea.setCity(app.mLocation.getCity());
            interAreaSuggestions.add(cityArea);
            InterAreaBean districtArea = new InterAreaBean();
            districtArea.setCity(app.mLocation.getCity());
            districtArea.setArea(getDistrictName());
            interAreaSuggestions.add(districtArea);
        }
    }

    /**
     * Cached metadata is applied at once. Otherwise a request is started and the callback later
     * fills allInterAreas. Cached metadata with no city areas leaves the list empty and sends no
     * request.
     */
    private void loadMetaData() {
        MetaDataBean metaData = metaDataLoader.getCachedMetaData(activity);
        if (null != metaData) {
            List<MetaDataBean.CityLineAreasBean> cityLineAreas = metaData.getCityLineAreas();
            if (null != cityLineAreas) {
                buildAreaList(cityLineAreas);
            }
        } else {
            // The listener is registered right after the request is issued; MetaDataLoadCallback
            // then reads the data through getMetaData.
            metaDataLoader.requestMetaData(activity, false);
            metaDataLoader.setOnLoadListener(new MetaDataLoadCallback(this));
        }
    }

    /**
     * Flattens each city's area names into one bean per area, appended to allInterAreas. For
     * example, a city with areas [a, b] adds two beans, and a city with a null area list adds
     * none.
     */
    private void buildAreaList(List<MetaDataBean.CityLineAreasBean> cityLineAreas) {
        for (MetaDataBean.CityLineAreasBean l : cityLineAreas) {
            List<String> area = l.getArea();
            if (null != area) {
                for (String s : area) {
                    InterAreaBean b = new InterAreaBean();
                    b.setCity(l.getCity());
                    b.setArea(s);
                    allInterAreas.add(b);
                }
            }
        }
    }

    /**
     * Returns null before onActivityCreated or once the fragment is detached; the isXAtCurrent
     * checks use this to return false instead of reading resources.
     */
    protected Resources getResourcesSafe() {
        return activity == null || !isAdded() ? null : activity.getResources();
    }

    /**
     * @return 是否没有可用的城市定位信息
     */
    protected boolean isLocationUnavailable() {
        // Unavailable when app, its location or the location's city is missing, or when
        // getLocType() returns 62. The || only reads getLocType after the first part has confirmed
        // the location is present.
        return !(app != null && app.mLocation != null && app.mLocation.getCity() != null)
                || app.mLocation.getLocType() == 62;
    }

    @Nullable
    protected String getCityDistrictName() {
        // Returns "" when there is no city, otherwise "city-district" built by string
        // concatenation. For example, 杭州市 and 西湖区 give 杭州-西湖区.
        return null == getCityName() ? "" : getCityName() + "-" + getDistrictName();
    }

    /**
     * Returns null when there is no location.
     */
    protected String getCityName() {
        String city = null;
        if (app.mLocation != null) {
            city = app.mLocation.getCity();
            // If 市 appears anywhere in the name, the final character is dropped. For example, 杭州市
            // becomes 杭州.
            if (city != null && city.contains("市")) {
                city = city.substring(0, city.length() - 1);
            }
        }
        return city;
    }

    @Nullable
    protected String getDistrictName() {
        // Null when there is no location, so callers that call equals on the result need a
        // location first.
        return null == app.mLocation ? null : app.mLocation.getDistrict();
    }

    protected void showCityPanel() {
        cityPanel.setVisibility(View.VISIBLE);
        interCityPanel.setVisibility(View.GONE);
    }

    protected void showInterCityPanel() {
        cityPanel.setVisibility(View.GONE);
        interCityPanel.setVisibility(View.VISIBLE);
    }

    /**
     * The list height is recomputed first; the scroll to row 0 is posted so it runs after the
     * resize is laid out.
     */
    protected void resetListScroll() {
        ViewUtils.setListViewHeight(resultList);
        resultList.post(new ScrollToTopTask(this));
    }

    /**
     * A null or empty history is replaced by a new ArrayList, because populateInterAreas inserts
     * at indexes 0 and 1 into whatever list it receives.
     */
    protected void refreshInterCityList() {
        List<InterAreaBean> areas = loadInterAreaHistory();
        if (null == areas || areas.size() == 0) {
            areas = new ArrayList<>();
        }
        showResultCard();
        populateInterAreas(areas);
    }

    /**
     * 填充城际浮层
     *
     * @param areas 搜索历史
     */
    private void populateInterAreas(List<InterAreaBean> areas) {
        // The history list passed in is changed: when a location exists, index 0 gets the selected
        // city alone and index 1 the located city with its district, both ahead of the history.
        interAreaSuggestions.clear();
        if (!isLocationUnavailable() && app.mLocation != null) {
            InterAreaBean cityArea = new InterAreaBean();
            // Uses app.current_city, the chosen city, not the located one; getStartCityName strips
            // 市 the same way getCityName does.
            cityArea.setCity(getStartCityName());
            areas.add(0, cityArea);
            InterAreaBean currArea = new InterAreaBean();
            currArea.setCity(getCityName());
            currArea.setArea(app.mLocation.getDistrict());
            areas.add(1, currArea);
        }
        interAreaSuggestions.addAll(areas);
        showResultCard();
        interAreaAdapter.notifyDataSetChanged();
        ViewUtils.setListViewHeight(resultList);
    }

    /**
     * Same 市 stripping as getCityName, but applied to app.current_city; returns null when that is
     * null.
     */
    private String getStartCityName() {
        String city = null;
        if (app.current_city != null) {
            city = app.current_city;
            if (city != null && city.contains("市")) {
                city = city.substring(0, city.length() - 1);
            }
        }
        return city;
    }

    protected void showResultCard() {
        searchCard.setVisibility(View.VISIBLE);
    }

    /**
     * 搜索历史
     *
     * @return 搜索历史
     */
    private List<InterAreaBean> loadInterAreaHistory() {
        // Newest first, since later saves get higher ids.
        return DataSupport.order("id desc").find(InterAreaBean.class);
    }

    /**
     * 刷新广告
     */
    public void reloadAds() {
        // Rebuilds the carousel from IApplication.adcolumnBeans for the current city.
        loadAdImages();
    }

    /**
     * 筛选符合条件的城际站点数据，并更新到列表
     *
     * @param s 输入框中的文字
     */
    private void filterInterAreas(String s) {
        // Scans every known area. A city-only entry is added once per matching city; the contains
        // check relies on InterAreaBean.equals. The area itself is added when "city-area" contains
        // the text. For example, "杭" over 杭州/西湖 and 杭州/滨江 gives [杭州, 杭州-西湖, 杭州-滨江].
        interAreaSuggestions.clear();
        for (InterAreaBean b : allInterAreas) {
            if (b.getCity().contains(s)) {
                InterAreaBean cityArea = new InterAreaBean();
                cityArea.setCity(b.getCity());
                if (!interAreaSuggestions.contains(cityArea)) {
                    interAreaSuggestions.add(cityArea);
                }
            }
            if ((b.getCity() + "-" + b.getArea()).contains(s)) {
                interAreaSuggestions.add(b);
            }
        }
        // No match hides the card instead of showing an empty list; otherwise the list is redrawn,
        // resized, scrolled to the top and shown.
        if (interAreaSuggestions.isEmpty()) {
            hideResultCard();
        } else {
            interAreaAdapter.notifyDataSetChanged();
            resetListScroll();
            showResultCard();
        }
    }

    /**
     * Replaces startArea with a new bean for the located city and district, flagged as the current
     * position; getCityName and getDistrictName may return null.
     */
    protected void setCurrentLocationArea() {
        startArea = new InterAreaBean();
        startArea.setCity(getCityName());
        startArea.setArea(getDistrictName());
        startArea.setCurrPosition(true);
    }

    /**
     * 所有展开双向箭头恢复
     */
    protected void resetDownArrows() {
        // Puts both end-input arrows back to the down-arrow image and tag.
        expandCityDownArrow();
        expandInterCityDownArrow();
    }

    /**
     * 所有展开双向箭头恢复
     */
    protected void resetUpArrows() {
        expandCityUpArrow();
        expandInterCityUpArrow();
    }

    /**
     * 查找和已经查询过的结果列表里匹配的对象，只适用于城内搜索
     *
     * @param point 匹配条件
     * @param historySuggestions 已经查询过的结果列表
     * @return 匹配到的结果，如果最近没有搜索过，将返回null
     */
    protected SearchSuggestionBean findMatchingSuggestion(SearchSuggestionBean point, List<SearchSuggestionBean> historySuggestions) {
        // Linear scan with equals. It returns the stored history element rather than point, so the
        // caller can delete or save that persisted row. A null list gives null.
        if (null != historySuggestions) {
            for (SearchSuggestionBean bean : historySuggestions) {
                if (bean.equals(point)) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * 该城际站点是否已经被搜索过
     *
     * @param interAreaBean 站点对象
     * @param historyAreas 已经查询过的结果列表
     * @return 是, 否
     */
    protected boolean containsArea(InterAreaBean interAreaBean, List<InterAreaBean> historyAreas) {
        // historyAreas must not be null, because contains is called on it directly; matching
        // depends on InterAreaBean.equals.
        return historyAreas.contains(interAreaBean);
    }

    /**
     * 判断该地点是否为当前的地点
     *
     * @param interAreaBean 搜索历史中的地点对象
     * @return 是否和当前的地点一样
     */
    protected boolean isCurrentArea(InterAreaBean interAreaBean) {
        // False when no city is known. Otherwise true for a bean in the current city whose area
        // is empty, or whose area equals the current district.
        boolean isCurrent = true;
        // Both comparison branches call getCityName again, so each check reads the current
        // location afresh.
        if (getCityName() == null) {
            isCurrent = false;
        } else if ((StringUtils.isEmpty(interAreaBean.getArea()) && getCityName().equals(interAreaBean.getCity())) ||
                (getCityName().equals(interAreaBean.getCity()) &&
                        getDistrictName().equals(interAreaBean.getArea()))) {
            isCurrent = true;
        } else {
            isCurrent = false;
        }
        return isCurrent;
    }

    /**
     * 返回站点名称
     *
     * @param areaBean 站点对象
     * @return 站点名称
     */
    @Nullable
    protected String getAreaLabel(InterAreaBean areaBean) {
        // For example, city 杭州 with empty area gives "杭州", and area 西湖 gives "杭州-西湖".
        return StringUtils.isEmpty(areaBean.getArea()) ? areaBean.getCity() :
                areaBean.getCity() + "-" + areaBean.getArea();
    }

    /**
     * The Handler is tied to the calling thread's looper; after time ms, EditFocusTask focuses the
     * field and asks for the soft keyboard.
     */
    protected void focusEditTextDelayed(EditText editText, int time) {
        new Handler().postDelayed(new EditFocusTask(this, editText), time);
    }

    /**
     * Keeps the five newest city history rows. For example, ids 1 to 7 load as 7..1, indexes 5 and
     * 6 (ids 2 and 1) are deleted, and the reload returns 7..3.
     */
    protected void refreshCitySuggestions() {
        List<SearchSuggestionBean> suggestions = loadSuggestionHistory();
        if (null == suggestions || suggestions.size() == 0) {
            suggestions = new ArrayList<>();
        } else {
            if (suggestions.size() > 5) {
                // 只保存前5个历史站点
                for (int i = 5; i < suggestions.size(); i++) {
                    suggestions.get(i).delete();
                }
                // 重新加载历史
                suggestions = loadSuggestionHistory();
            }
        }
        showResultCard();
        applyCitySuggestions(suggestions);
    }

    /**
     * 城内搜索历史
     *
     * @return 搜索历史
     */
    private List<SearchSuggestionBean> loadSuggestionHistory() {
        // Newest first by descending id, which refreshCitySuggestions relies on when it trims from
        // index 5 onward.
        return DataSupport.order("id desc").find(SearchSuggestionBean.class);
    }

    /**
     * 填充城内搜索的浮层
     */
    private void applyCitySuggestions(List<SearchSuggestionBean> suggestions) {
        // The location row is added only when a location exists and the selected city equals the
        // located city. It goes to index 0 of the given list, which is then copied into
        // citySuggestions.
        citySuggestions.clear();
        if (!isLocationUnavailable()) {
            String startCity = app.current_city;
            String currCity = app.location_city;
            if (startCity != null && !"".equals(startCity) && startCity.equals(currCity)) { // 选择的城市和定位城市相同才显示当前定位
                SearchSuggestionBean dto = new SearchSuggestionBean();
                dto.setCurrPosition(true);
                dto.setCity(startCity);
                // Type 1 marks a map point, the kind onSuggestionSelected saves to history and
                // removeInvalidSuggestions checks for coordinates.
                dto.setType(1);
                if (app.mLocation != null) {
                    dto.setName(app.mLocation.getStreet());
                    dto.setArea(app.mLocation.getAddrStr());
                }
                // Coordinates are copied as strings from app.mLatLng.
                dto.setLng(app.mLatLng.longitude + "");
                dto.setLat(app.mLatLng.latitude + "");
                suggestions.add(0, dto); // 添加当前定位
            }
        }
        citySuggestions.addAll(suggestions);
        showResultCard();
        citySuggestionAdapter.notifyDataSetChanged();
        ViewUtils.setListViewHeight(resultList);
    }

    /**
     * Sends one GET per call with the selected city and the typed text. SuggestionRequestHandler
     * filters the reply and fills the list when it arrives; false is passed as its isShow flag.
     */
    protected void fetchSuggestions(String name) {
        AsyncHttpClient httpClient = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("cityName", app.current_city);
        params.put("text", name);
        httpClient.get(IApplication.SERVER_URL + "/app_lineInfo/suggestion", params, new SuggestionRequestHandler(this, activity, false));
    }

    /**
     * 删除无效的搜索历史
     *
     * @param suggestions 有可能包含无效历史的搜索历史
     */
    private void removeInvalidSuggestions(List<SearchSuggestionBean> suggestions) {
        // Only type 1 entries are checked. An entry is removed when latitude or longitude is
        // empty, or when both parse to zero. For example, "0" with "0.0" is removed, and "30.2"
        // with "" is removed. Non-numeric text makes the BigDecimal constructor throw
        // NumberFormatException.
        if (null != suggestions) {
            Iterator<SearchSuggestionBean> searchHistory = suggestions.iterator();
            while (searchHistory.hasNext()) {
                SearchSuggestionBean dto = searchHistory.next();
                if (1 == dto.getType()) {
                    BigDecimal lat = null, lng = null;
                    if (StringUtils.isNotEmpty(dto.getLat())) {
                        lat = new BigDecimal(dto.getLat());
                    }
                    if (StringUtils.isNotEmpty(dto.getLng())) {
                        lng = new BigDecimal(dto.getLng());
                    }
                    // At most one of the two removes can run for an entry, because the second
                    // needs both values present.
                    if (lat == null || lng == null) {
                        searchHistory.remove();
                    }
                    if (lat != null && lng != null && lat.doubleValue() == 0.0 && lng.doubleValue() == 0.0) {
                        searchHistory.remove();
                    }
                }
            }
        }
    }

    /**
     * 在搜索栏弹出和搜索浮层收起时刷新搜索栏的内容
     */
    public void refreshInputs() {
        // Watchers are removed first: each watcher sets the chosen point to null and starts a
        // lookup, so the setText calls below would otherwise undo the fill. Watchers stay off
        // until switchToCity/switchToInterCity re-add them.
        removeCityTextWatchers();
        removeStartTextWatchers();
        // With no location, a visible result layout clears both modes, and a hidden one restores
        // the last searched points. With a location, a visible result layout fills the current
        // position when the chosen city is the located one and clears otherwise; a hidden one
        // restores the saved points.
        if (isLocationUnavailable()) { // 没有定位城市
            if (isResultPanelVisible()) {
                clearCityInputs();
                clearInterCityInputs();
            } else {
                restoreSavedSuggestions();
                restoreSavedAreas();
            }
        } else {
            if (isResultPanelVisible()) {
                if (isCurrentCitySearch()) {
                    setCityCurrentLocation();
                    setInterCityCurrentLocation();
                } else {
                    clearCityInputs();
                    clearInterCityInputs();
                }
            } else {
                restoreCityInputs();
                restoreInterCityInputs();
            }
        }
        // Whatever branch ran, all four inputs end with cursor and clear icon hidden.
        cityStartInput.setClearIconVisible(false);
        cityStartInput.setCursorVisible(false);
        cityEndInput.setClearIconVisible(false);
        cityEndInput.setCursorVisible(false);
        interCityStartInput.setClearIconVisible(false);
        interCityStartInput.setCursorVisible(false);
        interCityEndInput.setClearIconVisible(false);
        interCityEndInput.setCursorVisible(false);
    }

    protected void removeStartTextWatchers() {
        interCityStartInput.removeTextChangedListener(interCityStartWatcher);
        interCityEndInput.removeTextChangedListener(interCityEndWatcher);
    }

    /**
     * The start input shows "city-district" for the location and the end is cleared; the cursor
     * moves after the last character.
     */
    private void setInterCityCurrentLocation() {
        interCityStartInput.setText(getCityDistrictName());
        setCurrentLocationArea();
        interCityEndInput.setText("");
        endArea = null;
        interCityStartInput.setSelection(interCityStartInput.getText().toString().length()); // 光标定位到最后
    }

    /**
     * The bean gets only the current-position flag here; confirmSearch fills its coordinates,
     * address and city when the start input still shows the current_location text.
     */
    protected void setCityCurrentLocation() {
        cityStartInput.setText(R.string.current_location);
        startSuggestion = new SearchSuggestionBean();
        startSuggestion.setCurrPosition(true);
        cityEndInput.setText("");
        endSuggestion = null;
        cityStartInput.setSelection(cityStartInput.getText().toString().length());
    }

    /**
     * 恢复上一次查询的城际站点
     */
    private void restoreSavedAreas() {
        // Only overwrites when a saved value exists; otherwise the input text and the chosen area
        // stay as they are.
        if (savedStartArea != null) {
            interCityStartInput.setText(getAreaLabel(savedStartArea));
            startArea = savedStartArea;
        }
        if (savedEndArea != null) {
            interCityEndInput.setText(getAreaLabel(savedEndArea));
            endArea = savedEndArea;
        }
    }

    /**
     * 恢复上一次查询的城内站点
     */
    private void restoreSavedSuggestions() {
        // Same as restoreSavedAreas for city points, writing the saved bean's name into each
        // input.
        if (savedStartSuggestion != null) {
            cityStartInput.setText(savedStartSuggestion.getName());
            startSuggestion = savedStartSuggestion;
        }
        if (savedEndSuggestion != null) {
            cityEndInput.setText(savedEndSuggestion.getName());
            endSuggestion = savedEndSuggestion;
        }
    }

    /**
     * Clears text and selection together, so neither input keeps a chosen area behind an empty
     * text.
     */
    private void clearInterCityInputs() {
        interCityStartInput.setText("");
        startArea = null;
        interCityEndInput.setText("");
        endArea = null;
    }

    private void clearCityInputs() {
        cityStartInput.setText("");
        startSuggestion = null;
        cityEndInput.setText("");
        endSuggestion = null;
    }

    /**
     * 根据上一次查询的城际站点刷新城际搜索栏
     */
    private void restoreInterCityInputs() {
        // In a search of the located city, a saved current-position start is shown as
        // "city-district" only if the input text already equals the district name; otherwise its
        // label is shown. In another city it is always shown as "city-district". With no saved
        // start, the text is cleared only when startArea is also null. A missing saved end always
        // clears the end input.
        if (savedStartArea != null) {
            if (isCurrentCitySearch()) {
                if (savedStartArea.isCurrPosition() && isInterCityStartAtCurrent()) {
                    interCityStartInput.setText(getCityDistrictName());
                } else {
                    interCityStartInput.setText(getAreaLabel(savedStartArea));
                }
            } else if (savedStartArea.isCurrPosition()) {
                interCityStartInput.setText(getCityDistrictName());
            } else {
                interCityStartInput.setText(getAreaLabel(savedStartArea));
            }
            interCityStartInput.setSelection(interCityStartInput.getText().toString().length());
            startArea = savedStartArea;
        } else if (startArea == null) {
            interCityStartInput.setText("");
        }
        if (savedEndArea != null) {
            if (isCurrentCitySearch()) {
                if (savedEndArea.isCurrPosition() && isInterCityEndAtCurrent()) {
                    interCityEndInput.setText(getCityDistrictName());
                } else {
                    interCityEndInput.setText(getAreaLabel(savedEndArea));
                }
            } else if (savedEndArea.isCurrPosition()) {
                interCityEndInput.setText(getCityDistrictName());
            } else {
                interCityEndInput.setText(getAreaLabel(savedEndArea));
            }
            interCityEndInput.setSelection(interCityEndInput.getText().toString().length());
            endArea = savedEndArea;
        } else {
            interCityEndInput.setText("");
            endArea = null;
        }
    }

    /**
     * 根据上一次查询的城内站点刷新城内搜索栏
     */
    private void restoreCityInputs() {
        // Same rules as restoreInterCityInputs for city points, but the current-position text is
        // the current_location string. In another city the street of the location is used, and
        // with no location the input keeps its old text. A missing saved start or end clears that
        // input and its selection.
        if (savedStartSuggestion != null) {
            if (isCurrentCitySearch()) {
                if (savedStartSuggestion.isCurrPosition() && isCityStartAtCurrent()) {
                    cityStartInput.setText(R.string.current_location);
                } else {
                    cityStartInput.setText(savedStartSuggestion.getName());
                }
            } else if (savedStartSuggestion.isCurrPosition()) {
                if (app.mLocation != null) {
                    cityStartInput.setText(app.mLocation.getStreet());
                }
            } else {
                cityStartInput.setText(savedStartSuggestion.getName());
            }
            cityStartInput.setSelection(cityStartInput.getText().toString().length());
            startSuggestion = savedStartSuggestion;
        } else {
            cityStartInput.setText("");
            startSuggestion = null;
        }
        if (savedEndSuggestion != null) {
            if (isCurrentCitySearch()) {
                if (savedEndSuggestion.isCurrPosition() && isCityEndAtCurrent()) {
                    cityEndInput.setText(R.string.current_location);
                } else {
                    cityEndInput.setText(savedEndSuggestion.getName());
                }
            } else if (savedEndSuggestion.isCurrPosition()) {
                if (app.mLocation != null) {
                    cityEndInput.setText(app.mLocation.getStreet());
                }
            } else {
                cityEndInput.setText(savedEndSuggestion.getName());
            }
            cityEndInput.setSelection(cityEndInput.getText().toString().length());
            endSuggestion = savedEndSuggestion;
        } else {
            cityEndInput.setText("");
            endSuggestion = null;
        }
    }

    /**
     * The result layout and the search panel swap visibility, so this tells which of the two views
     * is on screen.
     */
    protected boolean isResultPanelVisible() {
        return searchResultLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Detaches the city watchers; removing a watcher that is not attached has no effect on a
     * TextView.
     */
    protected void removeCityTextWatchers() {
        cityStartInput.removeTextChangedListener(upSearchWatcher);
        cityEndInput.removeTextChangedListener(downSearchWatcher);
    }

    /**
     * Compares the selected city with the located city; app.current_city must not be null, since
     * equals is called on it.
     */
    protected boolean isCurrentCitySearch() {
        if (app.current_city.equals(app.location_city)) { // 选择的城市和定位城市相同
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the start input text equals the district name exactly; false when the
     * fragment is detached. The district must be known, because equals is called on it.
     */
    protected boolean isInterCityStartAtCurrent() {
        return getResourcesSafe() == null ? false : getDistrictName().equals(interCityStartInput.getText().toString());
    }

    /**
     * Compares against the localized current_location string set by setCityCurrentLocation; false
     * when detached.
     */
    protected boolean isCityEndAtCurrent() {
        return getResourcesSafe() == null ? false : getResourcesSafe().getString(R.string.current_location).equals(cityEndInput.getText().toString());
    }

    protected boolean isInterCityEndAtCurrent() {
        return getResourcesSafe() == null ? false : getDistrictName().equals(interCityEndInput.getText().toString());
    }

    protected boolean isCityStartAtCurrent() {
        return getResourcesSafe() == null ? false : getResourcesSafe().getString(R.string.current_location).equals(cityStartInput.getText().toString());
    }

    /**
     * INVISIBLE rather than GONE, so the card keeps its place in the layout.
     */
    protected void hideResultCard() {
        searchCard.setVisibility(View.INVISIBLE);
    }

    /**
     * The two lists must exist before loadAdImages clears them. loadAdImages and resizeAdView use
     * adCycleView without a null check, so it must be assigned before this is called; only
     * startImageCycle is guarded.
     */
    protected void initAdState() {
        adUrls = new ArrayList<>();
        adBeans = new ArrayList<>();
        loadAdImages();
        resizeAdView();
        if (adCycleView != null) {
            adCycleView.startImageCycle();
        }
    }

    /**
     * 刷新广告
     */
    private void loadAdImages() {
        // Keeps type "1" entries for the current city. adUrls and adBeans are filled side by side,
        // so a click position in the carousel indexes the matching bean. A null or empty global
        // list leaves the previous lists in place and sets them again.
        if (IApplication.adcolumnBeans != null && IApplication.adcolumnBeans.size() > 0) {
            adUrls.clear();
            adBeans.clear();
            for (HomePageAdcolumnBean b : IApplication.adcolumnBeans) {
                if ("1".equals(b.getType())) {// 轮播图
                    if (isAdForCity(b.getCityName())) {
                        adUrls.add(b.getUrl());
                        adBeans.add(b);
                    }
                }
            }
        }
        adCycleView.setImageResources(adUrls, adListener);
    }

    /**
     * "all" matches any city; otherwise the ad's city must equal a non-empty app.current_city.
     * Because && binds tighter than ||, a null app always gives false.
     */
    protected boolean isAdForCity(String adCity) {
        return app != null && ("all".equals(adCity) || StringUtils.isNotEmpty(app.current_city) &&
                app.current_city.equals(adCity));
    }

    /**
     * 广告点击事件
     *
     * @param b 广告对象
     */
    private void openAdDetail(HomePageAdcolumnBean b) {
        // The bitmap is cleared on the shared bean still held in adBeans before it is put in the
        // Intent, so the extra carries no bitmap.
        Intent intent = new Intent(activity, HomePagerAdContentActivity.class);
        b.setBitmap(null);
        intent.putExtra("HomePageAdcolumnBean", b);
        startActivity(intent);
    }

    /**
     * 重新计算轮播广告的高度
     */
    private void resizeAdView() {
        // The cast requires adCycleView's parent to be a RelativeLayout; only the height changes,
        // to mapHeight.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adCycleView
                .getLayoutParams();
        layoutParams.height = mapHeight;
        adCycleView.setLayoutParams(layoutParams);
    }

    /**
     * Filters the given list in place through its iterator, keeping only type "city_line"; a null
     * type is removed too.
     */
    protected void removeNonCityLines(List<InterCityRoute.IntercityLineBean> cityRoutes) {
        Iterator<InterCityRoute.IntercityLineBean> iterator = cityRoutes.iterator();
        while (iterator.hasNext()) {
            if (!"city_line".equals(iterator.next().getType())) {
                iterator.remove();
            }
        }
    }

    /**
     * Watchers go first for the same reason as in refreshInputs. With no location, every input and
     * selection is cleared, including the saved starts but not the saved ends. In another city
     * with a hidden result layout, a start showing current_location is refreshed from the location
     * and its saved selection restored. In another city with a visible result layout, everything
     * is cleared. In the located city, both modes are set to the current position.
     */
    protected void resetSearchInputs() {
        // 删除搜索栏的输入监听器
        removeCityTextWatchers();
        removeStartTextWatchers();
        if (isLocationUnavailable()) { // 如果没有城市，则不显示内容
            cityStartInput.setText("");
            cityEndInput.setText("");
            interCityStartInput.setText("");
            interCityEndInput.setText("");
            startSuggestion = null;
            endSuggestion = null;
            savedStartSuggestion = null;
            startArea = null;
            endArea = null;
            savedStartArea = null;
        } else {
            if (!isCurrentCitySearch()) { // 不是当前定位的城市
                if (!isResultPanelVisible()) { // 如果结果浮层没有展开
                    if (isCityStartAtCurrent()) {
                        if (savedStartSuggestion != null) {
                            if (app.mLocation != null) {
                                cityStartInput.setText(app.mLocation.getStreet()); // 更新当前地点
                            }
                            cityStartInput.setClearIconVisible(false);
                            cityStartInput.setCursorVisible(false);
                            startSuggestion = savedStartSuggestion;
                        }
                        if (savedStartArea != null) {
                            if (app.mLocation != null) {
                                interCityStartInput.setText(getCityDistrictName()); // 更新当前城市
                            }
                            interCityStartInput.setClearIconVisible(false);
                            interCityStartInput.setCursorVisible(false);
                            startArea = savedStartArea;
                        }
                    }
                } else { // 结果浮层已经展开
                    // 清空信息
                    cityStartInput.setText("");
                    cityEndInput.setText("");
                    startSuggestion = null;
                    endSuggestion = null;
                    savedStartSuggestion = null;
                    // 清空信息
                    interCityStartInput.setText("");
                    interCityEndInput.setText("");
                    startArea = null;
                    endArea = null;
                    savedStartArea = null;
                }
            } else { // 当前定位的城市
                setCityCurrentLocation();
                setInterCityCurrentLocation();
                cityStartInput.setClearIconVisible(false);
                cityStartInput.setCursorVisible(false);
                interCityStartInput.setClearIconVisible(false);
                interCityStartInput.setCursorVisible(false);
            }
        }
    }

    /**
     * 确认搜索前校验城际站点
     */
    protected boolean validateStations() {
        // Returns true when the search must be blocked, after showing one toast. Checks run in
        // this order: start text typed but no area picked, then the same for the end, then both
        // areas empty. For example, startArea set and end text "abc" with no endArea gives the
        // down-station toast and true.
        boolean stationEmpty = false;
        if (null == startArea && StringUtils.isNotEmpty(interCityStartInput.getText().toString())) {
            ToastUtil.doToast(activity, getString(R.string.please_choose_up_station));
            stationEmpty = true;
        } else if (null == endArea && StringUtils.isNotEmpty(interCityEndInput.getText().toString())) {
            ToastUtil.doToast(activity, getString(R.string.please_choose_down_station));
            stationEmpty = true;
        } else if (null == startArea && null == endArea) {
            ToastUtil.doToast(activity, getString(R.string.all_empty_station));
            stationEmpty = true;
        }
        return stationEmpty;
    }

    /**
     * 修改为收起的上箭头
     */
    protected void expandInterCityUpArrow() {
        // Each arrow's tag stores the drawable id it shows, so other code can read its state from
        // getTag.
        interCityUpArrow.setImageResource(R.drawable.ic_up_main);
        interCityUpArrow.setTag(R.drawable.ic_up_main);
    }

    /**
     * station_back marks the arrow of the input being edited; expand* restores the idle image.
     */
    protected void collapseInterCityUpArrow() {
        interCityUpArrow.setImageResource(R.drawable.station_back);
        interCityUpArrow.setTag(R.drawable.station_back);
    }

    protected void collapseInterCityDownArrow() {
        interCityDownArrow.setImageResource(R.drawable.station_back);
        interCityDownArrow.setTag(R.drawable.station_back);
    }

    /**
     * 修改为展开的下箭头
     */
    protected void expandInterCityDownArrow() {
        // Pairs with collapseInterCityDownArrow, which switchToInterCity calls.
        interCityDownArrow.setImageResource(R.drawable.ic_down_main);
        interCityDownArrow.setTag(R.drawable.ic_down_main);
    }

    protected void collapseCityDownArrow() {
        cityDownArrow.setImageResource(R.drawable.station_back);
        cityDownArrow.setTag(R.drawable.station_back);
    }

    protected void expandCityDownArrow() {
        cityDownArrow.setImageResource(R.drawable.ic_down_main);
        cityDownArrow.setTag(R.drawable.ic_down_main);
    }

    protected void collapseCityUpArrow() {
        cityUpArrow.setImageResource(R.drawable.station_back);
        cityUpArrow.setTag(R.drawable.station_back);
    }

    protected void expandCityUpArrow() {
        cityUpArrow.setImageResource(R.drawable.ic_up_main);
        cityUpArrow.setTag(R.drawable.ic_up_main);
    }

    /**
     * 标记箭头所展开的状态
     */
    protected void resetArrowTags() {
        // 重新标记收起状态
        cityUpArrow.setTag(R.drawable.ic_up_main);
        // Only the tags change; the images shown stay whatever they were.
        cityDownArrow.setTag(R.drawable.ic_down_main);
        interCityUpArrow.setTag(R.drawable.ic_up_main);
        interCityDownArrow.setTag(R.drawable.ic_down_main);
    }

    /**
     * 点击搜索
     */
    protected void confirmSearch() {
        // The analytics events fire before validation, so they are sent even when a toast then
        // stops the search. Event 4 is sent together with event 1.
        if (startSuggestion != null && endSuggestion == null) { // 1、只有始发地数据提交
            StatisticsUtils.onEvent(activity, "only_start_data");
        }
        if (startSuggestion == null && endSuggestion != null) { // 2、只有目的地数据提交
            StatisticsUtils.onEvent(activity, "only_end_data");
        }
        if (startSuggestion != null && endSuggestion != null) { // 3、始发地目的地都有提交
            StatisticsUtils.onEvent(activity, "all_start_end_data");
        }
        if (startSuggestion != null && startSuggestion.isCurrPosition() && endSuggestion == null) { // 4、起点为当前定位且没有目的地
            StatisticsUtils.onEvent(activity, "new_user_only_start_data");
        }

        // Same checks and order as validateStations, applied to the city inputs and suggestions.
        if (startSuggestion == null && StringUtils.isNotEmpty(cityStartInput.getText().toString())) {
            ToastUtil.doToast(activity, getString(R.string.please_choose_up_station));
        } else if (endSuggestion == null && StringUtils.isNotEmpty(cityEndInput.getText().toString())) {
            ToastUtil.doToast(activity, getString(R.string.please_choose_down_station));
        } else if (startSuggestion == null && endSuggestion == null) {
            if (startSuggestion == null && endSuggestion == null) {
                ToastUtil.doToast(activity, getString(R.string.all_empty_station));
            }
        } else {
            // Removes the blurred background's click handler once a valid search is submitted.
            if (backgroundImage.getVisibility() == View.VISIBLE) {
                backgroundImage.setOnClickListener(null);
            }
            // The coordinates, address and city of a current-position start or end are refreshed
            // here, at submit time, while the input still shows the current_location text.
            if (isCityStartAtCurrent() && startSuggestion != null) {
                startSuggestion.setCurrPosition(true); // 更新当前定位标记位
                if (app.mLocation != null) {
                    startSuggestion.setArea(app.mLocation.getAddrStr()); // 更新当前地址
                }
                startSuggestion.setLng(app.mLatLng.longitude + ""); // 更新当前位置
                startSuggestion.setLat(app.mLatLng.latitude + "");
                startSuggestion.setCity(app.location_city);
            }
            if (isCityEndAtCurrent() && endSuggestion != null) {
                endSuggestion.setCurrPosition(true); // 更新当前定位标记位
                if (app.mLocation != null) {
                    endSuggestion.setArea(app.mLocation.getAddrStr()); // 更新当前地址
                }
                endSuggestion.setLng(app.mLatLng.longitude + ""); // 更新当前位置
                endSuggestion.setLat(app.mLatLng.latitude + "");
                endSuggestion.setCity(app.location_city);
            }
            // The subclass is told to move to state 0 with distance 0; the saved points are
            // updated only after that call returns.
            transitionIndex = 0;
            onSearchStateChanged(transitionIndex, 0, true);
            savedStartSuggestion = startSuggestion;
            savedEndSuggestion = endSuggestion;
        }
    }

    /**
     * 城际起点输入框获取焦点后回调
     */
    protected void focusInterCityStart() {
        // The clear icon appears only when there is text to clear.
        interCityStartInput.setCursorVisible(true);
        // 如果内容不为空，显示清除按钮
        if (StringUtils.isNotEmpty(interCityStartInput.getText())) {
            interCityStartInput.setClearIconVisible(true);
        }
    }

    /**
     * 城际目的地输入框获取焦点后回调
     */
    protected void focusInterCityEnd() {
        interCityEndInput.setCursorVisible(true);
        // 如果内容不为空，显示清除按钮
        if (StringUtils.isNotEmpty(interCityEndInput.getText())) {
            interCityEndInput.setClearIconVisible(true);
        }
    }

    /**
     * Returns null with no activity or on failure. An Exception is printed, and any other
     * Throwable, such as OutOfMemoryError, is swallowed. BackgroundLoader calls this on its worker
     * thread.
     */
    protected Bitmap captureScreenshot() {
        Bitmap bitmap = null;
        if (activity != null) {
            try {
                bitmap = ScreenUtils.takeScreenshot(activity);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                // 截图失败时返回null
            }
        }
        return bitmap;
    }

    /**
     * 给searchCardView的高斯模糊图做其内部的bitmap内存释放
     */
    protected void recycleBackground() {
        // Frees the blurred bitmap of backgroundImage; SearchStateListener calls this right after
        // hiding that view.
        Drawable drawable = backgroundImage.getDrawable();
        if (null != drawable && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * The hide* helpers below turn off the clear icon, and some the cursor, for one or both inputs
     * of a mode.
     */
    protected void hideInterCityClearIcons() {
        interCityStartInput.setClearIconVisible(false);
        interCityEndInput.setClearIconVisible(false);
    }

    protected void hideCityClearIcons() {
        cityStartInput.setClearIconVisible(false);
        cityEndInput.setClearIconVisible(false);
    }

    protected void hideCityEndCursor() {
        cityEndInput.setCursorVisible(false);
        cityEndInput.setClearIconVisible(false);
    }

    protected void hideCityStartCursor() {
        cityStartInput.setCursorVisible(false);
        cityStartInput.setClearIconVisible(false);
    }

    protected void hideInterCityEndCursor() {
        interCityEndInput.setCursorVisible(false);
        interCityEndInput.setClearIconVisible(false);
    }

    protected void hideInterCityStartCursor() {
        interCityStartInput.setCursorVisible(false);
        interCityStartInput.setClearIconVisible(false);
    }

    /**
     * 展开结果浮层前，判断搜索结果浮层的内容是城内历史还是城际历史
     *
     * @param selectedIndex 选中的结果位置
     */
    protected void onSuggestionSelected(int selectedIndex) {
        // City mode: type 1 is a map point that is saved to history and put into an input; type 2
        // is a line that opens booking. Intercity mode: the area is saved unless it is a duplicate
        // or the current area, then put into an input. An index outside the list does nothing in
        // city mode.
        if (searchMode == SearchMode.CITY) { // 城内的历史站点
            if (null != citySuggestions && selectedIndex < citySuggestions.size()) {
                SearchSuggestionBean dto = citySuggestions.get(selectedIndex);
                int type = dto.getType();
                // 删除搜索栏监听器
                removeCityTextWatchers();
                if (1 == type) {// 地图信息
                    // A new non-current point is saved after deleting element 0 when exactly five
                    // rows exist. A point already stored is deleted and saved again.
                    // Current-position points are never stored.
                    List<SearchSuggestionBean> historySuggestions = DataSupport.findAll(SearchSuggestionBean.class);
                    SearchSuggestionBean matchingBean = findMatchingSuggestion(dto, historySuggestions); // 判断是否已搜索过
                    if (null == matchingBean && !dto.isCurrPosition()) { // 如果没有重复记录
                        if (null != historySuggestions && historySuggestions.size() == 5) { // 最多只保留5条记录
                            historySuggestions.get(0).delete();
                        }
                        dto.save();
                    } else if (!dto.isCurrPosition()) { // 如果已经有记录，并且不是当前定位的地点，则把原纪录删除，然后重新纪录
                        // 删除旧纪录
                        matchingBean.delete();
                        // 保存重复纪录为最新纪录
                        matchingBean.save();
                    }
                    // A blank name leaves the input text unchanged, but the bean is still chosen.
                    if (cityStartActive) {
                        if (StringUtils.isNotEmpty(dto.getName())) {
                            cityStartInput.setText(dto.getName());
                            cityStartInput.setSelection(dto.getName().length());
                        }
                        startSuggestion = dto;
                        resetUpArrows();
                        hideCityStartCursor();
                    } else {
                        if (StringUtils.isNotEmpty(dto.getName())) {
                            cityEndInput.setText(dto.getName());
                            cityEndInput.setSelection(dto.getName().length());
                        }
                        endSuggestion = dto;
                        resetDownArrows();
                        hideCityEndCursor();
                    }
                    // Slides the card below the screen; ResultCardAnimListener hides it when the
                    // slide ends.
                    slideResultCardIn();
                } else if (2 == type) { // 线路信息
                    // Booking opens 300 ms later, and the search collapses at once with state 1.
                    new Handler().postDelayed(new CityHistoryClickTask(this, dto), DEFAULT_ANIM_DELAY);
                    applySearchState(1);
                }
            }
        } else if (searchMode == SearchMode.INTERCITY) { // 城际
            if (null != interAreaSuggestions && selectedIndex < interAreaSuggestions.size()) {
                InterAreaBean areaBean = interAreaSuggestions.get(selectedIndex);
                // Same five-row rule as city points, but a duplicate is left in place rather than
                // saved again.
                List<InterAreaBean> historyAreas = DataSupport.findAll(InterAreaBean.class);
                if (!containsArea(areaBean, historyAreas) && !isCurrentArea(areaBean)) {// 如果没有重复记录,而且不是当前地点
                    if (null != historyAreas && historyAreas.size() == 5) { // 最多只保留5条记录
                        historyAreas.get(0).delete();
                    }
                    areaBean.save();
                }
                // Detached before setText so the watchers do not set the area just picked back to
                // null.
                removeStartTextWatchers();
                if (interCityStartActive) {
                    if (StringUtils.isNotEmpty(areaBean.getArea())) { // 显示城际站点名称
                        interCityStartInput.setText(getAreaLabel(areaBean));
                        interCityStartInput.setSelection(getAreaLabel(areaBean).length());
                    } else { // 显示城市名称
                        interCityStartInput.setText(areaBean.getCity());
                        interCityStartInput.setSelection(areaBean.getCity().length());
                    }
                    startArea = areaBean;
                    resetUpArrows();
                    hideInterCityStartCursor();
                } else {
                    if (StringUtils.isNotEmpty(areaBean.getArea())) { // 显示城际站点名称
                        interCityEndInput.setText(getAreaLabel(areaBean));
                        interCityEndInput.setSelection(getAreaLabel(areaBean).length());
                    } else { // 显示城市名称
                        interCityEndInput.setText(areaBean.getCity());
                        interCityEndInput.setSelection(areaBean.getCity().length());
                    }
                    endArea = areaBean;
                    resetDownArrows();
                    hideInterCityEndCursor();
                }
            }
            slideResultCardIn();
        }
    }

    /**
     * 移动结果浮层
     */
    protected void slideResultCardIn() {
        // 计算移动距离
        int start = collapsedHeight - ScreenUtils.getStatusBarHeight(activity) - ((ScrollView) pullRefreshScroll.getRefreshableView()).getScrollY();
        // Offset = collapsedHeight − status bar height − current scroll. For example, 490 − 72 −
        // 100 = 318, so the card moves from −318 to the screen height, starting after 300 ms and
        // running 350 ms. The animator is kept in the slideAnimator field.
        slideAnimator = ObjectAnimator.ofFloat(searchCard, "translationY", -start, ScreenUtils.getScreenHeight(activity));
        slideAnimator.setDuration(MEDIUM_ANIM_DURATION);
        slideAnimator.setStartDelay(DEFAULT_ANIM_DELAY);
        slideAnimator.addListener(new ResultCardAnimListener(this));
        slideAnimator.start();
    }

    /**
     * 触摸列表时阻止父控件拦截事件
     */
    protected boolean handleListTouch(MotionEvent event) {
        // Stops the parent scroll view from taking the touch while a finger is down on the list.
        // Returning false lets the list still handle the event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 当按下的时候 通知父控件ScrollView不要抢占Touch事件
                resultList.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // 当放开的时候 通知父控件ScrollView能抢占事件
                resultList.requestDisallowInterceptTouchEvent(false);
                break;
        }
        return false;
    }

    protected void slideResultCardOut() {
        // 计算移动距离
        int start = collapsedHeight - ScreenUtils.getStatusBarHeight(activity) - ((ScrollView) pullRefreshScroll.getRefreshableView()).getScrollY();
        // The reverse of slideResultCardIn, using the same offset; this local animator hides the
        // slideAnimator field and has no end listener.
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(searchCard, "translationY", ScreenUtils.getScreenHeight(activity), -start);
        slideAnimator.setDuration(MEDIUM_ANIM_DURATION);
        slideAnimator.setStartDelay(DEFAULT_ANIM_DELAY);
        slideAnimator.start();
    }

    /**
     * The analytics event is sent even when no MenuListener has been set.
     */
    protected void onMenuLeftClick() {
        if (null != menuListener) {
            menuListener.onMenuClick();
        }
        StatisticsUtils.onEvent(activity, "menu_left_click");
    }

    protected void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public SearchTab getTabType() {
        return searchTab;
    }

    /**
     * True when at least 1200 ms have passed since the previous call. Every call updates the
     * timestamp, including calls that return false, so taps spaced less than 1200 ms apart keep
     * returning false.
     */
    protected boolean isThrottled() {
        long interval = System.currentTimeMillis() - lastClickTime;
        lastClickTime = System.currentTimeMillis();
        return interval >= CLICK_THROTTLE_MS;
    }

    /**
     * Reports GONE before searchPanel is assigned.
     */
    public int getSearchPanelVisibility() {
        return searchPanel == null ? View.GONE : searchPanel.getVisibility();
    }

    /**
     * Attaches the intercity watchers and switches the shared list to the area adapter. The
     * indicator is shown only when the panel is collapsed. The tab bar then slides out and back.
     */
    protected void switchToInterCity() {
        interCityStartInput.addTextChangedListener(interCityStartWatcher);
        interCityEndInput.addTextChangedListener(interCityEndWatcher);
        searchMode = SearchMode.INTERCITY;
        resultList.setAdapter(interAreaAdapter);
        // 如果搜索栏处于回缩状态，显示指示条
        if (searchPanel.getVisibility() == View.GONE) {
            interCityIndicator.setVisibility(View.VISIBLE);
        }
        collapseInterCityDownArrow();
        showInterCityPanel();
        slideTabBarOut();
    }

    /**
     * City counterpart of switchToInterCity, attaching the city watchers and the suggestion
     * adapter.
     */
    protected void switchToCity() {
        cityStartInput.addTextChangedListener(upSearchWatcher);
        cityEndInput.addTextChangedListener(downSearchWatcher);
        searchMode = SearchMode.CITY;
        resultList.setAdapter(citySuggestionAdapter);
        // 如果搜索栏处于回缩状态，显示指示条
        if (searchPanel.getVisibility() == View.GONE) {
            cityIndicator.setVisibility(View.VISIBLE);
        }
        collapseCityDownArrow();
        showCityPanel();
        slideTabBarOut();
    }

    /**
     * Moves the bar right by its width plus tabOffsetPx plus 43 dp. For example, width 300 with
     * offsets of 32 and 129 px gives 461 px. TabSlideOutListener then starts slideTabBarIn, which
     * begins 43 dp closer, at 332 px.
     */
    private void slideTabBarOut() {
        int start = tabBar.getWidth() + tabOffsetPx;
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(tabBar, "translationX", 0, start + DensityUtils.dip2px(activity, 43f));
        slideAnimator.setDuration(SHORT_ANIM_DURATION);
        slideAnimator.addListener(new TabSlideOutListener(this));
        slideAnimator.start();
    }

    /**
     * TabSlideInListener sets translationX to 0 at the end, so the bar finishes at its layout
     * position.
     */
    private void slideTabBarIn() {
        int end = tabBar.getWidth() + tabOffsetPx;
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(tabBar, "translationX", end, 0);
        slideAnimator.setDuration(SHORT_ANIM_DURATION);
        slideAnimator.addListener(new TabSlideInListener(this));
        slideAnimator.start();
    }

    /**
     * Posting with zero delay defers the guide until the current message, such as the guide 3
     * dismissal, has finished.
     */
    private void showGuideStep4IfNeeded() {
        if (SharPreferenceTool.getBValue(prefs, "showGuide4")) {
            new Handler().postDelayed(new Guide4Task(this), 0);
        }
    }

    /**
     * Highlights the cancel icon; Guide4Listener clears showGuide4 when it is dismissed, ending
     * the guide chain.
     */
    private void showGuideStep4() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(cancelSearchIcon)
                .setAlpha(180)
                .setHighTargetGraphStyle(0)
                .setOverlayTarget(false)
                .setHighTargetCorner((int) activity.getResources().getDimension(R.dimen.radius_size))
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new Guide4Listener(this));
        builder.addComponent(new GuideComponent4(activity));
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(activity);
    }

    protected void animateSearchExpand() {
        topCard.setVisibility(View.VISIBLE);
        searchCard.setVisibility(View.VISIBLE);
        // 计算移动距离
        int start = collapsedHeight - ScreenUtils.getStatusBarHeight(activity) - ((ScrollView) pullRefreshScroll.getRefreshableView()).getScrollY();
        // The top card drops from 45% of screen height above to −start while the search card rises
        // from below the screen to the same −start, both over 350 ms. The end listener is added
        // after start; it overrides only onAnimationEnd, which comes on a later frame.
        ObjectAnimator topSlideAnimator = ObjectAnimator.ofFloat(topCard, "translationY", (-screenHeight * 0.45f), (-start));
        ObjectAnimator animator = ObjectAnimator.ofFloat(searchCard, "translationY", ScreenUtils.getScreenHeight(activity), -start);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(topSlideAnimator, animator);
        animatorSet.setDuration(MEDIUM_ANIM_DURATION);
        animatorSet.start();
        animatorSet.addListener(new SearchExpandListener(this));
    }

    /**
     * Posted so the guide shows after the expand animation's end callback has returned.
     */
    private void scheduleGuideStep3(LinearLayout target) {
        new Handler().postDelayed(new Guide3Task(this, target), 0);
    }

    /**
     * Same guide style as step 1, with 5 dp of extra highlight on the left and 35 dp on the right
     * of the header.
     */
    private void showGuideStep3(LinearLayout target) {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(target)
                .setAlpha(180)
                .setHighTargetGraphStyle(0)
                .setOverlayTarget(false)
                .setHighTargetCorner((int) activity.getResources().getDimension(R.dimen.radius_size))
                .setOutsideTouchable(false)
                .setHighTargetPaddingLeft(DensityUtils.dip2px(activity, 5f))
                .setHighTargetPaddingRight(DensityUtils.dip2px(activity, 35f));
        builder.setOnVisibilityChangedListener(new Guide3Listener(this, target));
        builder.addComponent(new GuideComponent3(activity));
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(activity);
    }

    /**
     * Does nothing while the background is already showing. Otherwise BackgroundLoader takes and
     * blurs a screenshot off the main thread, then expands the search.
     */
    protected void loadBackgroundImage() {
        if (backgroundImage.getVisibility() == View.GONE) {
            new BackgroundLoader().execute();
        }
    }

    /**
     * Only topCard is made visible here; animateSearchExpand also shows searchCard.
     */
    protected void showResultCardOnly() {
        topCard.setVisibility(View.VISIBLE);
    }

    /**
     * 将截图做高斯模糊
     *
     * @param sentBitmap 输入图
     */
    private Bitmap blurBitmap(Bitmap sentBitmap) {
        // The input bitmap is always recycled in finally, even after a successful blur, so callers
        // must not use the screenshot afterwards. Null in or any failure gives null.
        Bitmap bitmap = null;
        try {
            if (null != sentBitmap) {
                bitmap = ScreenUtils.blur(sentBitmap, activity);
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // 模糊失败时返回null
        } finally {
            if (sentBitmap != null && !sentBitmap.isRecycled()) {
                sentBitmap.recycle();
            }
        }
        return bitmap;
    }

    /**
     * Watchers are removed at once; after 300 ms the tab is recorded in selectedTab and the
     * background load starts.
     */
    protected void openSearchMode(int selectTab) {
        // 先删除搜索栏的监听器
        removeCityTextWatchers();
        removeStartTextWatchers();
        backgroundImage.postDelayed(new SearchOpenTask(this, selectTab), ANIM_DELAY_MS);
    }

    /**
     * 展开或收起结果浮层
     *
     * @param currState 展开或收起状态
     */
    protected void applySearchState(int currState) {
        // State 0 shows the search panel and hides the result layout before refreshInputs, so
        // refreshInputs sees the new visibility. State 1 leaves visibility to the caller.
        if (currState == 0) {
            searchResultLayout.setVisibility(View.GONE);
            searchPanel.setVisibility(View.VISIBLE);
        }
        refreshInputs();
        if (searchPanel.getVisibility() == View.VISIBLE) {
            if (searchTab == SearchTab.CITY) {
                showCityPanel();
                hideCityClearIcons();
            } else if (searchTab == SearchTab.INTERCITY) {
                showInterCityPanel();
                hideInterCityClearIcons();
            }
        }
        // 计算移动距离
        int start = collapsedHeight - ScreenUtils.getStatusBarHeight(activity) - ((ScrollView) pullRefreshScroll.getRefreshableView()).getScrollY();
        // State 0 restores the cancel icon with its saved width and colors the tab of the active
        // mode. State 1 hides both indicators when the panel is collapsed.
        switch (currState) {
            case 0:
                cancelSearchIcon.setImageResource(R.drawable.iv_cancel_search);
                cancelSearchIcon.setTag(R.drawable.iv_cancel_search);
                // 设置取消图标可见
                cancelSearchIcon.setVisibility(View.VISIBLE);
                // 恢复取消按钮上次的宽度
                if (cancelIconWidth != 0) {
                    ViewGroup.LayoutParams layoutParams = cancelSearchIcon.getLayoutParams();
                    layoutParams.width = cancelIconWidth;
                    cancelSearchIcon.setLayoutParams(layoutParams);
                }
                cityResultHeader.setVisibility(View.VISIBLE);
                interCityResultHeader.setVisibility(View.GONE);
                // 根据当前模式设置tab颜色和指示条
                if (searchPanel.getVisibility() == View.VISIBLE) {
                    if (searchMode == SearchMode.CITY) {
                        cityTab.setTextColor(ContextCompat.getColor(activity, R.color.search_bar_line));
                        interCityTab.setTextColor(ContextCompat.getColor(activity, R.color.TextColorGray));
                        cityIndicator.setVisibility(View.VISIBLE);
                        interCityIndicator.setVisibility(View.GONE);
                    } else if (searchMode == SearchMode.INTERCITY) {
                        cityTab.setTextColor(ContextCompat.getColor(activity, R.color.TextColorGray));
                        interCityTab.setTextColor(ContextCompat.getColor(activity, R.color.enroll_route_light_red));
                        cityIndicator.setVisibility(View.GONE);
                        interCityIndicator.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1:
                if (searchPanel.getVisibility() == View.GONE) {
                    cityIndicator.setVisibility(View.GONE);
                    interCityIndicator.setVisibility(View.GONE);
                }
                break;
        }
        // 展开搜索栏
        ObjectAnimator topSlideAnimator = ObjectAnimator.ofFloat(topCard, "translationY", -start, (-screenHeight * 0.45f));
        topSlideAnimator.setDuration(DEFAULT_ANIM_DELAY);
        topSlideAnimator.start();
        topSlideAnimator.addListener(new SearchStateListener(this, currState));
        if (searchCard.getVisibility() == View.VISIBLE) {
            // 移动结果浮层
            ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(searchCard, "translationY", -start, ScreenUtils.getScreenHeight(activity));
            slideAnimator.setDuration(MEDIUM_ANIM_DURATION);
            slideAnimator.start();
            slideAnimator.addListener(new ResultCardListener(this));
        }
    }

    /**
     * getTag is unboxed to int, so the tag must already be set; applySearchState(0) sets it. The
     * collapse runs only while the tag is iv_cancel_search.
     */
    protected void closeSearch() {
        if ((int) cancelSearchIcon.getTag() == R.drawable.iv_cancel_search) { // 城内搜索取消图标
            cityTab.setTextColor(ContextCompat.getColor(activity, R.color.TextColorGray));
            interCityTab.setTextColor(ContextCompat.getColor(activity, R.color.TextColorGray));
            cityIndicator.setVisibility(View.GONE);
            interCityIndicator.setVisibility(View.GONE);
            animateCancelIconOut();
            cityResultHeader.setVisibility(View.GONE);
            interCityResultHeader.setVisibility(View.VISIBLE);
            slideSearchPanelOut();
        }
        // For a NewUserFragment, pull-to-refresh is turned off. For an OldUserFragment, it is
        // turned off only when that list is empty, then the paging fields are reset and
        // queryTicketList(0, false, 1) is called.
        if (this instanceof NewUserFragment) {
            pullRefreshScroll.setMode(PullToRefreshBase.Mode.DISABLED);
        } else if (this instanceof OldUserFragment) {
            OldUserFragment oldUserFragment = (OldUserFragment) this;
            if (oldUserFragment.getListSize() == 0) {
                pullRefreshScroll.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            oldUserFragment.setFirstLoad(false);
            oldUserFragment.setCurrentPage(0);
            oldUserFragment.setRequestType(1);
            oldUserFragment.queryTicketList(0, false, 1);
        }
    }

    /**
     * The width is saved before shrinking so applySearchState(0) can restore it. Width goes to 0
     * over 300 ms, then the icon becomes GONE.
     */
    protected void animateCancelIconOut() {
        // 动画缩短取消按钮的宽度
        cancelIconWidth = cancelSearchIcon.getWidth();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(cancelIconWidth, 0);
        valueAnimator.addUpdateListener(new CancelIconUpdateListener(this));
        valueAnimator.addListener(new CancelIconEndListener(this));
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * 从屏幕左侧移动到屏幕外
     */
    protected void slideSearchPanelOut() {
        // Visibility is switched before the slides, so refreshInputs takes its "result layout
        // visible" branch. The result layout slides in from the right over 600 ms, and
        // SlideInEndListener then resets its translation.
        float width = ScreenUtils.getScreenWidth((Context) activity);
        searchPanel.setVisibility(View.GONE);
        // 显示搜索结果浮层
        searchResultLayout.setVisibility(View.VISIBLE);
        // 在搜索栏回缩时重置搜索栏内容
        refreshInputs();
        ObjectAnimator slide1 = ObjectAnimator.ofFloat(searchPanel, "translationX", 0, -width);
        slide1.setDuration(LONG_ANIM_DURATION);
        slide1.start();
        ObjectAnimator slide2 = ObjectAnimator.ofFloat(searchResultLayout, "translationX", width, 0);
        slide2.setDuration(LONG_ANIM_DURATION);
        slide2.start();
        slide2.addListener(new SlideInEndListener(this));
    }

    /**
     * 从屏幕外移进屏幕左侧
     */
    protected void slideSearchPanelIn() {
        // Both slides run 600 ms together, but the panel starts 750 ms late when the background is
        // showing, 600 ms otherwise. SearchAnimEndListener then hides the result layout and shows
        // the panel.
        float width = ScreenUtils.getScreenWidth((Context) activity); // 取得屏幕宽度
        AnimatorSet animatorSet = new AnimatorSet();
        // 移动搜索栏
        ObjectAnimator slide1 = ObjectAnimator.ofFloat(searchPanel, "translationX", -width, 0);
        animatorSet.playTogether(slide1, ObjectAnimator.ofFloat(searchResultLayout, "translationX", 0, width));
        animatorSet.setDuration(LONG_ANIM_DURATION);
        // 延时启动搜索栏移动
        if (backgroundImage.getVisibility() == View.VISIBLE) {
            slide1.setStartDelay(750L);
        } else {
            slide1.setStartDelay(LONG_ANIM_DURATION);
        }
        animatorSet.addListener(new SearchAnimEndListener(this));
        animatorSet.start();
    }

    /**
     * INVISIBLE matches neither branch, so nothing happens in that state.
     */
    protected void toggleSearch() {
        if (searchPanel.getVisibility() == View.GONE) {
            openSearchMode(1);
        } else if (searchPanel.getVisibility() == View.VISIBLE) {
            closeSearch();
        }
    }

    /**
     * Starts the guide chain 1300 ms later: dismissing guide 1 leads to guide 2, and guides 3 and
     * 4 follow the search expand. Each listener clears its own flag on dismiss.
     */
    protected void showGuideStep1IfNeeded() {
        if (SharPreferenceTool.getBValue(prefs, "showGuide1")) {
            // 延时弹出引导页
            new Handler().postDelayed(new Guide1Task(this), 1300);
        }
    }

    /**
     * The cast requires the host activity to be a MainFragmentActivity; clicking id_indicator_four
     * is done only when that activity is present.
     */
    private void openParentDrawer() {
        MainFragmentActivity parent = (MainFragmentActivity) getActivity();
        if (null != parent) {
            parent.findViewById(R.id.id_indicator_four).performClick();
        }
    }

    /**
     * Highlights cityGuideAnchor with no extra padding; Guide1Listener clears showGuide1 and moves
     * on to step 2.
     */
    private void showGuideStep1() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(cityGuideAnchor)
                .setAlpha(180)
                .setHighTargetGraphStyle(0)
                .setOverlayTarget(false)
                .setHighTargetCorner((int) activity.getResources().getDimension(R.dimen.radius_size))
                .setOutsideTouchable(false)
                .setHighTargetPaddingLeft(DensityUtils.dip2px(activity, 0f))
                .setHighTargetPaddingRight(DensityUtils.dip2px(activity, 0f));
        builder.setOnVisibilityChangedListener(new Guide1Listener(this));
        builder.addComponent(new GuideComponent1(activity));
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(activity);
    }

    /**
     * Same deferral as step 4; called only from Guide1Listener after guide 1 is dismissed.
     */
    private void showGuideStep2IfNeeded() {
        if (SharPreferenceTool.getBValue(prefs, "showGuide2")) {
            new Handler().postDelayed(new Guide2Task(this), 0);
        }
    }

    /**
     * Highlights interCityGuideAnchor; Guide2Listener clears showGuide2 on dismiss.
     */
    private void showGuideStep2() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(interCityGuideAnchor)
                .setAlpha(180)
                .setHighTargetGraphStyle(0)
                .setOverlayTarget(false)
                .setHighTargetCorner((int) activity.getResources().getDimension(R.dimen.radius_size))
                .setOutsideTouchable(false)
                .setHighTargetPaddingLeft(DensityUtils.dip2px(activity, 0f))
                .setHighTargetPaddingRight(DensityUtils.dip2px(activity, 0f));
        builder.setOnVisibilityChangedListener(new Guide2Listener(this));
        builder.addComponent(new GuideComponent2(activity));
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(activity);
    }

    /**
     * Posted so the scroll to the top runs after any pending layout of the scroll view.
     */
    protected void scheduleScrollLayout() {
        pullRefreshScroll.post(new ScrollLayoutTask(this));
    }

    /**
     * oldUserVerticalLine is set only when this is an OldUserFragment.
     */
    protected void applyThemeIcons() {
        if (ThemeUtil.isNewYearTheme()) { // 新年主题
            cityVerticalLine.setImageResource(R.drawable.iv_new_year_route);
            interCityVerticalLine.setImageResource(R.drawable.iv_new_year_route);
            menuIcon.setImageResource(R.drawable.new_year_left_menu_bg);
            if (this instanceof OldUserFragment) {
                oldUserVerticalLine.setImageResource(R.drawable.iv_new_year_route);
            }
        } else {
            cityRouteIcon.setImageResource(R.drawable.iv_city_route);
            interCityRouteIcon.setImageResource(R.drawable.iv_intercity_route);
            cityVerticalLine.setImageResource(R.drawable.vertical_bule_line);
            interCityVerticalLine.setImageResource(R.drawable.vertical_bule_line);
            menuIcon.setImageResource(R.drawable.left_menu_bg);
            if (this instanceof OldUserFragment) {
                oldUserVerticalLine.setImageResource(R.drawable.vertical_bule_line);
            }
        }
    }

    /**
     * 把个性化路线转成普通路线
     *
     * @param customLines 个性化路线列表
     * @return 普通路线列表
     */
    protected List<RouteSearchBean> convertCustomLines(List<CustomLineSearchBean> customLines) {
        // Builds one route per custom line; a null list gives an empty one. Station names are
        // taken from the first and last stations only when there are at least two. Numeric fields
        // become strings through + "", and routeType is fixed at "2".
        List<RouteSearchBean> transferedRoutes = new ArrayList<>();
        if (null != customLines) {
            for (CustomLineSearchBean customLine : customLines) {
                RouteSearchBean route = new RouteSearchBean();
                List<CustomLineSearchBean.StationBean> stations = customLine.getStations();
                if (null != stations && stations.size() >= 2) {
                    CustomLineSearchBean.StationBean first = stations.get(0);
                    CustomLineSearchBean.StationBean last = stations.get(stations.size() - 1);
                    if (null != first) {
                        route.setBstation(first.getName()); // 始发地
                    }
                    if (null != last) {
                        route.setEstation(last.getName()); // 目的地
                    }
                }
                route.setLineId(customLine.getId()); // 线路id
                route.setFirstStation(customLine.getStartAddress()); // 始发点
                route.setStartTime(customLine.getStartTime()); // 出发时间
                route.setPrice(customLine.getPrice() + ""); // 起步价
                route.setLineKm(customLine.getDistance() + ""); // 线路公里数
                route.setCostTime(customLine.getDuration() + ""); // 耗时
                route.setEnrollNum(customLine.getEnrollNum() + "");
                route.setLineState(customLine.getStatus()); // 状态
                route.setCount(customLine.getCount());
                route.setRouteType("2");
                transferedRoutes.add(route);
            }
        }
        return transferedRoutes;
    }

    /**
     * Called by confirmSearch with (0, 0, true) once the city inputs pass validation.
     */
    abstract void onSearchStateChanged(int currState, int transitionDistance, boolean isOpened);

    /**
     * Internal mode that drives adapters and list choice, while the public SearchTab is what
     * applySearchState and getTabType read.
     */
    enum SearchMode {
        CITY, INTERCITY
    }

    public enum SearchTab {
        CITY, INTERCITY
    }

    /**
     * Invoked by onMenuLeftClick when set through setMenuListener.
     */
    protected interface MenuListener {
        void onMenuClick();
    }

    class UpInterCityWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit drops the picked start area, so an area stays chosen only until the user
            // types. Empty text shows history; other text filters the local area list.
            startArea = null; // 内容有修改，先重置起点站点
            if ("".equals(editable.toString())) {
                startArea = null; // 内容有修改，先重置起点站点
                refreshInterCityList();
            } else {
                String mString = editable.toString();
                filterInterAreas(mString);
            }
        }
    }

    class DownInterCityWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same as UpInterCityWatcher, for the end area.
            endArea = null; // 内容有修改，先重置终点站点
            if ("".equals(s.toString())) {
                endArea = null; // 内容有修改，先重置终点站点
                refreshInterCityList();
            } else {
                String mString = s.toString();
                filterInterAreas(mString);
            }
        }
    }

    class UpSearchWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit drops the picked start point. Empty text shows the saved history; other
            // text queries the server.
            startSuggestion = null; // 内容有修改，先重置起点站点
            if ("".equals(editable.toString())) {
                startSuggestion = null; // 内容有修改，先重置起点站点
                refreshCitySuggestions();
            } else {
                String mString = editable.toString();
                fetchSuggestions(mString);
            }
        }
    }

    class DownSearchWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same as UpSearchWatcher, for the end point.
            endSuggestion = null; // 内容有修改，先重置终点站点
            if ("".equals(s.toString())) {
                endSuggestion = null; // 内容有修改，先重置终点站点
                refreshCitySuggestions();
            } else {
                String mString = s.toString();
                fetchSuggestions(mString);
            }
        }
    }

    /**
     * Opens search with tab 1; SafeClickListener handles the click and calls onSafeClick.
     */
    class BackClickListener extends SafeClickListener {
        @Override
        public void onSafeClick(View v) {
            openSearchMode(1);
        }
    }

    /**
     * Raw AsyncTask: the screenshot and blur run in doInBackground off the main thread, and the
     * views are changed in onPostExecute on the main thread.
     */
    class BackgroundLoader extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return computeBackground(params);
        }

        @Override
        protected void onPostExecute(Object two) {
            applyBackground((Bitmap) two);
        }

        /**
         * The screenshot is passed straight into blurBitmap, which recycles it, so only the
         * blurred copy or null comes back.
         */
        protected Bitmap computeBackground(Object... params) {
            Bitmap bitmap = captureScreenshot();
            bitmap = blurBitmap(bitmap);
            return bitmap;
        }

        /**
         * super.onPostExecute is AsyncTask's empty default.
         */
        protected void applyBackground(Bitmap background) {
            super.onPostExecute(background);
            // 取得截图并展开searchCard
            if (null != background) {
                // On success the blurred image uses WRAP_CONTENT height (-2). On failure a grey
                // ColorDrawable with MATCH_PARENT height (-1) fills in.
                backgroundImage.setImageBitmap(background);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backgroundImage.getLayoutParams();
                params.height = -2;
            } else {
                // 截图失败则设置背景
                ColorDrawable colorDrawable = new ColorDrawable();
                colorDrawable.setColor(ContextCompat.getColor(activity, R.color.gray_blur_bg));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backgroundImage.getLayoutParams();
                params.height = -1;
                backgroundImage.setImageDrawable(colorDrawable);
            }
            // 选择搜索中要展示的tab
            if (searchMode == SearchMode.CITY) {
                refreshCitySuggestions();
            } else if (searchMode == SearchMode.INTERCITY) {
                refreshInterCityList();
            }
            showResultCardOnly();
            animateSearchExpand();
            FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams) backgroundImage.getLayoutParams();
            bgParams.topMargin = ((ScrollView) pullRefreshScroll.getRefreshableView()).getScrollY();
            backgroundImage.setLayoutParams(bgParams);
            pullRefreshScroll.setCanScroll(false);
        }
    }

    protected void showSlideCityAnimation() {
        cityContainer.setVisibility(View.VISIBLE);
    }

    protected void hideSlideCityAnimation() {
        cityContainer.setVisibility(View.GONE);
    }

    /**
     * 请求未成功且未登录：需要登录后才能查看线路
     */
    protected boolean isOpenLine(Object result) {
        // True only when result is non-null and no user is logged in.
        return result != null && IApplication.userInfor == null;
    }

    /**
     * True while transitionIndex is 0, the value confirmSearch sets.
     */
    protected boolean pageState() {
        return transitionIndex == 0;
    }

    /**
     * Copies the current intercity selections into the saved ones that restoreInterCityInputs
     * reads.
     */
    protected void resetArea() {
        savedStartArea = startArea;
        savedEndArea = endArea;
    }

    /**
     * Only a true argument changes anything, showing the result layout.
     */
    protected void updateViewAsContainer(boolean firstPage) {
        if (firstPage) {
            searchResultLayout.setVisibility(View.VISIBLE);
        }
    }

    protected boolean alreadyLand() {
        return IApplication.userInfor != null;
    }

    /**
     * IApplication.userInfor must not be null; its getA2 value is stored under "customer_id" in
     * prefs.
     */
    protected void updateVIP() {
        SharPreferenceTool.putValue(prefs, "customer_id", IApplication.userInfor.getA2());
    }

    /**
     * Same result as isCurrentCitySearch, so app.current_city must not be null.
     */
    protected boolean isStateCurrent() {
        return isCurrentCitySearch();
    }

    /**
     * Saves only the start point; savedEndSuggestion keeps its previous value.
     */
    protected void saveStartSuggestion() {
        savedStartSuggestion = startSuggestion;
    }

    /**
     * For example, position 3 gives event "recommend_route_3".
     */
    protected void statisticsCityRoute(int position) {
        StatisticsUtils.onEvent(activity, "recommend_route_" + position);
    }

    /**
     * The event name carries only the position, such as "search_route_2".
     */
    protected void statisticsResultRoute(int position, RouteSearchBean bean) {
        StatisticsUtils.onEvent(activity, "search_route_" + position);
    }

    /**
     * Event name "route_type_" plus the bean's type.
     */
    protected void carTypeNotAtPosition(MainPageRoutesBean.RouteBaseBean bean) {
        StatisticsUtils.onEvent(activity, "route_type_" + bean.getType());
    }

    /**
     * For example, from "home" and route type "2" give "route_type_home_2".
     */
    protected void carTypeNotAtPosition(String from, RouteSearchBean bean) {
        StatisticsUtils.onEvent(activity, "route_type_" + from + "_" + bean.getRouteType());
    }

    /**
     * The returned LineNowBean carries only the line id.
     */
    protected LineNowBean cityRoute(MainPageRoutesBean.RouteBaseBean bean) {
        LineNowBean route = new LineNowBean();
        route.setLineId(bean.getLineId());
        return route;
    }

    protected LineNowBean cityRoute(RouteSearchBean bean) {
        LineNowBean route = new LineNowBean();
        route.setLineId(bean.getLineId());
        return route;
    }

    /**
     * Same result as cityRoute(bean).
     */
    protected LineNowBean goHistoryRoute(RouteSearchBean bean) {
        return cityRoute(bean);
    }

    /**
     * Each returns a fresh drawable from the activity, so activity must be set.
     */
    protected Drawable clearOrCurrentDrawable() {
        return ContextCompat.getDrawable(activity, R.drawable.iv_cancel_search);
    }

    protected Drawable upCancelDrawable() {
        return ContextCompat.getDrawable(activity, R.drawable.iv_origin_search);
    }

    /**
     * 打开线路购票
     */
    protected void gotoLineNow(String lineId) {
        // The line id is passed under the key "lineBaseId".
        Intent intent = new Intent(activity, ChooseToBookActivity2.class);
        intent.putExtra("lineBaseId", lineId);
        startActivity(intent);
    }

    /**
     * Opens booking for the route's line id.
     */
    protected void gotoPendingRoute(LineNowBean route) {
        gotoLineNow(route.getLineId());
    }

    /**
     * 没有合适线路时去定制线路
     */
    protected void gotoPendingRoute() {
        // Opens the custom line screen with no extras.
        startActivity(new Intent(activity, CustomIndividualLineActivity.class));
    }

    /**
     * Both arguments are ignored; every call opens the custom line screen.
     */
    protected void clickCrowdLineButton(View view, boolean fromSearch) {
        gotoPendingRoute();
    }

    /**
     * 返回内容为JSON的请求回调：成功时交给onShowSuccess，结束时onShowFinish
     */
    protected static class JsonHttpResponseHandler extends MyAsyncHttpResponseHandler {
        /**
         * Filled after the parent's onSuccess; onShowSuccess runs only for a non-empty response,
         * and onShowFinish runs after success and failure alike. isEmpty is always true after a
         * failure.
         */
        protected String response;
        protected boolean isEmpty;

        public JsonHttpResponseHandler(Activity activity) {
            this(activity, false);
        }

        public JsonHttpResponseHandler(Activity activity, boolean isShow) {
            super(activity, isShow);
        }

        /**
         * The parent handler runs first, and pCallbackValue is read after it has returned.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            response = pCallbackValue;
            isEmpty = StringUtils.isEmpty(response);
            if (!isEmpty) {
                onShowSuccess();
            }
            onShowFinish();
        }

        /**
         * No response text is read on failure; subclasses see isEmpty true in onShowFinish.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            isEmpty = true;
            onShowFinish();
        }

        /**
         * Both hooks are empty for subclasses to override.
         */
        public void onShowSuccess() {
        }

        public void onShowFinish() {
        }
    }

    /**
     * Only clicks with type 0 and a position inside adBeans open a detail page; images load
     * through the ImageLoader singleton.
     */
    static class AdCycleListener implements SyvevoImageCycleView.ImageCycleViewListener {
        private final UserBaseFragment fragment;

        AdCycleListener(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onImageClick(int position, View imageView, int type) {
            if (type == 0 && position < fragment.adBeans.size()) {
                fragment.openAdDetail(fragment.adBeans.get(position));
            }
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            ImageLoader.getInstance().displayImage(imageURL, imageView);
        }
    }

    /**
     * Each row shows getAreaLabel of its bean in R.id.tv_name.
     */
    static class InterAreaAdapter extends AreaListAdapter<InterAreaBean> {
        private final UserBaseFragment fragment;

        InterAreaAdapter(UserBaseFragment fragment, Context context, int layoutRes, List<InterAreaBean> dataSet) {
            super(context, layoutRes, dataSet);
            this.fragment = fragment;
        }

        @Override
        protected void bindView(View convertView, InterAreaBean item, int position) {
            TextView name = syvevo.zxbs.adapter.ViewHolder.get(convertView, R.id.tv_name);
            name.setText(fragment.getAreaLabel(item));
        }
    }

    /**
     * After a network load, the result is appended to allInterAreas.
     */
    static class MetaDataLoadCallback implements LineDataLoader.DataListener {
        private final UserBaseFragment fragment;

        MetaDataLoadCallback(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void completeLoadData() {
            // Uses getMetaData, not getCachedMetaData as loadMetaData does; null metadata or null
            // areas add nothing.
            MetaDataBean metaData = fragment.metaDataLoader.getMetaData(fragment.activity);
            if (null != metaData && null != metaData.getCityLineAreas()) {
                fragment.buildAreaList(metaData.getCityLineAreas());
            }
        }
    }

    /**
     * Posted by resetListScroll so the scroll happens after the height change.
     */
    static class ScrollToTopTask implements Runnable {
        private final UserBaseFragment fragment;

        ScrollToTopTask(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.resultList.setSelection(0);
        }
    }

    /**
     * fragment.activity must still be set when the task runs, since the input service is fetched
     * from it.
     */
    static class EditFocusTask implements Runnable {
        private final UserBaseFragment fragment;
        private final EditText editText;

        EditFocusTask(UserBaseFragment fragment, EditText editText) {
            this.fragment = fragment;
            this.editText = editText;
        }

        @Override
        public void run() {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Stops when the fragment is finished or the body is empty. Otherwise the JSON array is parsed
     * with Gson, invalid map points are removed, and the result fills the city list. A null parse
     * result is replaced by an empty list.
     */
    static class SuggestionRequestHandler extends MyAsyncHttpResponseHandler {
        private final UserBaseFragment fragment;

        SuggestionRequestHandler(UserBaseFragment fragment, Context context, boolean isShow) {
            super(context, isShow);
            this.fragment = fragment;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            if (fragment.isFinish || StringUtils.isEmpty(pCallbackValue)) {
                return;
            }
            List<SearchSuggestionBean> suggestions = new Gson().fromJson(pCallbackValue,
                    new TypeToken<List<SearchSuggestionBean>>() {
                    }.getType());
            fragment.removeInvalidSuggestions(suggestions);
            fragment.applyCitySuggestions(suggestions == null ? new ArrayList<SearchSuggestionBean>() : suggestions);
        }
    }

    /**
     * Runs 300 ms after a line row is picked and opens booking with the row's line id.
     */
    static class CityHistoryClickTask implements Runnable {
        private final UserBaseFragment fragment;
        private final SearchSuggestionBean dto;

        CityHistoryClickTask(UserBaseFragment fragment, SearchSuggestionBean dto) {
            this.fragment = fragment;
            this.dto = dto;
        }

        @Override
        public void run() {
            fragment.gotoLineNow(dto.getLineBaseId());
        }
    }

    /**
     * Hides the card after slideResultCardIn has moved it off screen.
     */
    static class ResultCardAnimListener extends AnimatorListenerAdapter {
        private final UserBaseFragment fragment;

        ResultCardAnimListener(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            fragment.hideResultCard();
        }
    }

    /**
     * Chains the slide back in, so one tab switch plays out and then in.
     */
    static class TabSlideOutListener extends AnimatorListenerAdapter {
        private final UserBaseFragment fragment;

        TabSlideOutListener(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            fragment.slideTabBarIn();
        }
    }

    /**
     * Forces an exact zero, since the slide-in starts 43 dp closer than where the slide-out ended.
     */
    static class TabSlideInListener extends AnimatorListenerAdapter {
        private final UserBaseFragment fragment;

        TabSlideInListener(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            fragment.tabBar.setTranslationX(0);
        }
    }

    /**
     * Guide 3 targets the header of the active mode and runs only while showGuide3 is set.
     */
    static class SearchExpandListener extends AnimatorListenerAdapter {
        private final UserBaseFragment fragment;

        SearchExpandListener(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (SharPreferenceTool.getBValue(fragment.prefs, "showGuide3")) {
                fragment.scheduleGuideStep3(fragment.searchMode == SearchMode.CITY
                        ? fragment.cityHeaderLayout : fragment.interCityHeaderLayout);
            }
        }
    }

    /**
     * Stores the tab and starts the background load on the main thread after the delay.
     */
    static class SearchOpenTask implements Runnable {
        private final UserBaseFragment fragment;
        private final int tab;

        SearchOpenTask(UserBaseFragment fragment, int tab) {
            this.fragment = fragment;
            this.tab = tab;
        }

        @Override
        public void run() {
            fragment.selectedTab = tab;
            fragment.loadBackgroundImage();
        }
    }

    /**
     * State 0 keeps the top card visible. State 1 hides it and the background, recycles the bitmap
     * only after the view is GONE so it is not drawn again, and re-enables scrolling.
     */
    static class SearchStateListener extends AnimatorListenerAdapter {
        private final UserBaseFragment fragment;
        private final int state;

        SearchStateListener(UserBaseFragment fragment, int state) {
            this.fragment = fragment;
            this.state = state;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            fragment.topCard.setVisibility(state == 0 ? View.VISIBLE : View.INVISIBLE);
            if (state == 1) {
                fragment.backgroundImage.setVisibility(View.GONE);
                fragment.recycleBackground();
                fragment.pullRefreshScroll.setCanScroll(true);
            }
        }
    }

    /**
     * Hides the card once applySearchState's slide off screen ends.
     */
    static class ResultCardListener extends AnimatorListenerAdapter {
        private final UserBaseFragment fragment;

        ResultCardListener(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            fragment.hideResultCard();
        }
    }

    /**
     * Applies the animated int as the icon width on each frame.
     */
    static class CancelIconUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final UserBaseFragment fragment;

        CancelIconUpdateListener(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            ViewGroup.LayoutParams layoutParams = fragment.cancelSearchIcon.getLayoutParams();
            layoutParams.width = (Integer) animation.getAnimatedValue();
            fragment.cancelSearchIcon.setLayoutParams(layoutParams);
        }
    }

    /**
     * GONE after the width reaches 0; applySearchState(0) shows it again.
     */
    static class CancelIconEndListener extends AnimatorListenerAdapter {
        private final UserBaseFragment fragment;

        CancelIconEndListener(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            fragment.cancelSearchIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the translation left by the slide so the result layout sits at its layout position.
     */
    static class SlideInEndListener extends AnimatorListenerAdapter {
        private final UserBaseFragment fragment;

        SlideInEndListener(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            fragment.searchResultLayout.setTranslationX(0);
        }
    }

    /**
     * Visibility swaps only after both slides end, leaving the panel shown and the result layout
     * gone.
     */
    static class SearchAnimEndListener extends AnimatorListenerAdapter {
        private final UserBaseFragment fragment;

        SearchAnimEndListener(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            fragment.searchResultLayout.setVisibility(View.GONE);
            fragment.searchPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scrolls the inner ScrollView to the top.
     */
    static class ScrollLayoutTask implements Runnable {
        private final UserBaseFragment fragment;

        ScrollLayoutTask(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            ((ScrollView) fragment.pullRefreshScroll.getRefreshableView()).scrollTo(0, 0);
        }
    }

    /**
     * Each GuideNTask checks fragment.isFinish before showing, so a delayed post does nothing once
     * the fragment is finished.
     */
    static class Guide1Task implements Runnable {
        private final UserBaseFragment fragment;

        Guide1Task(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            if (!fragment.isFinish) {
                fragment.showGuideStep1();
            }
        }
    }

    static class Guide2Task implements Runnable {
        private final UserBaseFragment fragment;

        Guide2Task(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            if (!fragment.isFinish) {
                fragment.showGuideStep2();
            }
        }
    }

    static class Guide3Task implements Runnable {
        private final UserBaseFragment fragment;
        private final LinearLayout target;

        Guide3Task(UserBaseFragment fragment, LinearLayout target) {
            this.fragment = fragment;
            this.target = target;
        }

        @Override
        public void run() {
            if (!fragment.isFinish) {
                fragment.showGuideStep3(target);
            }
        }
    }

    static class Guide4Task implements Runnable {
        private final UserBaseFragment fragment;

        Guide4Task(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            if (!fragment.isFinish) {
                fragment.showGuideStep4();
            }
        }
    }

    /**
     * Clears showGuide1 first so the guide is not shown again, then tries guide 2.
     */
    static class Guide1Listener implements GuideBuilder.OnVisibilityChangedListener {
        private final UserBaseFragment fragment;

        Guide1Listener(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onShown() {
        }

        @Override
        public void onDismiss() {
            SharPreferenceTool.putValue(fragment.prefs, "showGuide1", false);
            fragment.showGuideStep2IfNeeded();
        }
    }

    /**
     * Guide 2 ends the first pair of steps; nothing follows its dismissal.
     */
    static class Guide2Listener implements GuideBuilder.OnVisibilityChangedListener {
        private final UserBaseFragment fragment;

        Guide2Listener(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onShown() {
        }

        @Override
        public void onDismiss() {
            SharPreferenceTool.putValue(fragment.prefs, "showGuide2", false);
        }
    }

    /**
     * Clears showGuide3, then tries guide 4 on the cancel icon.
     */
    static class Guide3Listener implements GuideBuilder.OnVisibilityChangedListener {
        private final UserBaseFragment fragment;
        private final LinearLayout target;

        Guide3Listener(UserBaseFragment fragment, LinearLayout target) {
            this.fragment = fragment;
            this.target = target;
        }

        @Override
        public void onShown() {
        }

        @Override
        public void onDismiss() {
            SharPreferenceTool.putValue(fragment.prefs, "showGuide3", false);
            fragment.showGuideStep4IfNeeded();
        }
    }

    /**
     * Last step of the chain: only its flag is cleared.
     */
    static class Guide4Listener implements GuideBuilder.OnVisibilityChangedListener {
        private final UserBaseFragment fragment;

        Guide4Listener(UserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onShown() {
        }

        @Override
        public void onDismiss() {
            SharPreferenceTool.putValue(fragment.prefs, "showGuide4", false);
        }
    }
}
