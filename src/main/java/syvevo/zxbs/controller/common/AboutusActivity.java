/*
 * Shows the about screen: it sets the top bar title and then gives each text row its own action.
 * Two rows open OfficialWebsiteActivity with a string "TYPE" extra, "1" or "2", so that one screen
 * serves both. Another row opens the phone dialer with the number from resources, and the top bar
 * gets a ComeBackListener touch handler. onCreate must call initView before initEvent, because
 * initEvent uses the views that initView looks up.
 */
package syvevo.zxbs.controller.common;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AboutusActivity extends BaseActivity {
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;
	private TextView tv_attent_weibo;
	private TextView tv_attent_account;
	private TextView tv_check;
	private TextView tv_call;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		initView();
		initEvent();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		initTopBar();
		tv_attent_weibo = (TextView) this.findViewById(R.id.tv_attent_weibo);
		tv_attent_account = (TextView) this.findViewById(R.id.tv_attent_account);
		tv_check = (TextView) this.findViewById(R.id.tv_check);
		tv_call = (TextView) this.findViewById(R.id.tv_call);
	}
	
	/**
	 * 初始化顶部栏
	 */
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.bus_aboutus));
	}

	/**
	 * 初始化监听事件
	 */
	private void initEvent() {
		// This is a touch listener, not a click listener, and it covers the whole top bar.
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		tv_attent_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutusActivity.this, OfficialWebsiteActivity.class);
				intent.putExtra("TYPE", "1");
				startActivity(intent);
			}
		});
		tv_attent_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		tv_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutusActivity.this, OfficialWebsiteActivity.class);
				intent.putExtra("TYPE", "2");
				startActivity(intent);
			}
		});
		tv_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tele = AboutusActivity.this.getResources().getString(R.string.telephone_number);
		        // ACTION_DIAL only fills in the dialer with "tel:" plus the resource number, so no
		        // call permission is needed and the user still has to press call.
		        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tele));
		        startActivity(intent);
			}
		});
	}
}
