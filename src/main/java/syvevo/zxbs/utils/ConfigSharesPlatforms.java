/*
 * Registers WeChat friend and Moments sharing handlers with the Umeng social SDK and hands the
 * controller the share content built from up to two models. Callers set the friend and Moments
 * models first, then call initPlatForms. That call stores the controller, adds the handlers and
 * builds the content, so a model set afterwards is never read. Both contents reuse one bundled
 * logo image.
 */
package syvevo.zxbs.utils;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.SharesContentModel;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 分享平台配置类
 */
public class ConfigSharesPlatforms {
	 private UMSocialService mController ;
	 private Activity activity;
	 private SharesContentModel wx_model;  
	 private SharesContentModel wxCircle_model;
	 public ConfigSharesPlatforms(Activity activity) {
		this.activity = activity;
	}
	 
	 public void setWx_model(SharesContentModel wx_model) {
		this.wx_model = wx_model;
	}

	 public void setWxCircle_model(SharesContentModel wxCircle_model) {
		this.wxCircle_model = wxCircle_model;
	}

	 /**
	  * Order matters here: the controller must be stored before setShareContent runs, because that
	  * method passes each built content to it.
	  */
	 public void initPlatForms(UMSocialService mController) {
		 this.mController = mController ;
		 configPlatforms() ;
		 setShareContent() ;
	 }
	 
	 private void configPlatforms() {
		addWXPlatform() ;
	 }
	 private void addWXPlatform() {
       String appId = "YOUR_WECHAT_APP_ID";  
       String appSecret = "YOUR_WECHAT_APP_SECRET";    
       // 添加微信平台  
       UMWXHandler wxHandler = new UMWXHandler(activity,appId,appSecret);  
       wxHandler.addToSocialSDK();  
       // 支持微信朋友圈  
       UMWXHandler wxCircleHandler = new UMWXHandler(activity,appId,appSecret);  
       wxCircleHandler.setToCircle(true);  
       wxCircleHandler.addToSocialSDK();
     }
	 
	 private void setShareContent() {
		 UMImage localImage = new UMImage(activity, R.drawable.weixin_share_logo);
		 // A null model skips that platform's content; with both models null, only the image is
		 // created and nothing reaches the controller.
		 if(wx_model != null) {
			 WeiXinShareContent weixinContent = new WeiXinShareContent();
			 weixinContent.setShareContent(wx_model.getContent()) ;
			 weixinContent.setTitle(wx_model.getTitle());
			 weixinContent.setTargetUrl(wx_model.getTargetUrl());
			 weixinContent.setShareMedia(localImage);
			 mController.setShareMedia(weixinContent);
		 }
		 if(wxCircle_model != null) {
			 CircleShareContent circleMedia = new CircleShareContent();
			 circleMedia.setShareContent(wxCircle_model.getContent());
			 circleMedia.setTitle(wxCircle_model.getTitle());
			 circleMedia.setShareImage(localImage);
			 circleMedia.setTargetUrl(wxCircle_model.getTargetUrl());
			 mController.setShareMedia(circleMedia); 
		 }
	 }
}
