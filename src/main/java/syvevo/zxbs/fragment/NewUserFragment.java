/*
 * Runs a home-screen fragment that shows a list of recommended routes, an in-city route search and
 * an inter-city route search, using views, flags and adapters held in the base fragment.
 * onActivityCreated binds views, wires listeners and creates adapters in a fixed order, then shows
 * a slow-network tip until data replaces it. Route data comes from three HTTP GET requests:
 * recommended lines, in-city lines by page, and inter-city lines by area. Each success handler
 * parses the JSON with Gson, sets the paging mode and fills an adapter, and each finish handler
 * ends the refresh and hides the loading panel. An ad picked from the application's ad columns can
 * be added to the recommend list as an extra "routeAd" item, gated by a once-a-day preference
 * check, while flags such as searching, isnotNetwork, sloweNetwork, needTransition and scrollStart
 * are shared between the listeners and the request callbacks.
 */
package syvevo.zxbs.fragment;

import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.RecycleViewUtils.FullyLinearLayoutManager;
import syvevo.zxbs.RecycleViewUtils.SpaceItemDecoration;
import syvevo.zxbs.adapter.IntercityLineAdapter;
import syvevo.zxbs.adapter.RouteAdapter;
import syvevo.zxbs.adapter.RouteSearchAdapter;
import syvevo.zxbs.beans.HomePageAdcolumnBean;
import syvevo.zxbs.beans.InterAreaBean;
import syvevo.zxbs.beans.InterCityRoute;
import syvevo.zxbs.beans.LineNowBean;
import syvevo.zxbs.beans.MainPageRoutesBean;
import syvevo.zxbs.beans.MainPageRoutesBean.LinesNearbyBean;
import syvevo.zxbs.beans.MainPageRoutesBean.RouteBaseBean;
import syvevo.zxbs.beans.MetaDataBean;
import syvevo.zxbs.beans.RouteSearchBean;
import syvevo.zxbs.beans.SearchLinesBean;
import syvevo.zxbs.beans.SearchSuggestionBean;
import syvevo.zxbs.controller.bus.CustomIndividualLineActivity;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.service.GpsService;
import syvevo.zxbs.utils.JsonHelper;
import syvevo.zxbs.utils.LineDataLoader;
import syvevo.zxbs.utils.ScreenUtils;
import syvevo.zxbs.utils.StatisticsUtils;
import syvevo.zxbs.view.SyvevoEditTextView;
import syvevo.zxbs.view.SyvevoImageCycleView;
import syvevo.zxbs.view.MyListView;
import syvevo.zxbs.view.MyScrollview;
import syvevo.zxbs.view.ScollLinearlayout;
import syvevo.lib.util.TimeTool;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.SharPreferenceTool;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fields used below but not declared in this class, such as startArea, searching,
 * pullRefreshScroll and routeResultAdapter, are inherited from UserBaseFragment.
 */
public class NewUserFragment extends UserBaseFragment{

	
    /**
     * Request code for the settings screen opened by restoreInterCityInputs; onActivityResult
     * restarts location only when this code comes back.
     */
    private static final int REQUEST_SETTINGS = 1;	//系统设置请求
    /**
     * Sent as pageSize by loadIntercityLines and passed to JsonHelper.getPageCount, so the page
     * count and the request agree on five rows per page.
     */
    private static final int PAGE_SIZE = 5;	//城际搜索列表分页大小
    /**
     * Created once in slideTabBarIn and handed to RouteAdapter; buildAreaList clears and refills
     * this same list instead of replacing it.
     */
    List<RouteBaseBean> recommendRoutes;	//推荐线路数据源
    RouteAdapter recommendAdapter;
    /**
     * Footer under the search results; its click switches the screen to the inter-city layout.
     */
    View footView;
    RelativeLayout emptyDataLayout;
    TextView emptyIntentView;
    RelativeLayout recommendEmptyLayout;	
    
    private LinearLayout recommendTitleLayout;
    private TextView recommendEmptyTip;
    private TextView recommendEmptyTip1;
    private ImageView recommendEmptyIcon;
    private RecyclerView recommendList;
    private ReloadListener reloadListener;
    /**
     * Ad picked for the recommend list; restoreSavedAreas resets it and picks again, and
     * attachAdBitmap sets it once an image has loaded.
     */
    HomePageAdcolumnBean adBean;
    private LinearLayout allListContent;
    TextView crowdRouteButton;
    /**
     * Footer under the recommend list; resizeAdView hides it, buildAreaList shows it only when the
     * list has rows.
     */
    private View recommendFootView;
    /**
     * Read from preferences in slideTabBarIn and sent by onSearchStateChanged only when no user
     * info is loaded.
     */
    private String customerId;
    /**
     * Starts as CITY; the inter-city anchor and footView set INTERCITY, and initInterAreas sets it
     * back to CITY.
     */
    SearchMode searchMode2 = SearchMode.CITY;
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // attachToRoot is false, so the fragment manager adds the inflated view to the container.
        return inflater.inflate(R.layout.fragment_new_user, group, false);
    }

	@Override 
	public void onActivityCreated(Bundle bundle) { 
		// Order matters here. showGuideStep4 binds the shared views and recommendFootView.
		// slideTabBarIn creates recommendAdapter, which clearInterCityInputs then registers
		// listeners on. showGuideStep4IfNeeded calls resizeAdView, which needs recommendFootView.
		super.onActivityCreated(bundle);
		showGuideStep4();
		restoreSavedSuggestions();
		showGuideStep4IfNeeded();
		slideTabBarIn();
		initAdState();
		clearInterCityInputs();
		// The slow-network tip covers the recommend area at start; buildAreaList,
		// getStartCityName, loadInterAreaHistory and loadSuggestionHistory later replace it.
		showSlowNetworkTip();
	} 

	/**
	 * Picks the ad for the recommend list by scanning IApplication.adcolumnBeans for type "4" with
	 * the app's image resolution and a city that isAdForCity accepts. The loop does not break, so
	 * the last match wins. adBean is cleared first, so with no list or no match it stays null and
	 * no ad item is built.
	 */
	private void restoreSavedAreas() {
    	adBean = null;
		if (IApplication.adcolumnBeans != null) {
			for (HomePageAdcolumnBean bean : IApplication.adcolumnBeans) {
				if ("4".equals(bean.getType()) && IApplication.imageResolution.equals(bean.getImageResolution())) {
					if (isAdForCity(bean.getCityName())) {
						adBean = bean;
					}
				}
			}
		}
	}
    
	/**
	 * Runs from the image loader callback in showGuideStep2IfNeeded2 once the ad image has loaded.
	 * It stores the bitmap on the ad, then either inserts the ad item when the isNoClickCancel
	 * preference is set, or only re-arms the daily check when it is not.
	 */
	private void attachAdBitmap(Bitmap bitmap, HomePageAdcolumnBean adColumn) {
		adColumn.setBitmap(bitmap);
		adBean = adColumn;
		if (SharPreferenceTool.getBValue(prefs, "isNoClickCancel")) {
			if (adBean != null) {
				// Copies description, link, price, resolution, title and link type from the ad
				// into a list row of type "routeAd".
				LinesNearbyBean bean = new LinesNearbyBean();
			    bean.setType("routeAd");
			    bean.setDdesc(adBean.getDdesc());
			    bean.setLink(adBean.getLink());
			    bean.setPrice(adBean.getPrice());
			    bean.setImageResolution(adBean.getImageResolution());
			    bean.setTitle(adBean.getTitle());
			    bean.setLinkType(adBean.getLinkType());
			    if (adBean.getBitmap() != null) {
			    	bean.setBitmap(adBean.getBitmap());
			    }
			    // Index 2 puts the ad after the second route, so with five routes it becomes the
			    // third row; with two or fewer it is appended at the end.
			    if (recommendRoutes.size() >= 3) {
			    	recommendAdapter.insertItem(2, bean);
				} else {
					recommendAdapter.addItem(bean);
				}
			    
			}
		} else {
			// Prefers the server time from the loaded metadata, so the daily check counts days by
			// the server's clock when that is available.
			MetaDataBean metaDataBean = new LineDataLoader().load(activity);
			String now = null;
			if (metaDataBean != null) {
				now = metaDataBean.getNow();
			}
			SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
			// Takes the first 11 characters, which start with the yyyy-MM-dd part;
			// SimpleDateFormat.parse reads from the start and ignores any text after the date. A
			// null, empty or shorter value falls back to today on the device clock.
			if (now != null && !"".equals(now) && now.length() >= 11) {
				now = now.substring(0, 11);
			} else {
				now = ft.format(new Date(System.currentTimeMillis()));
			}
			try {
				Date date = ft.parse(now);
				// isLoad is true when TimeTool.getDaySub reports a nonzero day difference between
				// the stored last time and this date.
				boolean isLoad = TimeTool.getDaySub(SharPreferenceTool.getLongValue(prefs, "guide_route_ad_last_time"), date.getTime()) != 0;
				if (isLoad) {
					// Records this date and sets isNoClickCancel, so a later call sees the flag
					// and inserts the ad directly.
					SharPreferenceTool.putValue(prefs, "guide_route_ad_last_time", date.getTime());
					SharPreferenceTool.putValue(prefs, "isNoClickCancel", true);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Binds the inter-city search views, creates the two inter-city watchers, and wires the two
     * inputs and the search icon. Only the listeners use cityContainer, and they run after
     * showGuideStep4 has bound it.
     */
    private void restoreSavedSuggestions() {
		cityPanel = (RelativeLayout) getView().findViewById(R.id.rl_city_search);
		interCityPanel = (RelativeLayout) getView().findViewById(R.id.rl_inter_city_search);
		interCityStartInput = (SyvevoEditTextView) getView().findViewById(R.id.aetv_inter_start_station);
		interCityEndInput = (SyvevoEditTextView) getView().findViewById(R.id.aetv_inter_end_station);
		interCityUpArrow = (ImageView) getView().findViewById(R.id.iv_inter_start);
		interCityDownArrow = (ImageView) getView().findViewById(R.id.iv_inter_end);
		cityEndIcon = (ImageView) getView().findViewById(R.id.iv_inter_search_route);
		interCityStartWatcher = new UpInterCityWatcher();
		interCityEndWatcher = new DownInterCityWatcher();
		interCityStartInput.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On ACTION_DOWN, toggles cityContainer: slides it in when GONE, out otherwise.
				// Returning false lets the EditText still take the touch for focus and cursor.
				if (MotionEvent.ACTION_DOWN == event.getAction()) {
					if (cityContainer.getVisibility() == View.GONE) {
						showSlideCityAnimation();
					} else {
						hideSlideCityAnimation();
					}
					return false;
				}
				return false;
			}
		});
		// Same toggle as the start input above.
		interCityEndInput.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_DOWN == event.getAction()) {
					if (cityContainer.getVisibility() == View.GONE) {
						showSlideCityAnimation();
					} else {
						hideSlideCityAnimation();
					}
					return false;
				}
				return false;
			}
		});
		cityEndIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignored while a search is running. Resets the network and transition flags, then
				// searches page 1 only when both areas hold at least two latlng entries; otherwise
				// the tap does nothing.
				if (searching) {
					return;
				}
				isnotNetwork = false;
				sloweNetwork = false;
				transitionIndex = 0;
				needTransition = false;
				if (startArea != null && startArea.getLatlng() != null && startArea.getLatlng().size() >= 2
						&& endArea != null && endArea.getLatlng() != null && endArea.getLatlng().size() >= 2) {
					loadIntercityLines(1, false);
				}
			}
		});
	}

    /**
     * Returns to the first tab with pull refresh off; for a current-city search it marks the start
     * area as the current position, or builds it with setCurrentLocationArea when there is none,
     * then closes the search and slides the panel out.
     */
    public void initAdapters() {
    	pullRefreshScroll.setMode(PullToRefreshBase.Mode.DISABLED);
    	selectedTab = 0;
		if (isCurrentCitySearch()) {
			if (startArea != null) {
				startArea.setCurrPosition(true);
			} else {
				setCurrentLocationArea();
			}
		}
		closeSearch();
		slideSearchPanelOut();
	}
    
	/**
	 * Fetches inter-city lines for startArea and endArea; page is 1-based, and load picks which
	 * cleanup onShowFinish does. Each area sends its city, plus its district only when that is not
	 * empty.
	 */
	private void loadIntercityLines(final int page, final boolean load) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams requestParams = new RequestParams();
		if (startArea != null) {
			requestParams.put("upCity", startArea.getCity());
			if (org.apache.commons.lang3.StringUtils.isNotEmpty(startArea.getArea())) {
				requestParams.put("upArea", startArea.getArea());
			}
		}
		if (endArea != null) {
			requestParams.put("downCity", endArea.getCity());
			if (org.apache.commons.lang3.StringUtils.isNotEmpty(endArea.getArea())) {
				requestParams.put("downArea", endArea.getArea());
			}
		}
		// currentPage and pageSize together select the slice; e.g. page 2 with size 5 asks for
		// rows 6 to 10.
		requestParams.put("currentPage", page);
		requestParams.put("pageSize", PAGE_SIZE);

		client.get(IApplication.SERVER_URL + "/app_lineInfo/searchIntercityLineByArea",
				requestParams, new JsonHttpResponseHandler(activity) {

					@Override
					public void onShowSuccess() {
						super.onShowSuccess();
						isnotNetwork = false;
						sloweNetwork = false;
						Gson gson = new Gson();
						String jsonString = response.toString();
						InterCityRoute result = gson.fromJson(jsonString, new TypeToken<InterCityRoute>() {
						}.getType());
						if (result != null && result.getIsSuccess()) {
							JsonHelper helper = new JsonHelper();
							// Pull-up paging stays on while more pages exist: if getPageCount
							// returns 3, page 1 enables PULL_UP_TO_REFRESH with havelistRout
							// false, and page 3 disables it with havelistRout true.
							int pageCount = helper.getPageCount(jsonString, PAGE_SIZE);
							if (pageCount > page) {
								pullRefreshScroll.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
								havelistRout = false;
							} else {
								pullRefreshScroll.setMode(PullToRefreshBase.Mode.DISABLED);
								havelistRout = true;
							}
							// A null line list with no earlier results sets dropBarrier and stops;
							// with earlier results it goes on to the adapter code below.
							if (result.getIntercityLine() == null) {
								if (routeResultList == null) {
									dropBarrier = true;
									return;
								}
							}
							// Normal path: lines are mapped to RouteSearchBean rows by
							// populateInterAreas; page 1 replaces the adapter data and later pages
							// append.
							if (!needTransition) {
								routeResultList = populateInterAreas(result.getIntercityLine());
								if (page == 1) {
									routeResultAdapter.setData(routeResultList);
								} else {
									routeResultAdapter.addData(populateInterAreas(result.getIntercityLine()));
								}
								scrollStart = true;
							} else {
								// Transition path, set up by the intercityLineAdapter refresh: the
								// raw lines go to intercityLineList, index restarts at 0, and
								// transitionIndex takes the list size only on its first load after
								// a reset to 0.
								needTransition = false;
								index = 0;
								intercityLineList = result.getIntercityLine();
								if (page != 1) {
									intercityLineList.addAll(result.getIntercityLine());
								}
								if (transitionIndex == 0) {
									transitionIndex = intercityLineList.size();
								}
								scrollStart2 = true;
								upScoll = true;
							}
						} else if (isOpenLine(result)) {
							startActivity(new Intent(activity, LoginActivity.class));
						}
					}

					@Override
					public void onShowFinish() {
						super.onShowFinish();
						// With load false the refresh ends, the loading panel hides and the search
						// closes; a transition with load true returns with nothing more. Only a
						// plain load with load true also refreshes the inputs and slides the panel
						// out.
						if (needTransition || !load) {
							if (!load) {
								pullRefreshScroll.onRefreshComplete();
								loadingPanel.setVisibility(View.GONE);
								closeSearch();
							}
							return;
						}
						pullRefreshScroll.onRefreshComplete();
						loadingPanel.setVisibility(View.GONE);
						closeSearch();
						refreshInputs();
						slideSearchPanelOut();
					}

				});
	}

	/**
	 * Calls the listener registered through setReloadListener on every resume, if one is set.
	 */
	@Override
	public void onResume() { 
		super.onResume();
		if (reloadListener != null) {
	    	reloadListener.reload();
		}
	}
	
	/**
	 * Wires every click, touch and refresh listener for the screen. It needs recommendAdapter from
	 * slideTabBarIn and the views from showGuideStep4 to exist first.
	 */
	private void clearInterCityInputs() { 
		cancelSearchIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon's tag works as a two-state switch: "1" plays the clear-in animation,
				// shows clearOrCurrentDrawable and moves to "2"; "2" plays clear-out, shows
				// upCancelDrawable and moves back to "1". Any other tag leaves the icon unchanged.
				if ("1".equals(cancelSearchIcon.getTag())) {
					Animation animation = AnimationUtils.loadAnimation(
							activity, R.anim.animation_clear_in);
					cancelSearchIcon.startAnimation(animation);
					cancelSearchIcon.setImageDrawable(clearOrCurrentDrawable());
					cancelSearchIcon.setTag("2");
				} else if("2".equals(cancelSearchIcon.getTag())) {
					Animation animation = AnimationUtils.loadAnimation(
							activity, R.anim.animation_clear_out);
					cancelSearchIcon.startAnimation(animation);
					cancelSearchIcon.setImageDrawable(upCancelDrawable());
					cancelSearchIcon.setTag("1");
				}
			}
		});

		// The city tab anchor closes the search and slides the panel out, unless a search is
		// running.
		cityGuideAnchor.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        	if (searching) {
	    			return;
	    		}
	    		closeSearch();
	    		slideSearchPanelOut();
	        }
	    });

		// The inter-city anchor only records the mode; it changes no views.
		interCityGuideAnchor.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        	searchMode2 = SearchMode.INTERCITY;
	        }
	    });
			
		pullRefreshScroll.setOnScollChangedListener(new ScrollListener());

		pullRefreshScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// While a search is running the pull is ended at once so the spinner does not
				// stay; otherwise it clears the no-network flag, closes the search and resets the
				// city inputs.
				if (searching) {
					pullRefreshScroll.onRefreshComplete();
					return;
				}
				isnotNetwork = false;
				closeSearch();
				clearCityInputs();
			}
		});

		resultList.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            // Every touch on the suggestion list is passed to all four inputs'
	            // setDrawableClick; returning false keeps the list's own scrolling and item
	            // clicks.
	            cityStartInput.setDrawableClick(event);
	            cityEndInput.setDrawableClick(event);
	            interCityStartInput.setDrawableClick(event);
				interCityEndInput.setDrawableClick(event);
	            return false;
	        }
	    });
			
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (searching) {
					return;
				}
				isnotNetwork = false;
				sloweNetwork = false;
				transitionIndex = 0;
				needTransition = false;
				closeSearch();
				// When both names still equal the two prompt texts, the result card hides and both
				// areas are rebuilt with only area, city and name, so their latlng is dropped and
				// no search runs until real points are picked.
				if (startArea != null && endArea != null
						&& "请输入上车点".equals(startArea.getName()) && "请输入下车点".equals(endArea.getName())) {
					hideResultCard();
					InterAreaBean startSuggestion = new InterAreaBean();
					InterAreaBean endSuggestion = new InterAreaBean();
					if (startArea != null) {
						startSuggestion.setArea(startArea.getArea());
						startSuggestion.setCity(startArea.getCity());
						startSuggestion.setName(startArea.getName());
					}
					if (endArea != null) {
						endSuggestion.setArea(endArea.getArea());
						endSuggestion.setCity(endArea.getCity());
						endSuggestion.setName(endArea.getName());
					}
					startArea = startSuggestion;
					endArea = endSuggestion;
					return;
				}
				// Otherwise a search runs only when both areas have at least two coordinates.
				if (startArea != null && startArea.getLatlng() != null && startArea.getLatlng().size() >= 2
						&& endArea != null && endArea.getLatlng() != null && endArea.getLatlng().size() >= 2) {
					loadIntercityLines(1, false);
				}
			}
		});
		
		recommendAdapter.setOnItemClickListener(new RouteAdapter.AreaItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Maps an adapter position back to an index in recommendRoutes. With no adBean, or
				// with the ad already at index 2 of recommendRoutes, the position is used as is.
				// An appended or still-loading ad does not sit before the routes, so the position
				// is used as is there too; a negative result is dropped.
				int realPosition;
				if (recommendRoutes.size() >= 3
						&& ("routeAd".equals(recommendRoutes.get(2).getType()))
						&& adBean != null) {
					realPosition = position;
				} else if (adBean == null){
					realPosition = position;
				} else {
					realPosition = position;
				}
				if (realPosition < 0) {
					return;
				}
				// Positions at or past the end of recommendRoutes are ignored. A valid row is
				// logged, passed to carTypeNotAtPosition, turned into a LineNowBean by cityRoute,
				// and opened by its line id.
				if (realPosition < recommendRoutes.size()) {
					RouteBaseBean bean = recommendRoutes.get(realPosition);
					statisticsCityRoute(realPosition);
					carTypeNotAtPosition(bean);
					LineNowBean cRoute = cityRoute(bean);
					gotoLineNow(cRoute.getLineId());
				}
			}
		});
		
		recommendAdapter.setOnRefreshListener(new RouteAdapter.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if (searching) {
					return;
				}
				isnotNetwork = false;
				sloweNetwork = false;
				closeSearch();
				// Resets the top margin that the recommend footer click may have set to a negative
				// value.
				setContentTopMargin(0);
				// For a current-city search with isRequestStartLocation set, it shows the
				// no-network state through getStartCityName and stops; otherwise it clears the
				// scroll and crowd-route flags.
				if (isCurrentCitySearch() && isRequestStartLocation) {
					getStartCityName();
					return;
				}
				scrollStart = false;
				scrollStart2 = false;
				crowdRouteSource = false;
			}
		});
		
		routeResultAdapter.setOnItemClickListener(new RouteSearchAdapter.AreaItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Route type "2" goes through cityRoute and type "4", which populateInterAreas
				// gives to every inter-city row, through goHistoryRoute; other types only log and
				// call carTypeNotAtPosition.
				if (position < routeResultAdapter.getItemCount()) {
					RouteSearchBean bean = routeResultAdapter.getItem(position);
					statisticsResultRoute(position, bean);
					carTypeNotAtPosition("3", bean);
					if ("2".equals(bean.getRouteType())) {
						LineNowBean cRoute = cityRoute(bean);
						gotoPendingRoute(cRoute);
					} else if ("4".equals(bean.getRouteType())) {
						LineNowBean route = goHistoryRoute(bean);
						gotoPendingRoute(route);
					}
				}
			}
		});
		
		menuIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the menu by clicking the activity's id_indicator_four view, so it depends
				// on that view being in the activity layout.
				activity.findViewById(R.id.id_indicator_four).performClick();
			}
		});
	
		emptyIntentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls gotoPendingRoute with no arguments and then logs a statistics event.
				gotoPendingRoute();
				StatisticsUtils.onEvent(activity, "re_intercity_route_search");
			}
		});
		
		cityStartIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same "1"/"2" tag switch as the cancel icon above, applied to the city start
				// icon.
				if ("1".equals(cityStartIcon.getTag())) {
					Animation animation = AnimationUtils.loadAnimation(activity, R.anim.animation_clear_in);
					cityStartIcon.startAnimation(animation);
					cityStartIcon.setImageDrawable(clearOrCurrentDrawable());
					cityStartIcon.setTag("2");
				} else if ("2".equals(cityStartIcon.getTag())) {
					Animation animation = AnimationUtils.loadAnimation(activity, R.anim.animation_clear_out);
					cityStartIcon.startAnimation(animation);
					cityStartIcon.setImageDrawable(upCancelDrawable());
					cityStartIcon.setTag("1");
				}
			}
		});
		
		// Same cityContainer toggle as the inter-city inputs.
		cityStartInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_DOWN == event.getAction()) {
					if (cityContainer.getVisibility() == View.GONE) {
						showSlideCityAnimation();
					} else {
						hideSlideCityAnimation();
					}
					return false;
				}
				return false;
			}
		});
		
		cityEndInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_DOWN == event.getAction()) {
					// The city end input can only hide cityContainer; it never shows it.
					if (cityContainer.getVisibility() == View.VISIBLE) {
						hideSlideCityAnimation();
					} 
					return false;
				}
				return false;
			}
		});
		
		backgroundImage.setOnClickListener(backClickListener);
		pullRefreshScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the scroll area is passed to all four inputs, and hides
				// cityContainer if it is open; returning false keeps scrolling working.
				cityStartInput.setDrawableClick(event);
				cityEndInput.setDrawableClick(event);
				interCityStartInput.setDrawableClick(event);
				interCityEndInput.setDrawableClick(event);
				if (cityContainer.getVisibility() == View.VISIBLE) {
					hideSlideCityAnimation();
				}
				return false;
			}
		});
		
		footView.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            // 查看更多切换到城际，先刷新列表
	        	if (searching) {
	    			return;
	    		}
	    		isnotNetwork = false;
	    		sloweNetwork = false;
	    		closeSearch();
	    		clearCityInputs();
	    		searchMode2 = SearchMode.INTERCITY;
	    		cityTab.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
		        interCityTab.setTextColor(ContextCompat.getColor(activity, R.color.colorBlack));
		        cityIndicator.setVisibility(View.VISIBLE);
		        interCityIndicator.setVisibility(View.INVISIBLE);
		        pullRefreshScroll.setVisibility(View.VISIBLE);
		        interCityContainer.setVisibility(View.VISIBLE); 
		        cityResultHeader.setVisibility(View.VISIBLE); 
		        interCityResultHeader.setVisibility(View.GONE);
		        cityHeaderLayout.setVisibility(View.GONE);
		        interCityHeaderLayout.setVisibility(View.VISIBLE);
		        cityVerticalLine.setVisibility(View.GONE);
		        // Sets the icon's y to the city header's y plus half the inter-city header's
		        // height, minus 15dp; e.g. y 100px, height 60px and 15dp as 45px give 100 + 30 -
		        // 45 = 85. The height is halved as an int, so 61 also gives 30, and the float sum
		        // is truncated by the cast.
		        int y = (int) (cityHeaderLayout.getY() + interCityHeaderLayout.getHeight() / 2 - DensityUtils.dp2px(activity, 15));
		        interCityRouteIcon.setY(y);
		        interCityVerticalLine.setVisibility(View.VISIBLE);
		        scrollStart2 = false;
				crowdRouteSource = false;
			}
	    });
		
		intercityLineAdapter.setOnRefreshListener(new IntercityLineAdapter.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if (searching) {
					return;
				}
				isnotNetwork = false;
				sloweNetwork = false;
				// needTransition makes the next loadIntercityLines reply take the transition path,
				// which fills intercityLineList instead of the result adapter.
				needTransition = true;
				if (isnotNetwork) {
					loadIntercityLines(1, false);
					return;
				} else if (sloweNetwork) {
					loadIntercityLines(1, false);
					return;
				} else {
					// When newTop is above resultList's bottom, the list is shrunk to newTop
					// pixels high and the refresh ends without a request.
					int newTop = resultList.getTop() + resultList.getHeight();
					if (newTop < resultList.getBottom()) {
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) resultList.getLayoutParams();
						layoutParams.height = newTop;
						resultList.setLayoutParams(layoutParams);
						pullRefreshScroll.onRefreshComplete();
						return;
					}
					// Otherwise page 1 is fetched only when both areas have at least two
					// coordinates.
					if (startArea != null && startArea.getLatlng() != null && startArea.getLatlng().size() >= 2
							&& endArea != null && endArea.getLatlng() != null && endArea.getLatlng().size() >= 2) {
						loadIntercityLines(1, false);
					}
				}
			}
		});
	}

	/**
	 * Resets the city inputs. For a current-city search, an end set to the current location is
	 * cleared and kept in savedEndSuggestion, and the start shows the current-location text or the
	 * start suggestion's name. A visible result card slides out, then both suggestion lists
	 * refresh.
	 */
	final void clearCityInputs() {
		cityStartActive = false;
		if (isCurrentCitySearch()) {
			if (isCityEndAtCurrent()) {
				cityEndInput.setText("");
				savedEndSuggestion = endSuggestion;
				endSuggestion = null;
			}
			if (startSuggestion == null) {
				// With no start suggestion, a saved one that is marked as the current position is
				// restored; if there is none, the start stays null.
				if (savedStartSuggestion != null && savedStartSuggestion.isCurrPosition()) {
					cityStartInput.setText(R.string.current_location);
					startSuggestion = savedStartSuggestion;
				}
			} else if (startSuggestion.isCurrPosition() && isCityStartAtCurrent()) {
				cityStartInput.setText(R.string.current_location);
			} else {
				cityStartInput.setText(startSuggestion.getName());
			}
		}
        if (backgroundImage.getVisibility() == View.VISIBLE) {
			// Removes the listeners from the earlier slide animation before sliding the card out,
			// so their callbacks do not run.
			if(slideAnimator != null) {
				slideAnimator.removeAllListeners();
			}
			slideResultCardOut();
		}
		refreshCitySuggestions();
		refreshInterCityList();
	}

	/**
	 * Logs the clear event and returns to the first tab in CITY mode with pull refresh and
	 * transitionIndex reset. For a current-city search it marks startSuggestion as the current
	 * position, creating an empty one if needed.
	 */
	public void initInterAreas() {
		StatisticsUtils.onEvent(activity, "clear_route_search");
		pullRefreshScroll.setMode(PullToRefreshBase.Mode.DISABLED);
		transitionIndex = 0;
		selectedTab = 0;
		searchMode2 = SearchMode.CITY;
		if (isCurrentCitySearch()) {
			if (startSuggestion != null) {
				startSuggestion.setCurrPosition(true);
			} else {
				startSuggestion = new SearchSuggestionBean();
				startSuggestion.setCurrPosition(true);
			}
		}
		closeSearch();
		slideSearchPanelOut();
	}
	
	/**
	 * Opens this app's details page in system settings; if starting that intent throws, it falls
	 * back to the general settings screen. Both use REQUEST_SETTINGS, so onActivityResult restarts
	 * location on return.
	 */
	final void restoreInterCityInputs() {
		try {
	        startActivityForResult(new Intent(
	                "android.settings.APPLICATION_DETAILS_SETTINGS",
	                Uri.fromParts("package", activity.getPackageName(), null)),
	                REQUEST_SETTINGS);
	    } catch (Exception e) {
	        e.printStackTrace();
	        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), REQUEST_SETTINGS);
	    }
	}
	
	/**
	 * Logs the event and opens CustomIndividualLineActivity with the current start and end
	 * suggestions as the extras "startBean" and "endBean".
	 */
	final void restoreCityInputs() {
		StatisticsUtils.onEvent(activity, "go_to_custom_line");
		Intent intent = new Intent(activity, CustomIndividualLineActivity.class);
		intent.putExtra("startBean", startSuggestion);
		intent.putExtra("endBean", endSuggestion);
		startActivity(intent);
	}

	/**
	 * Hides both cursors, then 300 ms later runs slideAnimator with a 200 ms duration if one
	 * exists. Posting on backgroundImage runs it on the UI thread.
	 */
	final void loadAdImages() {
		hideCityEndCursor();
		hideCityStartCursor();
		backgroundImage.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (slideAnimator != null) {
					slideAnimator.setDuration(200);
					slideAnimator.start();
				}
			}
        }, 300);
	}
	
	/**
	 * Hides the recommend footer and sets up the empty-search layout with its no-data text, icon
	 * and crowd-route button.
	 */
	private void resizeAdView() {
		recommendFootView.setVisibility(View.GONE);
		emptyDataLayout = (RelativeLayout) getView().findViewById(R.id.rl_empty_data);
		TextView emptyTip = (TextView) getView().findViewById(R.id.tv_empty_tip);
		emptyTip.setText(R.string.no_search_data);
		ImageView emptyIcon = (ImageView) getView().findViewById(R.id.iv_empty_tip);
		emptyIcon.setImageResource(R.drawable.search_no_data);
		LinearLayout.LayoutParams emptyParams = (LinearLayout.LayoutParams) emptyDataLayout.getLayoutParams();
		int h;
		// The top margin is 30dp on API 19 and above and 80dp below; at density 2 that is 60px or
		// 160px.
		if (Build.VERSION.SDK_INT >= 19) {
			h = DensityUtils.dp2px(activity, 30);
		} else {
			h = DensityUtils.dp2px(activity, 80);
		}
		int emptyTop = h;
		// The margin is applied in a post on topCard, so it lands after the current layout pass.
		topCard.post(new Runnable() {

			@Override
			public void run() {
				emptyParams.topMargin = emptyTop;
				emptyDataLayout.setLayoutParams(emptyParams);
			}
			
		});
		crowdRouteButton = (TextView) getView().findViewById(R.id.tv_empty_intent);
		crowdRouteButton.setVisibility(View.VISIBLE);
		crowdRouteButton.setText(R.string.do_crowd_route);
		crowdRouteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The crowd-route button passes the fragment's view to clickCrowdLineButton with
				// true.
				clickCrowdLineButton(getView(), true);
			}
		});
	}

	
	/**
	 * Fetches recommended lines near the start and end suggestions for app.current_city with type
	 * "1". The reply fills the recommend list, and the finish handler settles the paging and
	 * saved-area state.
	 */
	final void slideTabBarOut() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams requestParams = new RequestParams();
		if (startSuggestion != null) {
			// A current-position start takes the street of app.mLocation as its name, when a
			// location is known.
			if (startSuggestion.isCurrPosition() && app.mLocation != null) {
				startSuggestion.setName(app.mLocation.getStreet());
			}
			requestParams.put("startAddr", startSuggestion.getName());
			// Coordinates are sent as "lng,lat" strings; a suggestion with no coordinates sends
			// whatever getLng and getLat return.
			requestParams.put("startLonAndLat", startSuggestion.getLng() + "," + startSuggestion.getLat());
		}
		if (endSuggestion != null) {
			requestParams.put("endAddr", endSuggestion.getName());
			requestParams.put("endLonAndLat", endSuggestion.getLng() + "," + endSuggestion.getLat());
		}
		requestParams.put("cityName", app.current_city);
		requestParams.put("type", "1");
        client.get(IApplication.SERVER_URL + "/app_lineInfo/userLines", 
        		requestParams, new JsonHttpResponseHandler(activity, true) {

                    @Override
                    public void onShowSuccess() {
                        super.onShowSuccess();
                        isnotNetwork = false;
						sloweNetwork = false;
						// The reply's recommended lines, ads among them, fill the recommend list.
						MainPageRoutesBean routesBean = new Gson().fromJson(response, MainPageRoutesBean.class);
						if (routesBean != null) {
							buildAreaList(routesBean.getLinesNearby());
						}
                    }

                    @Override
                    public void onShowFinish() {
                        super.onShowFinish();
                        // isEmpty ends the refresh, hides loading and closes the search, then
                        // returns before the rest of the state handling.
                        if (isEmpty) {
	                        pullRefreshScroll.onRefreshComplete();
	                        loadingPanel.setVisibility(View.GONE);
	                        closeSearch();
	                        return;
                        } 
                        // needToComplete refreshes the inputs, closes the search and clears
                        // endSuggestion; the flag is reset at the end so it applies to this one
                        // reply.
                        if (needToComplete) {
	                        refreshInputs();
	                        closeSearch();
	                        endSuggestion = null;
                        }
                        // With scrollStart false, pageState is read first, and the area is reset
                        // when the tab item that matches pendingTab (pendingTabItem or
                        // temporaryTabItem) is null, then the view updates.
                        if (!scrollStart) {
                        	boolean firstPage = pageState();
                        	if ((pendingTab && pendingTabItem == null)
                        			|| (!pendingTab && temporaryTabItem == null)) {
                        		resetArea();
                        	}
                        	updateViewAsContainer(firstPage);
                        }
						if (needToComplete || !scrollStart) {
							if (alreadyLand()) {
								updateVIP();
							}
                        	// In the current state the start suggestion is saved and the area
                        	// reset; otherwise both saved areas and the saved start suggestion are
                        	// dropped.
                        	if (isStateCurrent()) {
                        		saveStartSuggestion();
                        		resetArea();
                        	} else {
                        		savedStartArea = null;
                        		savedEndArea = null;
                        		savedStartSuggestion = null;
                        	}
						}
                        // Always ends the refresh and hides loading, and clears needToComplete and
                        // jumpAction so they do not carry over to the next reply.
                        pullRefreshScroll.onRefreshComplete();
                        loadingPanel.setVisibility(View.GONE);
                        needToComplete = false;
                        jumpAction = null;
                    }
                });
    }
	
	/**
	 * Sets up the city inputs, presets the start when location is available, creates the recommend
	 * list and its adapter, attaches all three list adapters and reads customerId.
	 */
	private void slideTabBarIn() {
		cityEndInput.setShowClearInClick(true);
		cityStartInput.setShowClearInClick(true);
		upSearchWatcher = new UpSearchWatcher();
		downSearchWatcher = new DownSearchWatcher();
		// The start is preset to the current location only when location is available. The
		// inter-city start is filled only once app.mLocation is known.
		if (!isLocationUnavailable()) {
			cityStartInput.setText(R.string.current_location);
			startSuggestion = new SearchSuggestionBean();
			startSuggestion.setCurrPosition(true);
			// Coordinates are stored as strings by concatenation; a longitude of 116.4 becomes
			// "116.4".
			startSuggestion.setLng("" + app.mLatLng.longitude);
			startSuggestion.setLat("" + app.mLatLng.latitude);
			// savedStartSuggestion refers to the same object, so changes made through
			// startSuggestion show in both until one is reassigned.
			savedStartSuggestion = startSuggestion;
			if (app.mLocation != null) {
				interCityStartInput.setText(getCityDistrictName());
				setCurrentLocationArea();
			}
		}
		
		pullRefreshScroll.setMode(PullToRefreshBase.Mode.DISABLED);
		ScrollView scrollView = pullRefreshScroll.getRefreshableView();
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// recommendAdapter is created here, which is why clearInterCityInputs must run after this
		// method.
		recommendRoutes = new ArrayList<>();
		recommendAdapter = new RouteAdapter(activity, recommendRoutes);
		// The 400 ms add and remove animations apply when the ad row is inserted into or removed
		// from the recommend list.
		recommendList.getItemAnimator().setAddDuration(400);
		recommendList.getItemAnimator().setRemoveDuration(400);
		recommendList.setAdapter(recommendAdapter);
		recyclerList.setAdapter(routeResultAdapter);
		resultList.setAdapter(citySuggestionAdapter);
		// FOCUS_BEFORE_DESCENDANTS with a focusable scroll view lets the scroll view take focus
		// before any list inside it.
		pullRefreshScroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		pullRefreshScroll.setFocusable(true);
		pullRefreshScroll.setFocusableInTouchMode(true);
		resetArrowTags();
		customerId = SharPreferenceTool.getValue(prefs, "customer_id"); 
	}

	/**
	 * Fetches in-city lines between the start and end suggestions for app.current_city, one page
	 * at a time. A pageSize of 0 means 5.
	 */
	@Override
	void onSearchStateChanged(final int page, int pageSize, final boolean load) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams requestParams = new RequestParams();
		if (startSuggestion != null) {
			requestParams.put("sLat", startSuggestion.getLat());
			requestParams.put("sLon", startSuggestion.getLng());
		}
		if (endSuggestion != null) {
			requestParams.put("eLat", endSuggestion.getLat());
			requestParams.put("eLon", endSuggestion.getLng());
		}
		requestParams.put("cityName", app.current_city);
		if (pageSize == 0) {
			requestParams.put("pageSize", "5");//返回行数
		} else {
			requestParams.put("pageSize", "" + pageSize);
		}
		requestParams.put("currentPage", String.valueOf(page));//第几页
		// customerId is sent only when IApplication.userInfor is null and the check on customerId
		// passes.
		if (IApplication.userInfor == null && org.apache.commons.lang3.StringUtils.isNotEmpty(customerId)) {
			requestParams.put("customerId", customerId);
		}
		client.get(IApplication.SERVER_URL + "/app_lineInfo/queryLinesByPage.action", 
				requestParams, new JsonHttpResponseHandler(activity) {

					@Override
					public void onShowSuccess() {
						super.onShowSuccess();
						isnotNetwork = false;
						sloweNetwork = false;
						Gson gson = new Gson();
						String jsonString = response.toString();
						SearchLinesBean result = gson.fromJson(jsonString, new TypeToken<SearchLinesBean>() {
						}.getType());
						if (result != null && result.getIsSuccess()) {
							JsonHelper helper = new JsonHelper();
							// The page count uses the same default of 5; e.g. a count of 2 with
							// page 1 enables pull-up paging and sets havelistRout false.
							int pageCount = helper.getPageCount(jsonString, pageSize == 0 ? 5 : pageSize);
							if (pageCount > page) {
								pullRefreshScroll.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
								havelistRout = false;
							} else {
								pullRefreshScroll.setMode(PullToRefreshBase.Mode.DISABLED);
								havelistRout = true;
							}
							// A null line list with no earlier results sets dropBarrier and stops;
							// otherwise it goes on to the adapter.
							if (result.getSearchLines() == null) {
								if (routeResultList == null) {
									dropBarrier = true;
									return;
								}
							}
							// Page 1 replaces the results and routeResultList and sets
							// scrollStart; later pages are only appended to the adapter.
							if (page == 1) {
								routeResultList = result.getSearchLines();
								routeResultAdapter.setData(result.getSearchLines());
								scrollStart = true;
							} else {
								routeResultAdapter.addData(result.getSearchLines());
							}
						} else if (isOpenLine(result)) {
							startActivity(new Intent(activity, LoginActivity.class));
						}
					}

					@Override
					public void onShowFinish() {
						super.onShowFinish();
						pullRefreshScroll.onRefreshComplete();
						// The refresh always ends; load false hides loading and closes the search,
						// while load true refreshes the inputs and slides the panel out.
						if (!load) {
							loadingPanel.setVisibility(View.GONE);
							closeSearch();
						} else {
							refreshInputs();
							slideSearchPanelOut();
						}
					}
				});
    }

	
	/**
	 * Sets the top card and menu margins, sizes the tab bar after layout, sets up both lists,
	 * fills the empty-search layout, reads the header height, and moves the search card off
	 * screen.
	 */
	private void showGuideStep4IfNeeded() {
		LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topCard.getLayoutParams();
		topParams.topMargin = collapsedHeight;
		topCard.setLayoutParams(topParams);
		RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) menuIcon.getLayoutParams();
		// The menu icon's top margin is the status bar height, so it sits below the status bar.
		headerOffset = ScreenUtils.getStatusBarHeight(activity);
		menuParams.topMargin = (int) headerOffset;
		menuIcon.setLayoutParams(menuParams);
		
		tabBar.post(new Runnable() {

			@Override
			public void run() {
				// Runs after layout, so tabBar.getHeight is measured. On API 19 and above the bar
				// is 49dp plus the status bar, with that much top padding; e.g. 147px plus 72px
				// gives 219px. Below 19 it is 49dp with no padding.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					tabHeight = tabBar.getHeight() + ScreenUtils.getStatusBarHeight(activity);
					LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams) tabBar.getLayoutParams();
					int statusHeight = 0;
					if (Build.VERSION.SDK_INT >= 19) {
                        statusHeight = ScreenUtils.getStatusBarHeight(activity);
                    }
					tabParams.height = DensityUtils.dp2px(activity, 49) + statusHeight;
					tabParams.setMargins(0, 0, 0, 0);
					tabBar.setLayoutParams(tabParams);
					tabBar.setPadding(0, statusHeight, 0, 0);
				}
			}
		});
		FullyLinearLayoutManager manager = new FullyLinearLayoutManager(activity);
		recommendList.setLayoutManager(manager);
		FullyLinearLayoutManager plManager = new FullyLinearLayoutManager(activity);
		recyclerList.setLayoutManager(plManager);
		// Each list gets its own 10dp spacing decoration.
		SpaceItemDecoration decoration = new SpaceItemDecoration(DensityUtils.dp2px(activity, 10));
		recommendList.addItemDecoration(decoration);
		SpaceItemDecoration decoration1 = new SpaceItemDecoration(DensityUtils.dp2px(activity, 10));
		recyclerList.addItemDecoration(decoration1);
		// resizeAdView hides recommendFootView, which showGuideStep4 has bound through
		// showGuideStep2IfNeeded.
		resizeAdView();
		menuIcon.post(new Runnable() {

			@Override
			public void run() {
				// Read in a post so the menu icon is measured; headerHeight is its height plus
				// 30dp, and searchCardMargin takes the top card's margin set above.
				NewUserFragment.this.headerHeight = menuIcon.getHeight() + DensityUtils.dp2px(activity, 30);
				searchCardMargin = ((LinearLayout.LayoutParams) topCard.getLayoutParams()).topMargin;
			}});
		// Moving the search card down by the full screen height over 200 ms takes it out of view;
		// translationY starts at 0.
		ObjectAnimator tabOut = ObjectAnimator.ofFloat(searchCard, "translationY", 0, ScreenUtils.getScreenHeight(activity));
		tabOut.setDuration(200);
		tabOut.start();
	}
	
	/**
	 * Binds the views shared across the fragment and must run first in onActivityCreated. It ends
	 * by binding the recommend footer and calling showGuideStep1IfNeeded.
	 */
	private void showGuideStep4() {
		adCycleView = (SyvevoImageCycleView) getView().findViewById(R.id.syvevo_ad);
		topCard = (CardView) getView().findViewById(R.id.cv_start_end_search);
		pullRefreshScroll = (MyScrollview) getView().findViewById(R.id.msv_content);
		allListContent = (LinearLayout) getView().findViewById(R.id.ll_all_list_content);
		recommendList = (RecyclerView) getView().findViewById(R.id.lv_content);
		cityStartIcon = (ImageView) getView().findViewById(R.id.iv_search_route);
		cityStartInput = (SyvevoEditTextView) getView().findViewById(R.id.aetv_start_station);
		cityEndInput = (SyvevoEditTextView) getView().findViewById(R.id.aetv_end_station);
		searchPanel = (LinearLayout) getView().findViewById(R.id.ll_search_result);
		searchResultLayout = (ScollLinearlayout) getView().findViewById(R.id.ll_near_by);
		backgroundImage = (ImageView) getView().findViewById(R.id.iv_blur);
		footView = getView().findViewById(R.id.il_foot_view);
		recyclerList = (RecyclerView) getView().findViewById(R.id.lvw_routes_search);
		cityUpArrow = (ImageView) getView().findViewById(R.id.iv_start);
		cityDownArrow = (ImageView) getView().findViewById(R.id.iv_end);
		resultList = (MyListView) getView().findViewById(R.id.mlv_search_stations);
		menuIcon = (ImageView) getView().findViewById(R.id.iv_menu_left);
		loadingPanel = getView().findViewById(R.id.ll_loading);
		emptyIntentView = (TextView) getView().findViewById(R.id.tv_empty_intent_recommend);
		recommendEmptyLayout = (RelativeLayout) getView().findViewById(R.id.rl_empty_data_recommend);
		
		recommendTitleLayout = (LinearLayout) getView().findViewById(R.id.ll_recommend_title);
		recommendEmptyTip = (TextView) getView().findViewById(R.id.tv_empty_tip_recommend);
		recommendEmptyTip1 = (TextView) getView().findViewById(R.id.tv_empty_tip1_recommend);
		recommendEmptyIcon = (ImageView) getView().findViewById(R.id.iv_empty_tip_recommend);
		searchCard = (CardView) getView().findViewById(R.id.cv_list);
		tabBar = (LinearLayout) getView().findViewById(R.id.ll_origin_search_view);
		cancelSearchIcon = (ImageView) getView().findViewById(R.id.iv_search_cancel);
		cancelSearchIcon.setImageResource(R.drawable.iv_origin_search);
		// The tag is the Integer drawable id, while the cancel-icon click in clearInterCityInputs
		// acts only on the tags "1" and "2".
		cancelSearchIcon.setTag(R.drawable.iv_origin_search);
		cityTab = (TextView) getView().findViewById(R.id.tv_city_bar);
		interCityTab = (TextView) getView().findViewById(R.id.tv_inter_city_bar);

		cityGuideAnchor = (LinearLayout) getView().findViewById(R.id.ll_city_route);
		interCityGuideAnchor = (LinearLayout) getView().findViewById(R.id.ll_inter_city_route);
		interCityIndicator = getView().findViewById(R.id.vw_inter_city_line);
		cityIndicator = getView().findViewById(R.id.vw_city_line);
		cityContainer = (LinearLayout) getView().findViewById(R.id.ll_inter_end_station);
		interCityContainer = (LinearLayout) getView().findViewById(R.id.ll_search_end);
		cityResultHeader = getView().findViewById(R.id.vw_line_1);
		interCityResultHeader = getView().findViewById(R.id.vw_line_2);
		cityHeaderLayout = (LinearLayout) getView().findViewById(R.id.ll_start_station);
		interCityHeaderLayout = (LinearLayout) getView().findViewById(R.id.ll_inter_start_station);
		cityVerticalLine = (ImageView) getView().findViewById(R.id.iv_recommend_title);
		cityRouteIcon = (ImageView) getView().findViewById(R.id.iv_city_route);
		interCityRouteIcon = (ImageView) getView().findViewById(R.id.iv_intercity_route);
		interCityVerticalLine = (ImageView) getView().findViewById(R.id.iv_search_route_title);
		showGuideStep2IfNeeded();
		showGuideStep1IfNeeded();
	}

	/**
	 * Binds the recommend footer and its "more" label. With no network or a slow network, a click
	 * starts a pull refresh. Otherwise, when newTop is above the content's bottom, it shifts the
	 * content up with a negative top margin and scrolls by the content height.
	 */
	private void showGuideStep2IfNeeded() {
		recommendFootView = getView().findViewById(R.id.il_foot_recommend_view);
		TextView more = (TextView) recommendFootView.findViewById(R.id.more);
		more.setText(R.string.recommend_bottom);
		recommendFootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (isnotNetwork) {
            		pullRefreshScroll.setRefreshing(true);
            		return;
            	} else if (sloweNetwork) {
            		pullRefreshScroll.setRefreshing(true);
            		return;
            	} else {
            		int newTop = allListContent.getTop() + allListContent.getHeight();
            		if (newTop < allListContent.getBottom()) {
                    	newTop = -newTop;
                    	setContentTopMargin(newTop);
                    	pullRefreshScroll.gotoScrollView(0, allListContent.getBottom() - allListContent.getTop());
                    	return;
                    }
				}
            }
        });
	}

    /**
     * The cast requires allListContent to sit in a RelativeLayout; a negative value moves the
     * content up.
     */
    private void setContentTopMargin(int newTop) {
    	RelativeLayout.LayoutParams midParams = (RelativeLayout.LayoutParams) allListContent.getLayoutParams();
    	midParams.topMargin = newTop;
    	allListContent.setLayoutParams(midParams);
    }

    /**
     * Does nothing before slideTabBarIn has created recommendRoutes. It picks the ad again,
     * refills the list in place, and may add the ad through showGuideStep1 when originBeans is not
     * null. An empty or null result shows the empty state, with a text that depends on whether the
     * search is for the current city.
     */
    public void buildAreaList(List<LinesNearbyBean> originBeans) {
		if (recommendRoutes != null) {
			restoreSavedAreas();
			recommendRoutes.clear();
			if (originBeans != null) {
				recommendRoutes.addAll(originBeans);
				showGuideStep1();
			}
			if (!recommendRoutes.isEmpty()) {
				// With rows, the empty layout hides, the title, list and footer show, and the
				// adapter is told the whole data set changed.
				recommendEmptyLayout.setVisibility(View.GONE);
				recommendTitleLayout.setVisibility(View.VISIBLE);
				recommendList.setVisibility(View.VISIBLE);
				recommendAdapter.notifyDataSetChanged();
				recommendFootView.setVisibility(View.VISIBLE);
			} else {
				recommendFootView.setVisibility(View.GONE);
				recommendEmptyLayout.setVisibility(View.VISIBLE);
				recommendEmptyTip1.setVisibility(View.GONE);
				if (isCurrentCitySearch()) {
					recommendEmptyTip.setText("暂无推荐线路");
				} else {
					recommendEmptyTip.setText("您已切换城市，暂无推荐线路");
				}
				recommendEmptyIcon.setVisibility(View.VISIBLE);
				recommendEmptyIcon.setImageResource(R.drawable.iv_no_recommd_route);
				
				recommendTitleLayout.setVisibility(View.GONE);
				emptyIntentView.setVisibility(View.VISIBLE);
				emptyIntentView.setText(R.string.do_crowd_route);
				recommendList.setVisibility(View.GONE);
			}
			showGuideStep1IfNeeded();
		}
	}
    
    /**
     * Uses the same date logic as attachAdBitmap: server time when available, otherwise today. The
     * ad is added when the day differs from the stored one or isNoClickCancel is set, and both
     * branches then store the date and set the flag. With neither, no ad is added.
     */
    private void showGuideStep1() {
    	MetaDataBean bean = new LineDataLoader().load(activity);
		String now = null;
		if (bean != null) {
			now = bean.getNow();
		}
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		if (now != null && !"".equals(now) && now.length() >= 11) {
			now = now.substring(0, 11);
		} else {
			now = ft.format(new Date(System.currentTimeMillis()));
		}
		try {
			Date date = ft.parse(now);
			boolean isLoad = TimeTool.getDaySub(SharPreferenceTool.getLongValue(prefs, "guide_route_ad_last_time"), date.getTime()) != 0;
			boolean isNoClickCancel = SharPreferenceTool.getBValue(prefs, "isNoClickCancel");
			if (isLoad) {
				showGuideStep2IfNeeded2();
				SharPreferenceTool.putValue(prefs, "guide_route_ad_last_time", date.getTime());
				SharPreferenceTool.putValue(prefs, "isNoClickCancel", true);
			} else if (isNoClickCancel) {
				showGuideStep2IfNeeded2();
				SharPreferenceTool.putValue(prefs, "guide_route_ad_last_time", date.getTime());
				SharPreferenceTool.putValue(prefs, "isNoClickCancel", true);
			} 
		} catch (ParseException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Builds a "routeAd" row from adBean, copying phone, login and city fields as well. With a
	 * bitmap ready, it goes in at index 2 when there are at least three routes, or at the end.
	 * Without one, the image loads in the background and attachAdBitmap adds the row later.
	 */
	private void showGuideStep2IfNeeded2() {
		if (adBean != null) {
			LinesNearbyBean bean = new LinesNearbyBean();
		    bean.setType("routeAd");
		    bean.setDdesc(adBean.getDdesc());
		    bean.setLink(adBean.getLink());
		    bean.setPrice(adBean.getPrice());
		    bean.setImageResolution(adBean.getImageResolution());
		    bean.setTitle(adBean.getTitle());
		    bean.setNeedPhone(adBean.getNeedPhone());
		    bean.setIsNeedLogin(adBean.getIsNeedLogin());
		    bean.setCityName(adBean.getCityName());
		    bean.setLinkType(adBean.getLinkType());
		    
		    if (adBean.getBitmap() != null) {
		    	bean.setBitmap(adBean.getBitmap());
		    	if (recommendRoutes.size() >= 3) {
			    	recommendAdapter.insertItem(2, bean);
				} else {
					recommendAdapter.addItem(bean);
				}
		    } else {
		    	ImageLoader.getInstance().loadImage(adBean.getUrl(), new SimpleImageLoadingListener() {
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// adBean is read again when the image arrives, because restoreSavedAreas
						// may have cleared or replaced it in the meantime.
						if (adBean != null) {
							attachAdBitmap(loadedImage, adBean);
						}
					}
				});
			}
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the ad cycle view when the fragment is destroyed; it is null if the views were
		// never bound.
		if(adCycleView!=null) {
			adCycleView.release();
		}
	}
	
	
	/**
	 * Returns the background image's visibility, or GONE before the views are bound.
	 */
	public int loadMetaData() {
		if (backgroundImage == null) {
			return View.GONE;
		}
		return backgroundImage.getVisibility();
	}
	
	/**
	 * Shows the no-network state in the recommend area; it does nothing before
	 * recommendEmptyLayout is bound.
	 */
	public void getStartCityName() {
		if (recommendEmptyLayout != null) {
			recommendFootView.setVisibility(View.GONE);
			recommendEmptyLayout.setVisibility(View.VISIBLE);
			recommendTitleLayout.setVisibility(View.GONE);
			recommendList.setVisibility(View.GONE);
			recommendEmptyTip.setText("当前网络环境不佳，无法获取内容");
			recommendEmptyTip1.setText("请检查你的网络设置");
			recommendEmptyTip1.setVisibility(View.VISIBLE);
			recommendEmptyTip1.setTextColor(ContextCompat.getColor(activity, R.color.left_fragment_list_text));
			recommendEmptyIcon.setImageResource(R.drawable.iv_no_net_work);
			recommendEmptyIcon.setTag(R.drawable.iv_no_net_work);
			recommendEmptyIcon.setVisibility(View.VISIBLE);
			emptyIntentView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the location-failure state. The watcher is removed before the text is cleared, so it
	 * does not react to that change. The second tip line gets text and colour but stays GONE.
	 */
	public void loadInterAreaHistory() {
		cityStartInput.removeTextChangedListener(upSearchWatcher);
		cityStartInput.setText("");
		startSuggestion = null;
		recommendEmptyLayout.setVisibility(View.VISIBLE);
		recommendTitleLayout.setVisibility(View.GONE);
		recommendList.setVisibility(View.GONE);
		recommendEmptyTip.setText("无法获得您的位置");
		recommendEmptyTip.setVisibility(View.VISIBLE);
		recommendEmptyTip1.setText("请到设置中打开定位并允许蓝鲸出行使用");
		recommendEmptyTip1.setTextColor(ContextCompat.getColor(activity, R.color.left_fragment_list_text));
		recommendEmptyTip1.setVisibility(View.GONE);
		recommendEmptyIcon.setImageResource(R.drawable.iv_no_location);
		recommendEmptyIcon.setTag(R.drawable.iv_no_location);
		recommendEmptyIcon.setVisibility(View.VISIBLE);
		emptyIntentView.setText(R.string.click_to_location);
		emptyIntentView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the maintenance state in the recommend area; it does nothing before the views are
	 * bound.
	 */
	public void loadSuggestionHistory() {
		if (recommendEmptyLayout != null) {
			recommendEmptyLayout.setVisibility(View.VISIBLE);
			recommendTitleLayout.setVisibility(View.GONE);
			recommendList.setVisibility(View.GONE);
			recommendEmptyTip.setText("蓝鲸出行正在进行升级维护请稍后访问");
			recommendEmptyTip1.setText("给您带来的不便请您谅解");
			recommendEmptyTip1.setVisibility(View.VISIBLE);
			recommendEmptyIcon.setImageResource(R.drawable.iv_maintain);
			recommendEmptyIcon.setTag(R.drawable.iv_maintain);
			recommendEmptyIcon.setVisibility(View.VISIBLE);
			emptyIntentView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Picks the ad again and adds it at once, without the daily preference check in
	 * showGuideStep1.
	 */
	public void setInterCityCurrentLocation() {
		restoreSavedAreas();
		showGuideStep2IfNeeded2();
	}
	
	public void setReloadListener(ReloadListener listener){
    	reloadListener = listener;
	}
	
    /**
     * Callback that onResume runs on every resume.
     */
    interface ReloadListener {
    	void reload();
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SETTINGS){
			// GpsService is stopped and then started again after returning from settings.
			Intent intent = new Intent(activity, GpsService.class);
			activity.stopService(intent);
            intent = new Intent(activity, GpsService.class);
			activity.startService(intent);
			// Location is read after 1000ms. A pending start-location request, or no location,
			// both end in the location-failure tip.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Sets the same current-location start as slideTabBarIn, but only when no
					// start-location request is pending and a location is available.
					if (!isRequestStartLocation) {
						if (!isLocationUnavailable()) {
							cityStartInput.setText(R.string.current_location);
							startSuggestion = new SearchSuggestionBean();
							startSuggestion.setCurrPosition(true);
							startSuggestion.setLng("" + app.mLatLng.longitude);
							startSuggestion.setLat("" + app.mLatLng.latitude);
							savedStartSuggestion = startSuggestion;
							if (app.mLocation != null) {
								interCityStartInput.setText(getCityDistrictName());
								setCurrentLocationArea();
							}
						} else {
							loadInterAreaHistory();
						}
					} else {
						loadInterAreaHistory();
					}
				}
			}, 1000);
		}
	}

	/**
	 * The starting state of the recommend area: slow-network texts and icon, with the title and
	 * list hidden.
	 */
	private void showSlowNetworkTip() {
		recommendEmptyLayout.setVisibility(View.VISIBLE);
		recommendTitleLayout.setVisibility(View.GONE);
		recommendList.setVisibility(View.GONE);
		recommendEmptyTip.setText(R.string.slow_network_tip);
		recommendEmptyTip.setVisibility(View.VISIBLE);
		recommendEmptyTip1.setText(R.string.slow_network_tip1);
		recommendEmptyTip1.setVisibility(View.VISIBLE);
		recommendEmptyTip1.setTextColor(ContextCompat.getColor(activity, R.color.text_tip));
		recommendEmptyIcon.setImageResource(R.drawable.iv_slow_network);
		recommendEmptyIcon.setTag(R.drawable.iv_slow_network);
		recommendEmptyIcon.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Maps inter-city lines to search rows and gives each row route type "4", which the result
	 * click sends through goHistoryRoute. A null input returns null. Each line needs a first
	 * station, up stations and down stations, since their fields are read without null checks.
	 */
	private List<RouteSearchBean> populateInterAreas(List<InterCityRoute.IntercityLineBean> intercityLineList) {
        List<RouteSearchBean> beans;
        if (intercityLineList == null) {
            beans = null;
        } else {
            beans = new ArrayList<>();
            for (InterCityRoute.IntercityLineBean bean : intercityLineList) {
                RouteSearchBean rBean = new RouteSearchBean();
                //发车时间
                rBean.setStartTime(bean.getFirstStation().getTime());
                rBean.setFirstStation(bean.getFirstStation().getName());
                //上车地区
                rBean.setUpCity(bean.getUpStations().getCity());
                rBean.setBstation(bean.getUpStations().getStationNames());
                rBean.setBstationId(bean.getUpStations().getFirstStationId());
                //下车地区
                rBean.setDownCity(bean.getDownStations().getCity());
                rBean.setEstation(bean.getDownStations().getStationNames());
                rBean.setEstationId(bean.getDownStations().getFirstStationId());
                rBean.setPrice(bean.getPrice());
                rBean.setLineId(bean.getLineId());
                rBean.setType(bean.getType());
                rBean.setRouteType("4");
                beans.add(rBean);
            }
        }
        return beans;
    }
	
}
