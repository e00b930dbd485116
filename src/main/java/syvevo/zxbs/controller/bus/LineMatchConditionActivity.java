/*
 * Displays one custom line passed as the "CustomLineSearchBean" extra and offers a route detail
 * link and a "go to custom" button. onCreate looks up the views and fills them only when the extra
 * is present, but binds the listeners in either case. Status text and the enrollment count are
 * both set inside getStateText, so the count view is filled only for the applying and crowdfunding
 * states.
 */
package syvevo.zxbs.controller.bus;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.CustomLineSearchBean;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LineMatchConditionActivity extends BaseActivity {	
	private RelativeLayout topBar; // 顶部导航栏
	private TextView startTimeView; // 发车时间
	private TextView startStationView; // 起始站点
	private TextView routeStateView; // 路线状态
	private TextView aboardStationView; // 上车站点
	private TextView getOffStationView; // 下车站点
	private TextView priceView; //费用
	private TextView distanceView; // 路线里程
	private TextView estimateTimeView; // 预估时间
	private TextView enrollNumView; // 报名人数
	private TextView routeDetailView; // 路线详情
	private RelativeLayout routeContentLayout; // 路线内容
	private TextView rightTitleView; //去定制
	
	CustomLineSearchBean customLine; // 定制线路
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_match_condition);
		
		customLine = (CustomLineSearchBean)this.getIntent().getSerializableExtra("CustomLineSearchBean");
		
		initViews();
		// Without the extra, the views keep their layout text, and the detail listeners do
		// nothing.
		if(customLine != null){
			bindData();
		}
		bindListeners();
	}
	
	/**
	 * 绑定要显示的数据
	 */
	private void bindData() {
		startTimeView.setText(customLine.getStartTime());
		startStationView.setText(customLine.getStartStation());
		// getStateText also writes enrollNumView, so it must run after initViews.
		routeStateView.setText(getStateText(customLine.getLineState()));
		aboardStationView.setText(customLine.getAboardStation());
		getOffStationView.setText(customLine.getGetOffStation());
		// Price gets the money sign in front. Distance and estimated time are wrapped as label,
		// value and unit, for example the distance label, then "12", then the km text.
		priceView.setText(getString(R.string.money_sign)+customLine.getPrice());
		distanceView.setText(getResources().getString(R.string.route_distance)
				+customLine.getDistance()+getResources().getString(R.string.km));
		estimateTimeView.setText(getResources().getString(R.string.about)
				+customLine.getEstimateTime()+getResources().getString(R.string.minute));
	}
	
	/**
	 * 从xml中获取视图
	 */
	private void initViews() {
		initTopBar();
		
		startTimeView = (TextView)findViewById(R.id.tv_start_time);
		startStationView = (TextView)findViewById(R.id.tv_start_station);
		routeStateView = (TextView)findViewById(R.id.tv_route_state);
		aboardStationView = (TextView)findViewById(R.id.tv_aboard_station);
		getOffStationView = (TextView)findViewById(R.id.tv_get_off_station);
		priceView = (TextView)findViewById(R.id.tv_price);
		distanceView = (TextView)findViewById(R.id.tv_distance);
		estimateTimeView = (TextView)findViewById(R.id.tv_estimate_time);
		enrollNumView = (TextView)findViewById(R.id.tv_enroll_num);
		routeDetailView = (TextView)findViewById(R.id.tv_route_detail);
		routeContentLayout = (RelativeLayout)findViewById(R.id.rl_route_content);
	}
	
	/**
	 * 初始化头部导航栏
	 */
	private void initTopBar() {
		topBar = (RelativeLayout)findViewById(R.id.rl_top_bar);
		TextView middleTitle = (TextView)findViewById(R.id.tv_middle_title);
		middleTitle.setText(R.string.custom_made);
		rightTitleView = (TextView) findViewById(R.id.tv_right_title);
		rightTitleView.setText(R.string.go_to_custom);
	}
	
	/**
	 * 根据状态码，返回状态文本
	 */
	private String getStateText(String state){
		// The unknown text covers null and any unrecognised state. Matching is exact and
		// case-sensitive, and "wait release" includes the space.
		String text = getResources().getString(R.string.unknown);
		if("applying".equals(state)){//报名中
			text = getString(R.string.applying);
			// The count is followed by the people text and then the state-specific suffix; the
			// wait-release and unknown states leave the count view unchanged.
			enrollNumView.setText(customLine.getEnrollNum()+getResources().getString(R.string.people)
					+getResources().getString(R.string.bus_entroll));
			
		} else if("crowdfunding".equals(state)){//筹款中
			text = getString(R.string.crowdfunding);
			enrollNumView.setText(customLine.getEnrollNum()+getResources().getString(R.string.people)
					+getResources().getString(R.string.participate_crowdfunding));
			
		} else if("wait release".equals(state)){//待发布
			text = getString(R.string.wait_release);
		}
		return text;
	}
	
	/**
	 * 绑定视图事件监听器
	 */
	private void bindListeners() {
		routeDetailView.setOnClickListener(new RouteDetailClickListener(this));
		topBar.setOnTouchListener(new ComeBackListener());
		rightTitleView.setOnClickListener(new GoToCustomClickListener(this)); // 去定制
		routeContentLayout.setOnClickListener(new RouteContentClickListener(this));
	}

	/**
	 * 路线详情：打开这条线路的报名详情
	 */
	static class RouteDetailClickListener implements View.OnClickListener {
		final LineMatchConditionActivity host;

		RouteDetailClickListener(LineMatchConditionActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// Nothing happens when no line was passed. The detail screen is opened without waiting
			// for a result.
			if (host.customLine != null) {
				Intent intent = new Intent(host, EnrollRouteDetailActivity.class);
				intent.putExtra("lineId", host.customLine.getLineId());
				host.startActivity(intent);
			}
		}
	}

	/**
	 * 路线内容：同路线详情
	 */
	static class RouteContentClickListener extends RouteDetailClickListener {
		RouteContentClickListener(LineMatchConditionActivity host) {
			super(host);
		}
	}

	/**
	 * 去定制
	 */
	static class GoToCustomClickListener implements View.OnClickListener {
		final LineMatchConditionActivity host;

		GoToCustomClickListener(LineMatchConditionActivity host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// The custom form opens with no station or time extras.
			host.startActivity(new Intent(host, CustomIndividualLineActivity.class));
		}
	}

}
