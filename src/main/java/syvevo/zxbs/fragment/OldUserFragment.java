/*
 * Drives the returning-user home screen. It binds views inherited from UserBaseFragment, attaches
 * their listeners, and sends AsyncHttpClient GET requests for a paged ticket list, the user's
 * history lines, city route results and intercity results; the success handlers update adapters or
 * view visibility. onActivityCreated fixes the setup order: views are looked up first, then
 * adapters are created, and only then are listeners attached to those adapters. Ticket paging uses
 * currentPage and requestType, and searches use transitionIndex; whether the search panel is
 * visible decides which of the two a pull advances. One ad from the app's ad list can be inserted
 * into the ticket list, gated by a daily preference and the ticketAdShown flag.
 */
package syvevo.zxbs.fragment;

import syvevo.lib.util.TimeTool;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.RecycleViewUtils.FullyLinearLayoutManager;
import syvevo.zxbs.RecycleViewUtils.SpaceItemDecoration;
import syvevo.zxbs.adapter.IntercityLineAdapter;
import syvevo.zxbs.adapter.RouteHistoryAdapter;
import syvevo.zxbs.adapter.RouteResultAdapter;
import syvevo.zxbs.adapter.TicketAdapter;
import syvevo.zxbs.beans.EticketBean;
import syvevo.zxbs.beans.HomePageAdcolumnBean;
import syvevo.zxbs.beans.MainPageRoutesBean;
import syvevo.zxbs.beans.MetaDataBean;
import syvevo.zxbs.beans.SearchLinesBean;
import syvevo.zxbs.beans.SearchSuggestionBean;
import syvevo.zxbs.controller.bus.CustomIndividualLineActivity;
import syvevo.zxbs.utils.CustomAsyncHttpResponseHandler;
import syvevo.zxbs.utils.LineDataLoader;
import syvevo.zxbs.utils.ScreenUtils;
import syvevo.zxbs.utils.StatisticsUtils;
import syvevo.zxbs.view.SyvevoEditTextView;
import syvevo.zxbs.view.SyvevoImageCycleView;
import syvevo.zxbs.view.MyListView;
import syvevo.zxbs.view.MyScrollview;
import syvevo.zxbs.view.ScollLinearlayout;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>老用户主线</p>
 */
public class OldUserFragment extends UserBaseFragment
{
	/**
	 * Slow-network placeholder made visible by openParentDrawer; in this class only buildAreaList
	 * hides it again.
	 */
	RelativeLayout emptyRecommendLayout;

	LinearLayout historyContent;
	LinearLayout ticketContent;

	/**
	 * Filled from historyRoutes, which buildAreaList clears and refills in place so the adapter
	 * keeps the same list instance.
	 */
	private RecyclerView historyList;
	private RouteHistoryAdapter historyAdapter;
	private List<MainPageRoutesBean.RouteBaseBean> historyRoutes;

	/**
	 * Page size sent with both the ticket-list request and the intercity search request.
	 */
	private static final int PAGE_SIZE = 5;
	/**
	 * Request code for the crowd-route screen opened from the empty-result placeholder;
	 * onActivityResult reruns the city search on RESULT_OK.
	 */
	private static final int REQUEST_CODE_CROWD_ROUTE = 4;
	/**
	 * Called at the start of every onResume, after super.onResume().
	 */
	private ResumeListener resumeListener;
	/**
	 * Ticket page index. onResume and slideTabBarOut reset it to 0, and each pull-up made while
	 * the search panel is hidden adds 1. A response for page 0 replaces the list instead of
	 * appending to it.
	 */
	int currentPage;
	/**
	 * Sent as the "type" parameter of the ticket request; onResume overwrites it with 1.
	 */
	int requestType;

	private RecyclerView ticketList;
	/**
	 * Shared with ticketAdapter and always changed in place, so every mutation must be followed by
	 * a notify call on the adapter.
	 */
	List<EticketBean> ticketData;
	TicketAdapter ticketAdapter;
	LinearLayout findAllTicketLayout;
	View footView;
	RelativeLayout emptyDataLayout;
	private LinearLayout allListContent;
	private LinearLayout packUpLayout;
	private TextView scrollTipView;
	TextView emptyIntentView;
	/**
	 * Ad chosen by loadInterAreaHistory; while it is null applyCitySuggestions inserts nothing.
	 */
	HomePageAdcolumnBean ticketAd;
	/**
	 * Only assigned in this class, through the initializer and setFirstLoad.
	 */
	boolean firstLoad = true;
	/**
	 * Set once the ad item has been added; reset wherever ticketData is cleared, which allows one
	 * new insertion after each reset.
	 */
	boolean ticketAdShown = false;
	/**
	 * Lets only the first buildAreaList call force the history section visible; later calls can
	 * hide it but never show it again.
	 */
	private boolean firstHistoryShow = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_old_user, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Order matters here: the next two calls look up views, slideTabBarIn creates
		// historyAdapter and ticketAdapter, and setupListeners dereferences those adapters and
		// views, so it must stay after all of them.
		showGuideStep4();
		setInterCityCurrentLocation();
		initAdState();
		slideTabBarIn();
		showGuideStep4IfNeeded();
		setupListeners();// 初始化监听器
		openParentDrawer();
		// The receiver registered here is unregistered in onDestroy.
		loadSuggestionHistory();// 维护一个广播，解锁的时候进行判断是否需要滚动
	}

	/**
	 * Picks the ticket-list ad from IApplication.adcolumnBeans. A bean qualifies when its type is
	 * "4", its image resolution equals the app's, and isAdForCity accepts its city. The loop does
	 * not break, so when several beans qualify the last one wins.
	 */
	final void loadInterAreaHistory()
	{
		// Cleared before the scan so that a previously chosen ad is dropped when nothing qualifies
		// now.
		ticketAd = null;
		if (IApplication.adcolumnBeans != null)
		{
			for (HomePageAdcolumnBean bean : IApplication.adcolumnBeans)
			{
				// 在首页广告中选出购票列表的广告
				if ("4".equals(bean.getType())
						&& IApplication.imageResolution.equals(bean.getImageResolution()) && isAdForCity(
						bean.getCityName()))
				{
					ticketAd = bean;
				}
			}
		}
	}

	private OldUserFragment.ScreenBroadcastReceiver screenReceiver;

	/**
	 * Registers a ScreenBroadcastReceiver for screen on, screen off and user present; only user
	 * present is acted on. It is called once from onActivityCreated.
	 */
	private void loadSuggestionHistory()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		screenReceiver = new ScreenBroadcastReceiver();
		activity.registerReceiver(screenReceiver, filter);
	}

	/**
	 * Looks up the intercity search views and creates their text watchers. It also installs touch
	 * handlers that attach a watcher to a field only when the user taps that field.
	 */
	private void setInterCityCurrentLocation()
	{
		cityPanel = (RelativeLayout) getView().findViewById(R.id.rl_city_search);
		interCityPanel = (RelativeLayout) getView().findViewById(R.id.rl_inter_city_search);
		interCityStartInput = (SyvevoEditTextView) getView().findViewById(R.id.aetv_inter_start_station);
		interCityEndInput = (SyvevoEditTextView) getView().findViewById(R.id.aetv_inter_end_station);
		interCityUpArrow = (ImageView) getView().findViewById(R.id.iv_inter_start);
		interCityDownArrow = (ImageView) getView().findViewById(R.id.iv_inter_end);
		cityEndIcon = (ImageView) getView().findViewById(R.id.iv_inter_search_route);
		interCityStartWatcher = new UpInterCityWatcher();
		interCityEndWatcher = new UserBaseFragment.DownInterCityWatcher();
		interCityStartInput.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// Removing the watcher before adding it keeps exactly one copy attached,
					// however many times the field is tapped.
					interCityStartInput.removeTextChangedListener(interCityStartWatcher);
					interCityStartInput.addTextChangedListener(interCityStartWatcher);
					// Records which field a picked suggestion belongs to.
					interCityStartActive = true;
				}
				// Returning false leaves normal EditText touch handling, such as focus and cursor
				// placement, intact.
				return false;
			}
		});

		interCityEndInput.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// Unlike the start field, tapping the destination field also collapses its
					// arrow before the watcher is attached.
					collapseInterCityDownArrow();
					interCityEndInput.removeTextChangedListener(interCityEndWatcher);
					interCityEndInput.addTextChangedListener(interCityEndWatcher);
					interCityStartActive = false;
				}
				return false;
			}
		});
		// Starts a fresh intercity search at page 0 without the pull indicator.
		cityEndIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeSearch();
				queryIntercityByArea(0, false);
			}
		});
	}

	/**
	 * Resets the search UI. It slides the top card away (the inputs are cleared when that
	 * animation ends), chooses the pull mode, and zeroes transitionIndex and selectedTab. For a
	 * current-city search it marks startArea as the current position, or calls
	 * setCurrentLocationArea if there is none. It then closes the search and slides the panel out.
	 * loadMetaData does the same using startSuggestion.
	 */
	public void initAdapters()
	{
		setCardTopMargin(0);
		clearCityInputs();
		// findAllTicketLayout becomes GONE only after its own click handler runs, so GONE means
		// the full ticket list was opened and pull-up paging should stay on.
		if(findAllTicketLayout.getVisibility() == View.GONE)
		{
			pullRefreshScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
		else
		{
			pullRefreshScroll.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		transitionIndex = 0;
		selectedTab = 0;
		if (isCurrentCitySearch())
		{
			if (startArea != null)
			{
				startArea.setCurrPosition(true);
			}
			else
			{
				setCurrentLocationArea();
			}
		}
		closeSearch();
		slideSearchPanelOut();
	}

	/**
	 * Returns the visibility constant of findAllTicketLayout, which is View.GONE once ticket
	 * paging has been enabled.
	 */
	public int initInterAreas()
	{
		return findAllTicketLayout.getVisibility();
	}

	/***
	 * 设置点击事件
	 */
	private void setupListeners()
	{
		// Closing the search also slides the result panel away, so the next pull pages tickets
		// rather than search results.
		cancelSearchIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeSearch();
				slideSearchPanelOut();
			}
		});

		// searchMode picks which query a pull-up runs and which field focusActiveSearchInput
		// focuses; the two tabs show one panel and hide the other.
		cityGuideAnchor.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				searchMode = SearchMode.CITY;
				cityPanel.setVisibility(View.VISIBLE);
				interCityPanel.setVisibility(View.GONE);
			}
		});
		interCityGuideAnchor.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				searchMode = SearchMode.INTERCITY;
				cityPanel.setVisibility(View.GONE);
				interCityPanel.setVisibility(View.VISIBLE);
			}
		});
		// At the bottom edge the scroll tip gives way to the pack-up control, and at the top edge
		// they swap back.
		pullRefreshScroll.setOnFadeEdgeListener(new MyScrollview.OnFadeEdgeListener()
		{
			@Override
			public void onLastDisplayed(int currentScrollY)
			{
				scrollTipView.setVisibility(View.GONE);
				packUpLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFirstDisplayed(int currentScrollY)
			{
				scrollTipView.setVisibility(View.VISIBLE);
				packUpLayout.setVisibility(View.GONE);
			}
		});

		// 点击提示展开历史列表
		scrollTipView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				scrollToHistory(0);
			}
		});

		// 收起购票列表
		packUpLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				slideTabBarOut();
			}
		});
		// The footer opens the custom-line screen with the current start and end suggestions;
		// despite its name, clearInterCityInputs clears nothing.
		footView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clearInterCityInputs();
			}
		});

		// 搜索框监听
		cityStartInput.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					cityStartInput.removeTextChangedListener(upSearchWatcher);
					cityStartInput.addTextChangedListener(upSearchWatcher);
					cityStartActive = true;
				}
				return false;
			}
		});
		cityEndInput.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					cityEndInput.removeTextChangedListener(downSearchWatcher);
					cityEndInput.addTextChangedListener(downSearchWatcher);
					// The destination field also collapses its arrow, and it clears the start
					// flag.
					collapseCityDownArrow();
					cityStartActive = false;
				}
				return false;
			}
		});
		cityStartIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeSearch();
				transitionIndex = 0;
				onSearchStateChanged(transitionIndex, 0, false);
			}
		});

		backgroundImage.setOnClickListener(backClickListener);

		resultList.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// 滑动联想列表时移除输入框的文字监听
				cityStartInput.removeTextChangedListener(upSearchWatcher);
				cityEndInput.removeTextChangedListener(downSearchWatcher);
				return false;
			}
		});

		// A picked suggestion is only stored in the start or end slot; no query is sent until a
		// search icon is clicked or a pull happens.
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SearchSuggestionBean suggestion = (SearchSuggestionBean) parent.getItemAtPosition(position);
				if (cityStartActive)
				{
					startSuggestion = suggestion;
				}
				else
				{
					endSuggestion = suggestion;
				}
				closeSearch();
			}
		});
		// On touch down the search card is slid out if it is showing. On touch up the active
		// destination field is focused when the result panel is gone. Returning false passes the
		// event on, so scrolling and pull-to-refresh still work.
		pullRefreshScroll.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						if (searchCard.getVisibility() == View.VISIBLE)
						{
							slideSearchPanelOut();
						}
						break;
					case MotionEvent.ACTION_UP:
						if (searchPanel.getVisibility() == View.GONE)
						{
							focusActiveSearchInput();
						}
						break;
					default:
						break;
				}
				return false;
			}
		});
		// Opening the full ticket list hides this button for good and enables pull-up paging.
		findAllTicketLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				findAllTicketLayout.setVisibility(View.GONE);
				pullRefreshScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
		});
		// Relies on the hosting activity's layout containing id_indicator_four.
		menuIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 打开主界面的左侧菜单
				activity.findViewById(R.id.id_indicator_four).performClick();
			}
		});
		// Only pulls from the end reach this handler. With the search panel visible,
		// transitionIndex advances and the next page of intercity or city results is fetched,
		// depending on searchMode. Otherwise the next ticket page is fetched: after onResume
		// currentPage is 0, so the first pull requests page 1 and appends it.
		pullRefreshScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				if (searchPanel.getVisibility() == View.VISIBLE)
				{
					transitionIndex++;
					if (searchMode == SearchMode.INTERCITY)
					{
						queryIntercityByArea(transitionIndex, true);
					}
					else
					{
						onSearchStateChanged(transitionIndex, 0, true);
					}
				}
				else
				{
					currentPage++;
					queryTicketList(currentPage, true, requestType);
				}
			}
		});

		// History and route-result item clicks only log statistics events here.
		historyAdapter.setOnItemClickListener(new RouteHistoryAdapter.ItemClickListener()
		{

			@Override
			public void onClick(View v, int pos)
			{
				StatisticsUtils.onEvent(activity, "old_user_new_order");
			}
		});
		// Logs an event only for an ad item with a title; the event name is "home_page_ad_"
		// followed by that title.
		ticketAdapter.setOnItemClickListener(new TicketAdapter.ItemClickListener()
		{
			@Override
			public void onClick(View v, final int pos)
			{
				EticketBean ticket = ticketData.get(pos);
				if (ticket.getTicketAdBean() != null && ticket.getTicketAdBean().getTitle() != null)
				{
					StatisticsUtils.onEvent(activity, "home_page_ad_" + ticket.getTicketAdBean().getTitle());
				}
			}
		});

		routeResultAdapter.setOnItemClickListener(new RouteResultAdapter.ItemClickListener()
		{

			@Override
			public void onClick(View v, int pos)
			{
				StatisticsUtils.onEvent(activity, "to_details");
			}
		});

		pullRefreshScroll.setOnScollChangedListener(new ScrollListener());

		intercityLineAdapter.setOnItemClickListener(new IntercityLineAdapter.ItemClickListener()
		{

			@Override
			public void onClick(View v, int pos)
			{
				StatisticsUtils.onEvent(activity, "old_user_more_line");
			}
		});

		// A fling on a ticket item shows the pack-up control at once, in the same way as reaching
		// the bottom edge.
		ticketAdapter.setOnItemFlingListener(new TicketAdapter.ItemOnFlingListener()
		{
			@Override
			public void onFling(View v, int pos)
			{
				scrollTipView.setVisibility(View.GONE);
				packUpLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Moves focus to the destination field of the active mode, reattaches its watcher exactly
	 * once, shows the cursor, and marks the destination as active. It does nothing when searchMode
	 * is neither CITY nor INTERCITY.
	 */
	private void focusActiveSearchInput()
	{
		if (searchMode == SearchMode.CITY)
		{
			cityEndInput.requestFocus();
			cityEndInput.setCursorVisible(true);
			cityEndInput.removeTextChangedListener(downSearchWatcher);
			cityEndInput.addTextChangedListener(downSearchWatcher);
			collapseCityDownArrow();
			cityStartActive = false;
		}
		else if (searchMode == SearchMode.INTERCITY)
		{
			collapseInterCityDownArrow();
			interCityEndInput.requestFocus();
			interCityEndInput.removeTextChangedListener(interCityEndWatcher);
			interCityEndInput.addTextChangedListener(interCityEndWatcher);
			interCityEndInput.setCursorVisible(true);
			interCityStartActive = false;
		}
	}

	/**
	 * Same reset as initAdapters, except that it guarantees startSuggestion exists. When
	 * startSuggestion is null, a new bean is created and marked as the current position.
	 */
	public void loadMetaData()
	{
		setCardTopMargin(0);
		clearCityInputs();
		if(findAllTicketLayout.getVisibility() == View.GONE)
		{
			pullRefreshScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
		else
		{
			pullRefreshScroll.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		transitionIndex = 0;
		selectedTab = 0;
		if (isCurrentCitySearch())
		{
			if (startSuggestion != null)
			{
				startSuggestion.setCurrPosition(true);
			}
			else
			{
				startSuggestion = new SearchSuggestionBean();
				startSuggestion.setCurrPosition(true);
			}
		}
		closeSearch();
		slideSearchPanelOut();
	}

	/**
	 * Logs an event and opens CustomIndividualLineActivity, passing the start and end suggestions
	 * as extras; either of them may be null.
	 */
	final void clearInterCityInputs()
	{
		StatisticsUtils.onEvent(activity, "go_to_custom_line");
		Intent intent = new Intent(activity, CustomIndividualLineActivity.class);
		intent.putExtra("startBean", startSuggestion);
		intent.putExtra("endBean", endSuggestion);
		startActivity(intent);
	}

	/**
	 * Slides topCard up by collapsedHeight plus its own height over 400 ms. For example, with a
	 * card 200 px tall and collapsedHeight 50, translationY runs from 0 to -250. All four inputs
	 * are emptied from onAnimationEnd, not immediately.
	 */
	private void clearCityInputs()
	{
		ObjectAnimator resultHeaderAnimator = ObjectAnimator
				.ofFloat(topCard, "translationY", 0.0F, -collapsedHeight - topCard.getHeight());
		resultHeaderAnimator.setDuration(400L);
		resultHeaderAnimator.start();
		resultHeaderAnimator.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animator)
			{

			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				cityStartInput.setText("");
				cityEndInput.setText("");
				interCityStartInput.setText("");
				interCityEndInput.setText("");
			}

			@Override
			public void onAnimationCancel(Animator animator)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{

			}
		});
	}

	/**
	 * Requests the user's history lines for the current city with type "1". Start and end are sent
	 * as a name and a "lng,lat" string; for example, lng 120.1 and lat 30.2 give "120.1,30.2". The
	 * parsed history lines go to buildAreaList.
	 */
	final void restoreInterCityInputs()
	{
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		if (startSuggestion != null)
		{
			// A start bean marked as the current position takes the located street as its name,
			// but only when a location fix exists.
			if (startSuggestion.isCurrPosition() && app.mLocation != null)
			{
				startSuggestion.setName(app.mLocation.getStreet());
			}
			// 有起点信息
			params.put("startAddr", startSuggestion.getName());
			params.put("startLonAndLat", startSuggestion.getLng() + "," + startSuggestion.getLat());
		}
		if (endSuggestion != null)
		{
			// 有终点信息，添加终点
			params.put("endAddr", endSuggestion.getName());
			params.put("endLonAndLat", endSuggestion.getLng() + "," + endSuggestion.getLat());
		}
		params.put("cityName", app.current_city);
		params.put("type", "1");
		client.get(IApplication.SERVER_URL + "/app_lineInfo/userLines", params,
				new CustomAsyncHttpResponseHandler(activity, true)
				{
					@Override
					public void onSucceed(String jsonString)
					{
						MainPageRoutesBean routesBean = new Gson().fromJson(jsonString,
								MainPageRoutesBean.class);
						// Gson returns null for an empty body, and this check guards against that.
						if (routesBean != null)
						{
							buildAreaList(routesBean.getHistoryLine());
						}
					}
				});
	}

	/**
	 * Sets up the empty search-result placeholder, including the button that opens
	 * CustomIndividualLineActivity for a result. It also places the placeholder below topCard.
	 */
	private void restoreCityInputs()
	{
		emptyDataLayout = (RelativeLayout) getView().findViewById(R.id.rl_empty_data);
		((TextView) getView().findViewById(R.id.tv_empty_tip)).setText(R.string.no_search_data);
		((ImageView) getView().findViewById(R.id.iv_empty_tip))
				.setImageResource(R.drawable.search_no_data);
		emptyIntentView = (TextView) getView().findViewById(R.id.tv_empty_intent);
		emptyIntentView.setVisibility(View.VISIBLE);
		emptyIntentView.setText(R.string.do_crowd_route);
		emptyIntentView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivityForResult(new Intent(activity, CustomIndividualLineActivity.class),
						REQUEST_CODE_CROWD_ROUTE);
			}
		});
		final LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) emptyDataLayout.getLayoutParams();
		// The gap under the card is 30 dp from SDK 19 onwards and 80 dp below that.
		final int height = Build.VERSION.SDK_INT >= 19 ? DensityUtils.dip2px(activity, 30.0F)
				: DensityUtils.dip2px(activity, 80.0F);
		// Posted so that it runs after layout, when topCard.getHeight() is measured. For example,
		// a 300 px card plus 30 dp at density 2 gives a top margin of 360 px.
		topCard.post(new Runnable()
		{
			@Override
			public void run()
			{
				// 空数据布局放在搜索卡片下方
				param.topMargin = topCard.getHeight() + height;
				emptyDataLayout.setLayoutParams(param);
			}
		});
	}

	/**
	 * Returns the visibility constant of backgroundImage.
	 */
	public int getStartCityName()
	{
		return backgroundImage.getVisibility();
	}

	/**
	 * INVISIBLE hides the card but keeps its space in the layout.
	 */
	final void loadAdImages()
	{
		topCard.setVisibility(View.INVISIBLE);
	}

	/***
	 * 请求购票线路数据
	 */
	protected void queryTicketList(final int currentPage, final boolean isPull, final int type)
	{
		// The currentPage parameter shadows the field. Callers pass the page explicitly, and the
		// field is advanced separately by the pull handler.
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("currentPage", currentPage);
		params.put("pageSize", PAGE_SIZE);
		client.get(IApplication.SERVER_URL + "/app_book/getNewTicketList", params,
				new CustomAsyncHttpResponseHandler(activity, isPull)
				{
					@Override
					public void onSucceed(String jsonString)
					{
						// The refresh indicator is stopped first, so it also stops when the page
						// turns out to be empty.
						pullRefreshScroll.onRefreshComplete();
						// Reads only the "list" array from the response object.
						List<EticketBean> tickets = new Gson().fromJson(new JsonParser().parse(jsonString).getAsJsonObject().get("list"),
								new TypeToken<List<EticketBean>>()
								{
								}.getType());
						// The list is cleared when the page-0 response arrives rather than before
						// the request, so the old items stay on screen until their replacement has
						// loaded.
						if (currentPage == 0)
						{
							ticketData.clear();
							ticketAdShown = false;
							ticketAdapter.notifyDataSetChanged();
						}
						// An empty or missing page appends nothing and leaves ticketContent's
						// visibility unchanged.
						if (tickets != null && tickets.size() > 0)
						{
							ticketContent.setVisibility(View.VISIBLE);
							ticketData.addAll(tickets);
							ticketAdapter.notifyDataSetChanged();
							populateInterAreas(tickets);
						}
					}
				});
	}

	/***
	 * 每天第一次或广告未被关闭时在购票列表中插入广告
	 *
	 * @param list
	 */
	private void populateInterAreas(List<EticketBean> list)
	{
		// Takes the date from the metadata's "now" string when it has at least 11 characters, and
		// otherwise uses the device clock. The ad is inserted on the first load of a new day, and
		// on later loads the same day while the stored flag is still true.
		MetaDataBean metaDataBean = new LineDataLoader().getMetaData(activity);
		String now = null;
		if (metaDataBean != null)
		{
			now = metaDataBean.getNow();
		}
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Only the first 11 characters are kept; DateFormat.parse ignores text after the
		// yyyy-MM-dd part.
		String nowString = now != null && !"".equals(now) && now.length() >= 11 ? now.substring(0, 11)
				: dateFormat.format(new Date(System.currentTimeMillis()));
		try
		{
			Date date = dateFormat.parse(nowString);
			// A result of 0 is treated as the same day as the last stored ad time.
			long cancelDay = TimeTool.getDaySub(
					SharPreferenceTool.getLongValue(prefs, "guide_ticket_ad_last_time"),
					date.getTime());
			boolean isAdNoClickCancel = SharPreferenceTool.getBValue(prefs,
					"isTicketAdNoClickCancel");
			// Both branches store today's time and set the flag to true, so they differ only in
			// whether the same-day case checks the flag first.
			if (cancelDay != 0)
			{// 不是同一天
				applyCitySuggestions(list);
				SharPreferenceTool.putValue(prefs,
						"guide_ticket_ad_last_time", date.getTime());
				SharPreferenceTool.putValue(prefs, "isTicketAdNoClickCancel",
						true);
			}
			else
			{
				if (isAdNoClickCancel)
				{
					applyCitySuggestions(list);
					SharPreferenceTool.putValue(prefs,
							"guide_ticket_ad_last_time", date.getTime());
					SharPreferenceTool.putValue(prefs, "isTicketAdNoClickCancel",
							true);
				}
			}

		}
		catch (ParseException e)
		{
			// If the date cannot be parsed, no ad is inserted and the preferences are left
			// untouched.
			e.printStackTrace();
		}
	}

	/**
	 * After the delay, reveals the history section with an animated scroll. Once the smooth scroll
	 * finishes, it swaps the scroll tip for the pack-up control. The listener is replaced on every
	 * call.
	 */
	final void scrollToHistory(int delay)
	{
		historyContent.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				resizeAdView();
			}
		}, delay);
		searchResultLayout.setOnSmoothScrollListener(new ScollLinearlayout.OnSmoothScrollListener()
		{
			@Override
			public void onSmoothScrollFinished()
			{
				scrollTipView.setVisibility(View.GONE);
				packUpLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Makes the history section visible, jumps the layout by its height, then smooth-scrolls back
	 * to 0,0, so the section appears to slide into view.
	 */
	final void resizeAdView()
	{
		historyContent.setVisibility(View.VISIBLE);
		searchResultLayout.scrollBy(0, historyContent.getHeight());
		searchResultLayout.smoothScrollTo(0, 0, 1000);
	}

	/**
	 * Closes the ticket section: it clears the data and the ad flag and resets paging to page 0.
	 */
	final void slideTabBarOut()
	{
		ticketContent.setVisibility(View.GONE);
		ticketData.clear();
		ticketAdShown = false;
		currentPage = 0;
		ticketAdapter.notifyDataSetChanged();
		// Pull is left on while search results are visible, because a pull then pages search
		// results.
		if (searchPanel.getVisibility() != View.VISIBLE)
		{
			pullRefreshScroll.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	/**
	 * On every resume the ticket list is reset to page 0 with type 1 and reloaded without the pull
	 * indicator. The reload happens only when the search panel is hidden.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (resumeListener != null)
		{
			resumeListener.onResumed();
		}
		currentPage = 0;
		requestType = 1;
		if (searchPanel.getVisibility() == View.GONE)
		{
			queryTicketList(currentPage,false,requestType);
		}
	}

	/***
	 * 初始化输入框、列表和适配器
	 */
	private void slideTabBarIn()
	{
		// Fills the start field with the current-location label only when a location is available,
		// and saves that bean in savedStartSuggestion. The intercity start field is filled only
		// when app.mLocation is set.
		cityStartInput.setShowClearInClick(true);
		cityEndInput.setShowClearInClick(true);
		upSearchWatcher = new UserBaseFragment.UpSearchWatcher();
		downSearchWatcher = new UserBaseFragment.DownSearchWatcher();
		cityStartInput.removeTextChangedListener(upSearchWatcher);
		if (!isLocationUnavailable())
		{
			cityStartInput.setText(R.string.current_location);
			startSuggestion = new SearchSuggestionBean();
			startSuggestion.setCurrPosition(true);
			savedStartSuggestion = startSuggestion;
			if (app.mLocation != null)
			{
				interCityStartInput.setText(getCityDistrictName());
				setCurrentLocationArea();
			}
		}
		pullRefreshScroll.setMode(PullToRefreshBase.Mode.DISABLED);
		// Creates the lists that buildAreaList and queryTicketList later mutate in place, and
		// binds them to their adapters.
		historyRoutes = new ArrayList<>();
		historyAdapter = new RouteHistoryAdapter(activity, historyRoutes);
		historyList.setAdapter(historyAdapter);
		ticketData = new ArrayList<>();
		// Added and removed ticket rows, including the inserted ad, animate over 400 ms.
		ticketList.getItemAnimator().setAddDuration(400L);
		ticketList.getItemAnimator().setRemoveDuration(400L);
		ticketAdapter = new TicketAdapter(activity, ticketData);
		ticketList.setAdapter(ticketAdapter);
		// The scroll view takes focus before its descendants can.
		pullRefreshScroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		pullRefreshScroll.setFocusable(true);
		pullRefreshScroll.setFocusableInTouchMode(true);
		downSearchWatcher = new UserBaseFragment.DownSearchWatcher();
		resultList.setAdapter(citySuggestionAdapter);
		backgroundImage.setVisibility(View.GONE);
		recyclerList.setAdapter(routeResultAdapter);
		resetArrowTags();
	}

	/***
	 * 接收锁屏解屏广播，判断是否需要滚动界面
	 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver
	{
		/**
		 * Holds the action of the last broadcast received.
		 */
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			action = intent.getAction();
			// Only unlocking is handled; screen on and screen off are ignored.
			if (Intent.ACTION_USER_PRESENT.equals(action))
			{// 解锁
				Rect rect = new Rect();
				ticketContent.getGlobalVisibleRect(rect);
				// A negative top means the ticket section starts above the screen. For example, a
				// top of -120 with left 0 triggers scrollToHistory. A view that is not visible
				// leaves the rect at zero, which does not trigger it.
				if (rect.left == 0 && rect.top < 0)
				{
					scrollToHistory(0);
				}
			}
		}
	}

	/**
	 * City route search. Start and end coordinates are sent only for suggestions that are set. The
	 * position argument acts as the page size, with 0 meaning 5, and searchState is sent as the
	 * page index. For example, a call with 2, 0 and true asks for page "2" with pageSize "5".
	 */
	@Override
	void onSearchStateChanged(int searchState, int position, boolean isPull)
	{
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		if (startSuggestion != null)
		{
			// 有起点信息
			params.put("sLat", startSuggestion.getLat());
			params.put("sLon", startSuggestion.getLng());
		}
		if (endSuggestion != null)
		{
			// 有终点信息，添加终点
			params.put("eLat", endSuggestion.getLat());
			params.put("eLon", endSuggestion.getLng());
		}
		params.put("cityName", app.current_city);
		if (position == 0)
		{
			params.put("pageSize", "5");
		}
		else
		{
			params.put("pageSize", "" + position);
		}
		params.put("currentPage", String.valueOf(searchState));
		client.get(IApplication.SERVER_URL + "/app_lineInfo/queryLinesByPage", params,
				new CustomAsyncHttpResponseHandler(activity, isPull)
				{
					@Override
					public void onSucceed(String jsonString)
					{
						// On success the pull indicator stops, the result panel and list are
						// shown, and the parsed lines are passed to routeResultAdapter.setData.
						pullRefreshScroll.onRefreshComplete();
						searchPanel.setVisibility(View.VISIBLE);
						recyclerList.setVisibility(View.VISIBLE);
						// 搜索到的线路放进结果列表
						routeResultAdapter.setData(new Gson().fromJson(jsonString, SearchLinesBean.class).getSearchLines());
					}
				});
	}

	/**
	 * Positions the header views. The menu icon and tab bar are pushed down by the status bar
	 * height, and topCard by collapsedHeight. It also gives all three lists a
	 * FullyLinearLayoutManager and 10 dp spacing.
	 */
	private void showGuideStep4IfNeeded()
	{
		final RelativeLayout.LayoutParams menuIconParam = (RelativeLayout.LayoutParams) menuIcon
				.getLayoutParams();
		headerOffset = ScreenUtils.getStatusBarHeight(activity);
		menuIconParam.topMargin = (int) headerOffset;
		menuIcon.setLayoutParams(menuIconParam);
		LinearLayout.LayoutParams headerParam = (LinearLayout.LayoutParams) topCard
				.getLayoutParams();
		headerParam.topMargin = collapsedHeight;
		topCard.setLayoutParams(headerParam);

		// Posted so that the tab bar's layout params exist and are applied after the first layout
		// pass.
		tabBar.post(new Runnable()
		{
			@Override
			public void run()
			{
				RelativeLayout.LayoutParams tabBarParam = (RelativeLayout.LayoutParams) tabBar
						.getLayoutParams();
				tabBarParam.topMargin = (int) headerOffset;
				tabBar.setLayoutParams(tabBarParam);
			}
		});
		FullyLinearLayoutManager mFullyLinearLayoutManager = new FullyLinearLayoutManager(activity);
		historyList.setLayoutManager(mFullyLinearLayoutManager);
		FullyLinearLayoutManager mTicketLayoutManager = new FullyLinearLayoutManager(activity);
		ticketList.setLayoutManager(mTicketLayoutManager);
		FullyLinearLayoutManager mRouteLayoutManager = new FullyLinearLayoutManager(activity);
		recyclerList.setLayoutManager(mRouteLayoutManager);
		SpaceItemDecoration decoration = new SpaceItemDecoration(
				DensityUtils.dip2px(activity, 10.0F));
		historyList.addItemDecoration(decoration);
		SpaceItemDecoration ticketDecoration = new SpaceItemDecoration(
				DensityUtils.dip2px(activity, 10.0F));
		ticketList.addItemDecoration(ticketDecoration);
		SpaceItemDecoration routesDecoration = new SpaceItemDecoration(
				DensityUtils.dip2px(activity, 10.0F));
		recyclerList.addItemDecoration(routesDecoration);
		topCard.setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化界面中的View
	 */
	private void showGuideStep4()
	{
		// Looks up the views that the rest of setup relies on. topCard must be found before
		// restoreCityInputs, which posts work on it.
		adCycleView = (SyvevoImageCycleView) getView().findViewById(R.id.syvevo_ad);
		cityStartIcon = (ImageView) getView().findViewById(R.id.iv_search_route);
		pullRefreshScroll = (MyScrollview) getView().findViewById(R.id.msv_content);
		historyList = (RecyclerView) getView().findViewById(R.id.lv_content);
		ticketList = (RecyclerView) getView().findViewById(R.id.lv_content_ticket);
		recyclerList = (RecyclerView) getView().findViewById(R.id.lvw_routes_search);
		emptyRecommendLayout = (RelativeLayout) getView().findViewById(R.id.rl_empty_data_recommend);
		historyContent = (LinearLayout) getView().findViewById(R.id.ll_history_content);
		ticketContent = (LinearLayout) getView().findViewById(R.id.ll_content_ticket);
		findAllTicketLayout = (LinearLayout) getView().findViewById(R.id.cv_find_all_ticket);
		searchPanel = (LinearLayout) getView().findViewById(R.id.ll_search_result);
		menuIcon = (ImageView) getView().findViewById(R.id.iv_menu_left);

		cityEndInput = (SyvevoEditTextView) getView().findViewById(R.id.aetv_end_station);
		cityStartInput = (SyvevoEditTextView) getView().findViewById(R.id.aetv_start_station);
		cityUpArrow = (ImageView) getView().findViewById(R.id.iv_start);
		cityDownArrow = (ImageView) getView().findViewById(R.id.iv_end);
		resultList = (MyListView) getView().findViewById(R.id.mlv_search_stations);
		backgroundImage = (ImageView) getView().findViewById(R.id.iv_blur);
		topCard = (CardView) getView().findViewById(R.id.cv_start_end_search);
		searchResultLayout = (ScollLinearlayout) getView().findViewById(R.id.ll_near_by);

		footView = getView().findViewById(R.id.il_foot_view);
		TextView footTextView = (TextView) footView.findViewById(R.id.more);
		// Resources can be unavailable when the fragment is detached; in that case the footer
		// keeps its layout text.
		if(getResourcesSafe() != null)
		{
			footTextView.setText(getResourcesSafe().getString(R.string.crowd_foot_view_tip));
		}
		footTextView.setTextColor(ContextCompat.getColor(activity, R.color.text_tip));
		restoreCityInputs();
		allListContent = (LinearLayout) getView().findViewById(R.id.ll_all_list_content);
		searchCard = (CardView) getView().findViewById(R.id.cv_list);
		packUpLayout = (LinearLayout) getView().findViewById(R.id.ll_pack_up);
		scrollTipView = (TextView) getView().findViewById(R.id.tv_scroll_tip);

		tabBar = (LinearLayout) getView().findViewById(R.id.ll_origin_search_view);
		cancelSearchIcon = (ImageView) getView().findViewById(R.id.iv_search_cancel);
		cancelSearchIcon.setImageResource(R.drawable.iv_origin_search);
		// The tag stores the drawable id alongside the image, since an ImageView does not expose
		// which resource it shows.
		cancelSearchIcon.setTag(Integer.valueOf(R.drawable.iv_origin_search));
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
		oldUserVerticalLine = (ImageView) getView().findViewById(R.id.iv_content_ticket);
		cityRouteIcon = (ImageView) getView().findViewById(R.id.iv_city_route);
		interCityRouteIcon = (ImageView) getView().findViewById(R.id.iv_intercity_route);
		interCityVerticalLine = (ImageView) getView().findViewById(R.id.iv_search_route_title);

		applyThemeIcons();
	}

	/**
	 * Replaces the history list with routes. It does nothing before slideTabBarIn has created
	 * historyRoutes. For example, a first call with an empty list makes the section visible and
	 * then hides it, and later calls with data leave it hidden until resizeAdView shows it.
	 */
	public void buildAreaList(List<MainPageRoutesBean.HistoryLineBean> routes)
	{
		if (historyRoutes != null)
		{
			historyRoutes.clear();
			// Arriving history data is what takes down the slow-network placeholder; ticket
			// results alone do not.
			emptyRecommendLayout.setVisibility(View.GONE);
			if (firstHistoryShow)
			{
				historyContent.setVisibility(View.VISIBLE);
				firstHistoryShow = false;
			}
			ticketContent.setVisibility(View.VISIBLE);
			if (routes != null && routes.size() > 0)
			{
				historyRoutes.addAll(routes);
			}
			if (historyRoutes.size() == 0)
			{
				historyContent.setVisibility(View.GONE);
			}
			historyAdapter.notifyDataSetChanged();
			showGuideStep1IfNeeded();
		}
	}

	public void setResumeListener(ResumeListener resumeListener)
	{
		this.resumeListener = resumeListener;
	}

	/**
	 * The image cycle is stopped and the screen receiver unregistered; the null checks cover a
	 * view that was never set up and a detached activity.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (adCycleView != null)
		{
			adCycleView.stopImageCycle();
		}
		if (screenReceiver != null && activity != null)
		{
			activity.unregisterReceiver(screenReceiver);
		}
	}

	/**
	 * 设置结果列表的上边距
	 */
	final void setCardTopMargin(int top)
	{
		// The cast requires allListContent's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams newParam = (RelativeLayout.LayoutParams) allListContent.getLayoutParams();
		newParam.topMargin = top;
		allListContent.setLayoutParams(newParam);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case REQUEST_CODE_CROWD_ROUTE:
				if (resultCode == Activity.RESULT_OK)
				{
					// A successful crowd-route result reruns the city search from page 0 with the
					// default page size, showing the pull indicator.
					transitionIndex = 0;
					onSearchStateChanged(transitionIndex, 0, true);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 显示网络较慢时的空布局
	 */
	private void openParentDrawer()
	{
		// Shown once at creation, with history and tickets hidden, until later responses change
		// those sections.
		historyContent.setVisibility(View.GONE);
		ticketContent.setVisibility(View.GONE);
		emptyRecommendLayout.setVisibility(View.VISIBLE);
		TextView tipView = (TextView) getView().findViewById(R.id.tv_empty_tip_recommend);
		TextView subTipView = (TextView) getView().findViewById(R.id.tv_empty_tip1_recommend);
		tipView.setText(R.string.slow_network_tip);
		subTipView.setText(R.string.slow_network_tip1);
		subTipView.setTextColor(ContextCompat.getColor(activity, R.color.text_tip));
		subTipView.setVisibility(View.VISIBLE);
		((ImageView) getView().findViewById(R.id.iv_empty_tip_recommend))
				.setImageResource(R.drawable.iv_slow_network);
	}

	/***
	 * 按上下车区域查询城际线路
	 */
	private void queryIntercityByArea(final int page, boolean isPull)
	{
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		RequestParams params = new RequestParams();
		// The city is always sent for a chosen area, while the area itself is sent only when it is
		// neither null nor empty.
		if (startArea != null)
		{
			params.put("upCity", startArea.getCity());
			if (org.apache.commons.lang3.StringUtils.isNotEmpty(startArea.getArea()))
			{
				params.put("upArea", startArea.getArea());
			}
		}
		if (endArea != null)
		{
			params.put("downCity", endArea.getCity());
			if (org.apache.commons.lang3.StringUtils.isNotEmpty(endArea.getArea()))
			{
				params.put("downArea", endArea.getArea());
			}
		}
		params.put("currentPage", page);
		params.put("pageSize", PAGE_SIZE);
		client.get(IApplication.SERVER_URL + "/app_lineInfo/searchIntercityLineByArea", params,
				new CustomAsyncHttpResponseHandler(activity, isPull)
				{
					@Override
					public void onSucceed(String jsonString)
					{
						// The success handler only stops the refresh indicator and shows the panel
						// and list.
						pullRefreshScroll.onRefreshComplete();
						searchPanel.setVisibility(View.VISIBLE);
						recyclerList.setVisibility(View.VISIBLE);
					}
				});
	}

	public int getListSize()
	{
		// Returns 0 before slideTabBarIn has created the list.
		return ticketData == null ? 0 : ticketData.size();
	}

	/**
	 * This value is used by the next ticket pull, but onResume overwrites it with 1.
	 */
	public void setRequestType(int requestType)
	{
		this.requestType = requestType;
	}

	/**
	 * This value is the base for the next pull, which adds 1 to it before requesting; onResume
	 * resets it to 0.
	 */
	public void setCurrentPage(int currentPage)
	{
		this.currentPage = currentPage;
	}

	public void setFirstLoad(boolean firstLoad)
	{
		this.firstLoad = firstLoad;
	}

	/***
	 * 把广告插入购票列表，图片未加载时先加载图片
	 */
	private void applyCitySuggestions(final List<EticketBean> list)
	{
		// ticketAdShown limits the list to one ad until the list is cleared and the flag is
		// reset.
		if (ticketAd != null && !ticketAdShown)
		{
			// The ad becomes a list item of type "ticket_ad" carrying a copy of the chosen ad's
			// fields.
			EticketBean adTicket = new EticketBean();
			adTicket.setLineType("ticket_ad");
			EticketBean.TicketAdBean adBean = new EticketBean.TicketAdBean();
			adBean.setType(ticketAd.getType());
			adBean.setDdesc(ticketAd.getDdesc());
			adBean.setLink(ticketAd.getLink());
			adBean.setPrice(ticketAd.getPrice());
			adBean.setImageResolution(ticketAd.getImageResolution());
			adBean.setUrl(ticketAd.getUrl());
			adBean.setTitle(ticketAd.getTitle());
			adBean.setBitmap(ticketAd.getBitmap());
			adBean.setIsNeedLogin(ticketAd.getIsNeedLogin());
			adBean.setNeedPhone(ticketAd.getNeedPhone());
			adBean.setCityName(ticketAd.getCityName());
			adBean.setLinkType(ticketAd.getLinkType());
			if (ticketAd.getBitmap() != null)
			{
				adTicket.setTicketAdBean(adBean);
				// Index 2 is an absolute position in the list. For example, a page of 5 tickets
				// puts the ad in the third slot, while a page of 2 appends it at the end.
				if (list.size() >= 3)
				{
					ticketAdapter.addItem(2, adTicket);
				}
				else
				{
					ticketAdapter.addItem(adTicket);
				}
				ticketAdShown = true;
			}
			else
			{
				// With no cached bitmap the image is loaded first. On completion the bitmap is
				// stored on ticketAd and insertion is retried; the retry checks ticketAdShown
				// again, so parallel loads add at most one ad. A failed load inserts nothing.
				ImageLoader.getInstance().loadImage(ticketAd.getUrl(), new SimpleImageLoadingListener()
				{
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						if (ticketAd != null && loadedImage != null)
						{
							ticketAd.setBitmap(loadedImage);
							applyCitySuggestions(list);
						}
					}
				});
			}
		}
	}

	/**
	 * Callback that onResume invokes, registered through setResumeListener.
	 */
	interface ResumeListener
	{
		void onResumed();
	}
}
