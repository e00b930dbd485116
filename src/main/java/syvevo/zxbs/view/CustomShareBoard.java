/*
 * Popup that offers the WEIXIN and WEIXIN_CIRCLE share platforms in a grid and posts the share
 * through the UMSocialService passed in. The constructor must run initView, then setListener, then
 * initAdatper, because the listeners need the views and the adapter needs the grid. Grid positions
 * index the parallel imgs, titles and share_medias lists, so a tap at position p shares to
 * share_medias.get(p). A finished share dismisses the popup whether it succeeded or failed.
 */
package syvevo.zxbs.view;

import syvevo.zxbs.R;
import syvevo.zxbs.adapter.PopuwinShareAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

public class CustomShareBoard extends PopupWindow{

	/**
	 * The constructor overwrites this initial service with the one it is given.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private Activity mActivity;
	private Handler handler;
	private PopuwinShareAdapter adapter;
	private GridView gridView;
	private List<Integer> imgs;
	private List<String> titles;
	private List<SHARE_MEDIA> share_medias;
	private TextView tv_cancel;
	/**
	 * Forwarded to the adapter both at creation and on each setState call.
	 */
	private int state;

	public CustomShareBoard(UMSocialService mController, Activity activity, Handler handler) {
		super(activity);
		this.mController = mController;
		mActivity = activity;
		this.handler = handler;
		initView(mActivity);
		
		setListener();
		
		initAdatper();
	}
	
	/**
	 * 设置分享的类型
	 */
	public void setState(int state){
		// The adapter is created in the constructor, so this works only on a constructed board;
		// notifyDataSetChanged redraws the grid with the new state.
		this.state = state;
		adapter.setState(state);
		adapter.notifyDataSetChanged();
	}
	
	@SuppressLint("NewApi")
	private void initView(Context context) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.custom_board, null);
		gridView = (GridView) rootView.findViewById(R.id.share_content_gridview);
		tv_cancel = (TextView) rootView.findViewById(R.id.tv_cancel);
		setContentView(rootView);
		
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// The popup takes focus and touches, and has an empty bitmap background.
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
	}
	
	private void setListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				performShare(share_medias.get(position));
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}
	
	private void initAdatper() {
		imgs = new ArrayList<Integer>();
		titles = new ArrayList<String>();
		share_medias = new ArrayList<SHARE_MEDIA>();
		// Entries are added in the same order to all three lists so that each grid position lines
		// up with its platform.
		imgs.add(R.drawable.umeng_socialize_wechat);
		imgs.add(R.drawable.umeng_socialize_wxcircle);
		titles.add(mActivity.getString(R.string.wei_xin_friend));
		titles.add(mActivity.getString(R.string.wei_xin_friend_circle));
		share_medias.add(SHARE_MEDIA.WEIXIN);
		share_medias.add(SHARE_MEDIA.WEIXIN_CIRCLE);
		adapter = new PopuwinShareAdapter(mActivity, imgs, titles);
		adapter.setState(state);
		gridView.setAdapter(adapter);
		
	}

	private void performShare(SHARE_MEDIA platform) {
		mController.postShare(mActivity, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				String showText = platform.toString();
				// An eCode of 200 counts as success; either way the text is built and the popup is
				// dismissed.
				if (eCode == 200) {
					showText += "平台分享成功";
				} else {
					showText += "平台分享失败";
				}
				dismiss();
			}
		});
	}
}
