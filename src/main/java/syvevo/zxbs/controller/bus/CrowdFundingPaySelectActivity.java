package syvevo.zxbs.controller.bus;

import a.a.a.a.g.b;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.EnrollLineInfoBean;
import syvevo.zxbs.utils.ConfirmDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import java.text.DecimalFormat;
import java.util.List;

/**
 * @类说明: 众筹下单支付页面
 */
public class CrowdFundingPaySelectActivity extends BaseActivity {

    private String price;

    private TextView priceText;

    private RelativeLayout weChatPayLayout;
    private RelativeLayout aliPayLayout;

    ImageView weChatChecked;
    ImageView aliPayChecked;

    private TextView payButton;

    // 微信支付回调广播
    private WeixinCallBackBroadCast payResultReceiver;

    String orderNo;
    String orderId;

    // 系统全局变量
    private IApplication app;

    private String lineId;

    private EnrollLineInfoBean enrollInfo;

    private int payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crowd_funding_pay_select);
        // 获取系统全局变量
        app = (IApplication) getApplication();
        price = getIntent().getStringExtra("price");
        orderNo = getIntent().getStringExtra("orderNo");
        lineId = getIntent().getStringExtra("lineId");
        enrollInfo = (EnrollLineInfoBean) getIntent().getSerializableExtra("EnrollLineInfoBean");
        payType = getIntent().getIntExtra("type", 1);
        registerPayReceiver();
        findViews();
        showPrice();
        bindListeners();
    }

    private void showPrice() {
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        price = decimalFormat.format(Double.parseDouble(price));

        priceText.setText(price
                + getString(R.string.yuan_text));
        weChatChecked.setImageResource(R.drawable.choose_ok);
        weChatChecked.setTag(R.drawable.choose_ok);
        aliPayChecked.setImageResource(R.drawable.choose_no);
    }

    private void bindListeners() {
        weChatPayLayout.setOnClickListener(new WeChatSelectListener(this));
        aliPayLayout.setOnClickListener(new AliPaySelectListener(this));
        payButton.setOnClickListener(new PayButtonListener(this));
    }

    private void findViews() {
        initTopBar();

        weChatPayLayout = (RelativeLayout) findViewById(R.id.rl_pay_weChat);
        aliPayLayout = (RelativeLayout) findViewById(R.id.rl_pay_aliPay);

        weChatChecked = (ImageView) findViewById(R.id.iv_choose_weChat);
        aliPayChecked = (ImageView) findViewById(R.id.iv_choose_aliPay);
        priceText = (TextView) findViewById(R.id.tv_price);

        payButton = (TextView) findViewById(R.id.tv_do_pay);
    }

    private void initTopBar() {
        findViewById(R.id.rl_top_bar).setOnTouchListener(
                new TouchBlockListener());
        TextView tvTitle = (TextView) findViewById(R.id.tv_middle_title);
        tvTitle.setText(R.string.crowd_funding);
    }

    /**
     * <strong>请求支付接口,根据接口的返回做调整</strong> <br>
     */
    private void requestPayment(String type) {
        String cookieDate = buildCookieHeader();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cookie", cookieDate);
        client.setConnectTimeout(30 * 1000);
        // 设置超时时间
        client.setTimeout(30 * 1000);
        client.setResponseTimeout(30 * 1000);

        String url = IApplication.SERVER_URL;
        if ("2".equals(type)) {
            // 支付宝支付
            url += "/ali_pay/orders/" + orderNo;
        } else if ("3".equals(type)) {
            // 微信支付
            url += "/weixin_pay/orders/" + orderNo;
        }
        client.post(url, new PayUrlResponseHandler(this, this, true, type));
    }

    // 构建需要发送的cookie数据
    private String buildCookieHeader() {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        List<b> listCookies = myCookieStore.getCookies();

        StringBuffer cookieSB = new StringBuffer();
        for (int i = 0; i < listCookies.size(); i++) {
            b cookie = listCookies.get(i);
            String name = cookie.a();
            String value = cookie.b();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
                continue;
            }
            cookieSB.append(name + "=");
            cookieSB.append(value + ";");
        }
        return cookieSB.toString();
    }

    // 展示结果提示框
    private void showResultDialog(String title, String message,
            boolean isCloseField) {
        // 页面销毁后不再弹出dialog
        if (destroyed) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this,
                title, message,
                getResources().getString(R.string.click_ok),
                isCloseField);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setConfirmListener(new DialogConfirmListener(this, dialog));
        dialog.setCancelListener(new DialogCancelListener(this, dialog));
    }

    // 注册微信支付回调广播
    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter("syvevo.zxbs.wxcallback.listener");
        payResultReceiver = new WeixinCallBackBroadCast();
        registerReceiver(payResultReceiver, filter);
    }

    // 微信支付回调广播
    private class WeixinCallBackBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent it) {
            int code = it.getIntExtra("type", -1);
            switch (code) {
                case 0:
                    // 支付成功, 跳到结果页
                    goToResultPage();
                    break;
                case -2:
                    String titleNouPayTip = getResources().getString(
                            R.string.pay_cancel);
                    showResultDialog(titleNouPayTip,
                            getResources().getString(R.string.you_order_number)
                                    + orderNo
                                    + getResources().getString(R.string.pay_fail_tip),
                            false);
                    break;
                case -4:
                    String titleNotPayTip = getResources().getString(
                            R.string.pay_fail_tip);
                    showResultDialog(titleNotPayTip,
                            getResources().getString(R.string.you_order_number)
                                    + orderNo
                                    + getResources().getString(R.string.pay_fail_tip),
                            false);
                    break;
                // 未知错误
                default:
                    String titleUnknownTip = getResources().getString(
                            R.string.pay_fail_tip);
                    showResultDialog(titleUnknownTip,
                            getResources().getString(R.string.you_order_number)
                                    + orderNo
                                    + getResources().getString(R.string.pay_fail_tip),
                            false);
                    break;
            }
        }
    }

    Handler handler = new PayHandler(this);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payResultReceiver);
        destroyed = true;
    }

    final void goToResultPage() {
        Intent intent = new Intent(context, CrowdFundingResultActivity.class);
        intent.putExtra("EnrollLineInfoBean", enrollInfo);
        intent.putExtra("type", 3);
        intent.putExtra("lineId", lineId);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

}
