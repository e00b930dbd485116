/*
 * Shows a bottom sheet that lists two share targets, WeChat friends and WeChat Moments, in a grid.
 * The icon, title and platform lists are filled in the same order, so a tapped grid position picks
 * its SHARE_MEDIA from medias. share then calls postShare on the given service with the dialog's
 * activity. The dialog closes when that call reports completion, or when the cancel text is
 * tapped. The window sits at the bottom of the screen, full width.
 */
package syvevo.zxbs.view;

import syvevo.zxbs.R;
import syvevo.zxbs.adapter.PopuwinShareAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom share dialog with WeChat and Moments: the content set on the share service goes to the
 * picked platform, and the dialog closes when the share ends.
 */
public class ShareDialog extends Dialog {

	private final Activity activity;
	private final UMSocialService shareService;
	/**
	 * Indexed by grid position, so its order must match the imgs and titles lists built in the
	 * constructor.
	 */
	private final List<SHARE_MEDIA> medias = new ArrayList<SHARE_MEDIA>();

	public ShareDialog(Activity activity, UMSocialService shareService) {
		super(activity, R.style.Dialog_guide);
		this.activity = activity;
		this.shareService = shareService;
		View view = LayoutInflater.from(activity).inflate(R.layout.custom_board, null);
		setContentView(view);
		List<Integer> imgs = new ArrayList<Integer>();
		List<String> titles = new ArrayList<String>();
		imgs.add(R.drawable.umeng_socialize_wechat);
		imgs.add(R.drawable.umeng_socialize_wxcircle);
		titles.add(activity.getString(R.string.wei_xin_friend));
		titles.add(activity.getString(R.string.wei_xin_friend_circle));
		// A new platform needs an entry in all three lists at the same index.
		medias.add(SHARE_MEDIA.WEIXIN);
		medias.add(SHARE_MEDIA.WEIXIN_CIRCLE);
		GridView gridView = (GridView) view.findViewById(R.id.share_content_gridview);
		gridView.setAdapter(new PopuwinShareAdapter(activity, imgs, titles));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				share(medias.get(position));
			}
		});
		TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The window is placed at the bottom, full width, with a height that wraps the content.
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	final void share(SHARE_MEDIA platform) {
		// onStart does nothing. onComplete dismisses whatever eCode it gets, so a failed share
		// also closes the dialog.
		shareService.postShare(activity, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				dismiss();
			}
		});
	}
}
