/*
 * First step of a chartered bus form. The user fills in start, end and travel arrangements and
 * picks a departure city from a popup list loaded from the server. onActivityCreated runs
 * initView, initData and initEevent in that order: views are looked up, then the city list view is
 * built and the request sent, then listeners are attached. The Next button is enabled only while
 * all three text fields are non-empty. Clicking it opens step 2 and writes the texts into the
 * shared static IApplication.charterBusInfoBean, which also receives the chosen CharterCityBean.
 */
package syvevo.zxbs.fragment;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.BusAgePickAdapter;
import syvevo.zxbs.beans.CharterBusInfoBean;
import syvevo.zxbs.beans.CharterCityBean;
import syvevo.zxbs.controller.charteredBus.CharteredBusStep2Activity;
import syvevo.zxbs.controller.parseData.GetCharterCityInfoJson;
import syvevo.zxbs.utils.DialogUtil;
import syvevo.zxbs.utils.ScreenUtil;
import syvevo.zxbs.utils.ViewUtil;
import syvevo.zxbs.view.SelectPopupWindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class CharteredBusStep1Fragment extends BaseFragment {

	private TextView tv_middle_title;
	private ImageView iv_back;

	private Context context;

	private LinearLayout ll_next;
	private EditText et_start, et_end, et_arrange;

	/**
	 * One flag per text field, true while that field is non-empty. initData sets all three to
	 * false before the watchers are attached, so the comparisons never see null.
	 */
	private Boolean isOk1, isOk2, isOk3;

	private DialogUtil dialogUtil;

	private LinearLayout ll_part1_departure_city;

	private TextView tv_departure_city;

	/**
	 * Null until a city request returns a non-empty list. The departure-city click checks this.
	 */
	private SelectPopupWindow cityListPopupWindow;

	/**
	 * The same list object the adapter shows, so the response refills it in place and then
	 * notifies the adapter.
	 */
	private List<String> dataSet;

	private BusAgePickAdapter adapter;

	private ListView city_list;

	private List<CharterCityBean> charterCityBeans;

	private RelativeLayout rl_main;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.chartered_bus_step1_layout, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		// The order matters: initData uses views found in initView, and initEevent attaches
		// listeners to city_list and dialogUtil, which the two earlier calls create.
		initView();
		initData();
		initEevent();
	}

	private void initTopBar() {
		tv_middle_title = (TextView) getView()
				.findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(
				R.string.tv_charter_bus));

		iv_back = (ImageView) getView().findViewById(R.id.iv_back);
		// The back arrow is hidden on this first step.
		iv_back.setVisibility(View.INVISIBLE);
	}

	private void initData() {
		isOk1 = false;
		isOk2 = false;
		isOk3 = false;
		// Disabled at first because all three fields start empty.
		ll_next.setEnabled(false);
		// Built in code, not from the layout, and later handed to the popup as its content.
		city_list = new ListView(context);
		// Shows the current city until the server list arrives and may replace it.
		tv_departure_city.setText(application.current_city);
		city_list.setSelector(R.drawable.list_background);
		city_list.setCacheColorHint(getResources().getColor(R.color.white));
		city_list.setBackgroundColor(getResources().getColor(R.color.white));
		city_list.setDivider(getResources().getDrawable(R.drawable.gray_line));

		// 加载数据
		dataSet = new ArrayList<String>();
		adapter = new BusAgePickAdapter(context, dataSet);
		city_list.setAdapter(adapter);

		// 获取包车的城市列表
		doGetCityList();

		// Created only if missing, so an existing bean keeps its earlier values.
		if (IApplication.charterBusInfoBean == null) {
			IApplication.charterBusInfoBean = new CharterBusInfoBean();
		}
	}

	private void initEevent() {
		ll_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 下一步
				Intent i = new Intent(context, CharteredBusStep2Activity.class);
				startActivity(i);

				// Step 2 reads the texts from the shared bean rather than from the intent.
				IApplication.charterBusInfoBean.setStartStation(et_start
						.getText().toString());
				IApplication.charterBusInfoBean.setEndStation(et_end.getText()
						.toString());
				IApplication.charterBusInfoBean.setTravelArrangements(et_arrange
						.getText().toString());

			}
		});

		dialogUtil.setSubmitListener(new DialogUtil.DialogSubmitInterface() {

			@Override
			public void dialogSubmitCallback() {
				// Submitting drops the shared bean and everything stored in it, while cancel only
				// closes the dialog.
				IApplication.charterBusInfoBean = null;
				dialogUtil.dismiss();
			}
		});

		dialogUtil.setCancelListener(new DialogUtil.DialogCancelInterface() {

			@Override
			public void dialogCancelCallback() {
				dialogUtil.dismiss();
			}
		});

		et_start.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = s.toString();
				// Any non-empty text counts, so a single space also sets the flag.
				isOk1 = !(("").equals(temp));
				// Each watcher checks all three flags, so the button follows whichever field
				// changed last.
				if (isOk1 == true && isOk2 == true && isOk3 == true) {
					ll_next.setEnabled(true);
				} else {
					ll_next.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_end.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = s.toString();
				isOk2 = !(("").equals(temp));
				if (isOk1 == true && isOk2 == true && isOk3 == true) {
					ll_next.setEnabled(true);
				} else {
					ll_next.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_arrange.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = s.toString();
				isOk3 = !(("").equals(temp));
				if (isOk1 == true && isOk2 == true && isOk3 == true) {
					ll_next.setEnabled(true);
				} else {
					ll_next.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		ll_part1_departure_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the city list has loaded, or if loading failed, the click does nothing.
				if (null != cityListPopupWindow) {
					cityListPopupWindow.showAtLocation(rl_main,
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}

		});

		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes dataSet. The name is matched to the first bean with that
				// departure city, so duplicate names always resolve to the earliest one.
				String cityName = (String) adapter.getItem(position);
				for (CharterCityBean charterCityBean : charterCityBeans) {
					if (cityName.equals(charterCityBean.getDepartureCity())) {
						IApplication.charterBusInfoBean.setCharterCityBean(charterCityBean);
						break;
					}
				}
				tv_departure_city.setText(cityName);
				cityListPopupWindow .dismiss();
			}
		});
	}

	private void doGetCityList() {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		String url = LibApplication.SERVER_URL
				+ "/app_chartered/getBcCityList.action";
		// Null params send the POST with no parameters.
		RequestParams params = null;
		client.post(url, params, new MyAsyncHttpResponseHandler(context, false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// pCallbackValue is read only after super.onSuccess has run. An empty value leaves
				// the screen unchanged with no toast.
				if (!StringUtils.isEmpty(pCallbackValue)) {
					try {
						GetCharterCityInfoJson parse = new GetCharterCityInfoJson(
								pCallbackValue);
						charterCityBeans = parse.parseCharterCityInfoJson();
						if (charterCityBeans != null && !charterCityBeans.isEmpty()) {
							dataSet.clear();
							for (CharterCityBean charterCityBean : charterCityBeans) {
								dataSet.add(charterCityBean.getDepartureCity());
							}
							// Defaults to the first city, replaced by the current city when the
							// list contains it. For example, with list [A, B], current city B
							// gives B and current city X gives A.
							String city_name = dataSet.get(0);
							for (String city : dataSet) {
								if (city.equals(application.current_city)) {
									city_name = city;
									break;
								}
							}
							tv_departure_city.setText(city_name);
							// Storing the bean here means step 2 has a city even if the popup is
							// never opened.
							for (CharterCityBean charterCityBean : charterCityBeans) {
								if (city_name.equals(charterCityBean
										.getDepartureCity())) {
									IApplication.charterBusInfoBean
											.setCharterCityBean(charterCityBean);
									break;
								}
							}
							// Notify first so that measuring the list counts the new rows.
							adapter.notifyDataSetChanged();
							int totalHeight = ViewUtil
									.getListViewHeightBasedOnChildren(city_list);
							// The popup is capped at a third of the screen height. For example, a
							// 1920-pixel screen gives a cap of 640: rows totalling 300 give a
							// height of 300, while 900 gives 640 and the list scrolls.
							int height = (int) ScreenUtil.getHight(context)/3 ;
							cityListPopupWindow = new SelectPopupWindow(
									(Activity) context, city_list);
							if (totalHeight >= height) {
								cityListPopupWindow.setHeight(height);
							} else {
								cityListPopupWindow.setHeight(totalHeight);
							}

						} else {

							// An empty or null parse result shows the data error toast.
							ToastUtil.doToast(
									context,
									context.getResources().getString(
											R.string.data_exception));
						}

					} catch (Exception e) {
						// Any exception during parsing or popup setup shows the same toast.
						ToastUtil.doToast(
								context,
								context.getResources().getString(
										R.string.data_exception));
					}
				}
			}
		});
	}

	private void initView() {
		initTopBar();
		dialogUtil = new DialogUtil(context, null, getResources().getString(
				R.string.home_dialog_hint_1), getResources().getString(
				R.string.cancel), getResources().getString(R.string.home_dialog_hint_2));
		ll_next = (LinearLayout) getView().findViewById(R.id.ll_next);
		et_start = (EditText) getView().findViewById(R.id.et_start);
		et_end = (EditText) getView().findViewById(R.id.et_end);
		et_arrange = (EditText) getView().findViewById(R.id.et_arrange);
		tv_departure_city = (TextView) getView().findViewById(
				R.id.tv_departure_city);
		rl_main = (RelativeLayout) getView().findViewById(R.id.rl_main);

		ll_part1_departure_city = (LinearLayout) getView().findViewById(
				R.id.ll_part1_departure_city);
	}

	/**
	 * The guard covers calls made before initView has run. The text shows the current city even
	 * when it is not in the server list, and the stored CharterCityBean is left unchanged.
	 */
	public void refreshCity() {
		if (isAdded() && tv_departure_city != null) {
			tv_departure_city.setText(application.current_city);
		}
	}
}
