/*
 * Shows a full-width bottom dialog with WeChat chat, WeChat Moments and QQ share entries plus a
 * cancel button, and sends the content of a WeiXinShareBean through the UMeng social SDK's
 * ShareAction. Each entry's click listener calls share2 with its platform. share2 builds the share
 * from the bean set by setShareBean, using the app name for a blank title or text. A single
 * ShareResultListener serves all three platforms: it shows a toast for success, failure or
 * cancellation and then dismisses the dialog. The set...Visible methods only toggle which rows are
 * shown and can be called any time after construction.
 */
package syvevo.zxbs.view;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.WeiXinShareBean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.apache.commons.lang3.StringUtils;

import syvevo.lib.view.ToastUtil;

public class ReceiveCouponShareView extends Dialog {
    /**
     * Used for inflating, resources and toasts, and cast to Activity in share2, so the dialog must
     * be built with an Activity.
     */
    Context context;
    private LinearLayout layoutWeixin;
    private LinearLayout layoutCircle;
    private LinearLayout layoutQq;
    private TextView cancelText;
    private WeiXinShareBean shareBean;
    private TextView titleText;
    private TextView lineText;
    /**
     * Created once per dialog and reused for every share, so all three platforms report through
     * the same toast-and-dismiss path.
     */
    private UMShareListener shareListener = new ShareResultListener(this);

    public ReceiveCouponShareView(Context context){
        super(context, R.style.Dialog_guide);
        this.context = context;
        // initViews must run before bindListeners, because the listeners are attached to the views
        // it looks up; in the other order the layout fields would still be null.
        initViews();
        bindListeners();
        // Anchors the window to the bottom of the screen and stretches it to the full display
        // width, e.g. 1080 px on a 1080x1920 display; the height comes from the layout and the
        // dialog style.
        Window window =getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值

        Display dm = window.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        Point size = new Point();
        dm.getSize(size);
        p.width = size.x;

        window.setAttributes(p); //设置生效
    }

    private void initViews() {
        // Inflated without a parent, so the root view's layout_ params have no effect; the width
        // is forced on the window in the constructor instead.
        View view = LayoutInflater.from(context).inflate(R.layout.receive_coupon_share_layout, null);
        setContentView(view);
        layoutWeixin = (LinearLayout) view.findViewById(R.id.layout_weixin);
        layoutCircle = (LinearLayout) view.findViewById(R.id.layout_circle);
        layoutQq = (LinearLayout) view.findViewById(R.id.layout_qq);
        cancelText = (TextView) view.findViewById(R.id.tv_cancel);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        lineText = (TextView) view.findViewById(R.id.tv_line);
    }

    private void bindListeners() {
        //微信
        layoutWeixin.setOnClickListener(new WeixinClickListener(this));
        //朋友圈
        layoutCircle.setOnClickListener(new CircleClickListener(this));
        //qq
        layoutQq.setOnClickListener(new QqClickListener(this));
        //取消
        cancelText.setOnClickListener(new CancelClickListener(this));
    }

    /**
     * Must be called before the user taps a share entry; while the bean is null, share2 does
     * nothing and the dialog stays open.
     */
    public void setShareBean(WeiXinShareBean shareBean) {
        this.shareBean = shareBean;
    }

    /**
     * Package-private so the nested click listeners can call it. The thumbnail is always the
     * bundled logo drawable; only the title, text and target URL come from the bean.
     */
    void share2(SHARE_MEDIA share_media) {
        if (shareBean != null) {
            UMImage image = new UMImage(context, R.drawable.weixin_share_logo);
            //title标题，text内容，url点击混合的链接地
            String title = shareBean.getTitle();
            // Title and text each fall back to the app name independently when they are empty.
            if (StringUtils.isEmpty(title)) {
                title = context.getString(R.string.app_name);
            }
            String text = shareBean.getText();
            if (StringUtils.isEmpty(text)) {
                text = context.getString(R.string.app_name);
            }
            // The target URL is passed through unchanged, with no fallback like the one for title
            // and text; the result arrives later at shareListener, not as a return value.
            new ShareAction((Activity) context).setPlatform(share_media)
                    .setCallback(shareListener)
                    .withTitle(title)
                    .withText(text)
                    .withTargetUrl(shareBean.getTargetUrl())
                    .withMedia(image)
                    .share();
        }
    }

    /**
     * The title and the divider line under it are always shown or hidden together.
     */
    public void setTitleVisible(boolean isVisible){
        if(isVisible){
            titleText.setVisibility(View.VISIBLE);
            lineText.setVisibility(View.VISIBLE);
        }else{
            titleText.setVisibility(View.GONE);
            lineText.setVisibility(View.GONE);
        }
    }
    
    public void setQqVisible(boolean isVisible){
        if(isVisible){
            layoutQq.setVisibility(View.VISIBLE);
        }else{
            layoutQq.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the two WeChat entries, chat and Moments, as a pair; QQ is controlled
     * separately by setQqVisible.
     */
    public void setWeixinVisible(boolean isVisible){
        if(isVisible){
            layoutWeixin.setVisibility(View.VISIBLE);
            layoutCircle.setVisibility(View.VISIBLE);
        }else{
            layoutWeixin.setVisibility(View.GONE);
            layoutCircle.setVisibility(View.GONE);
        }
    }

    /** Same as setTitleVisible: the coupon title line. */
    public void setCouponVisible(boolean isVisible){
        setTitleVisible(isVisible);
    }

    /** Same as setQqVisible. */
    public void setShareVisible(boolean isVisible){
        setQqVisible(isVisible);
    }

    /** Same as setQqVisible. */
    public void setShareOnly(boolean isShareOnly){
        setQqVisible(isShareOnly);
    }

    /**
     * Each of the four click listeners holds the dialog in a field and forwards a tap: three call
     * share2 with their platform, and the cancel listener dismisses.
     */
    static class WeixinClickListener implements View.OnClickListener {
        private final ReceiveCouponShareView view;

        WeixinClickListener(ReceiveCouponShareView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.share2(SHARE_MEDIA.WEIXIN);
        }
    }

    static class CircleClickListener implements View.OnClickListener {
        private final ReceiveCouponShareView view;

        CircleClickListener(ReceiveCouponShareView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.share2(SHARE_MEDIA.WEIXIN_CIRCLE);
        }
    }

    static class QqClickListener implements View.OnClickListener {
        private final ReceiveCouponShareView view;

        QqClickListener(ReceiveCouponShareView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.share2(SHARE_MEDIA.QQ);
        }
    }

    static class CancelClickListener implements View.OnClickListener {
        private final ReceiveCouponShareView view;

        CancelClickListener(ReceiveCouponShareView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Closing without sharing shows no toast, unlike the three share outcomes.
            view.dismiss();
        }
    }

    /** Tells how the share ended and closes the dialog. */
    static class ShareResultListener implements UMShareListener {
        private final ReceiveCouponShareView view;

        ShareResultListener(ReceiveCouponShareView view) {
            this.view = view;
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Every outcome dismisses the dialog, so a second share needs the dialog to be shown
            // again.
            ToastUtil.doToast(view.context, "分享成功");
            view.dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.doToast(view.context, "分享失败");
            view.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.doToast(view.context, "分享已取消");
            view.dismiss();
        }
    }
}
