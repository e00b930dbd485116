package syvevo.zxbs.fragment;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.UserInfoModel;
import syvevo.zxbs.controller.bus.ChooseOpenedCityActivity;
import syvevo.zxbs.controller.bus.MyInitiateRouteActivity;
import syvevo.zxbs.controller.bus.MyOrderActivity;
import syvevo.zxbs.controller.campaign.CouponActivity;
import syvevo.zxbs.controller.charteredBus.CharteredBusStep1Activity;
import syvevo.zxbs.controller.common.AdviceActivity;
import syvevo.zxbs.controller.common.HelpCenterActivity;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.common.MessageActivity;
import syvevo.zxbs.controller.common.RecommendActivity;
import syvevo.zxbs.controller.common.SettingActivity;
import syvevo.zxbs.utils.ScreenUtil;
import syvevo.zxbs.view.BadgeView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 *
 */
public class MenuLeftFragment extends BaseFragment {

    private static final String LAST_CITY_KEY = "last_city";
    private static final int CHOOSE_CITY = 1;
    private static final int RESULT_OK = -1;
    public static Boolean isChange = false;
    private LinearLayout ll_1_1, ll_1_2, ll_2, ll_3, ll_4, ll_5, ll_6, ll_7, ll_8, ll_9, ll_content, ll_logined, ll_not_login;
    private View bottom_view;
    private TextView tv_location, bus_user_login, tv_tel_num, tv_msgs;
    private LinearLayout ll_change_city;
    private ToggleButton btn_alarm;
    private int order_num;
    private SharedPreferences preferences;
    private BadgeView orderBadge;
    private Context context;
    private ImageView img_avatar1, img_avatar2;

    private SharedPreferences city_prefer;

    protected BadgeView messagesBadge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_left_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        preferences = context.getSharedPreferences("check", Context.MODE_PRIVATE);
        initView();
        initData();
        initEvent();
    }

    private void initData() {
        boolean isFirstShow = SharPreferenceTool.getBValue(preferences, "isFirstShow");
        if (isFirstShow) {
            SharPreferenceTool.putValue(preferences, "isFirstShow", false);
            if (orderBadge == null && this.context != null) {
                orderBadge = new BadgeView(this.context, ll_5);
                orderBadge.setBadgeMargin(DensityUtils.dip2px(this.context, 35),
                        DensityUtils.dip2px(this.context, 17));
                orderBadge.setHeight(DensityUtils.dip2px(this.context, 10));
                orderBadge.setWidth(DensityUtils.dip2px(this.context, 10));
            }
            orderBadge.show();
        }
        boolean isAlarm = SharPreferenceTool.getBValue(preferences, "isAlarm");
        if (isAlarm) {
            btn_alarm.setChecked(true);
        } else {
            btn_alarm.setChecked(false);
        }
        city_prefer = context.getSharedPreferences("city_shareprefe", Context.MODE_PRIVATE);

        setTopLinearLayoutStyle();

        doAvatarRotateYAnim();
    }

    private void doAvatarRotateYAnim() {
        ObjectAnimator anim;
        if (IApplication.userInfor != null) {
            anim = ObjectAnimator.ofFloat(img_avatar1, "rotationY", 0, 180);
        } else {
            anim = ObjectAnimator.ofFloat(img_avatar2, "rotationY", 0, 180);
        }
        anim.setDuration(1200);
        anim.start();
    }

    private void setTopLinearLayoutStyle() {
        int curApiVersion = Build.VERSION.SDK_INT;
        if (curApiVersion < 19) {
            int left = DensityUtils.dip2px(getActivity(), 15);
            int top = DensityUtils.dip2px(getActivity(), 15);
            int right = DensityUtils.dip2px(getActivity(), 10);
            int bottom = DensityUtils.dip2px(getActivity(), 10);
            ll_not_login.setPadding(left, top, right, bottom);
            ll_logined.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded() && !isHidden()) {
            refreshCity();
            refreshUserInfo();
            if (IApplication.userInfor != null) {
                doGetUserInfo();
            }
        }
    }

    public void refreshUserInfo() {
        if (isAdded()) {
            if (IApplication.userInfor != null) {
                ll_logined.setVisibility(View.VISIBLE);
                ll_not_login.setVisibility(View.GONE);
                if (!StringUtils.isEmpty(IApplication.userInfor.getA6()) && IApplication.userInfor.getA6().length() >= 11) {
                    tv_tel_num.setText(IApplication.userInfor.getA6().substring(0, 3) + "****" + IApplication.userInfor.getA6().substring(7, 11));
                } else {
                    tv_tel_num.setText(IApplication.userInfor.getA6());
                }
            } else {
                ll_logined.setVisibility(View.GONE);
                ll_not_login.setVisibility(View.VISIBLE);
                tv_msgs.setVisibility(View.GONE);
                if (messagesBadge != null) {
                    messagesBadge.hide();
                    messagesBadge = null;
                }
            }
        }
    }

    private void refreshCity() {

        if (StringUtils.isEmpty(application.current_city)) {
            if (StringUtils.isEmpty(application.location_city)) {
                String city = SharPreferenceTool.getValue(city_prefer, LAST_CITY_KEY);
                if (!StringUtils.isEmpty(city)) {
                    tv_location.setText(city);
                    application.current_city = city;
                } else {
                    String default_city = context.getResources().getString(R.string.shenzhen);
                    tv_location.setText(default_city);
                    application.current_city = default_city;
                }
            } else {
                tv_location.setText(application.location_city);
                application.current_city = application.location_city;
            }
        } else {
            tv_location.setText(application.current_city);
        }
    }

    private void initView() {
        ll_1_1 = (LinearLayout) getView().findViewById(R.id.ll_1_1);
        ll_1_2 = (LinearLayout) getView().findViewById(R.id.ll_1_2);
        ll_2 = (LinearLayout) getView().findViewById(R.id.ll_2);
        ll_3 = (LinearLayout) getView().findViewById(R.id.ll_3);
        ll_4 = (LinearLayout) getView().findViewById(R.id.ll_4);
        ll_5 = (LinearLayout) getView().findViewById(R.id.ll_5);
        ll_6 = (LinearLayout) getView().findViewById(R.id.ll_6);
        ll_7 = (LinearLayout) getView().findViewById(R.id.ll_7);
        ll_8 = (LinearLayout) getView().findViewById(R.id.ll_8);
        ll_9 = (LinearLayout) getView().findViewById(R.id.ll_9);
        ll_content = (LinearLayout) getView().findViewById(R.id.ll_content);
        ll_change_city = (LinearLayout) getView().findViewById(R.id.ll_change_city);
        ll_not_login = (LinearLayout) getView().findViewById(R.id.ll_not_login);
        ll_logined = (LinearLayout) getView().findViewById(R.id.ll_logined);
        bus_user_login = (TextView) getView().findViewById(R.id.bus_user_login);
        tv_location = (TextView) getView().findViewById(R.id.tv_location);
        tv_tel_num = (TextView) getView().findViewById(R.id.tv_tel_num);
        btn_alarm = (ToggleButton) getView().findViewById(R.id.btn_alarm);
        tv_msgs = (TextView) getView().findViewById(R.id.tv_msgs);

        img_avatar1 = (ImageView) getView().findViewById(R.id.img_avatar1);
        img_avatar2 = (ImageView) getView().findViewById(R.id.img_avatar2);

        bottom_view = getView().findViewById(R.id.bottom_view);

        setBottomViewHeight();
    }

    private void setBottomViewHeight() {
        ll_content.postDelayed(new Runnable() {

            @Override
            public void run() {

                int ll_height = ll_content.getHeight();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottom_view.getLayoutParams();

                int screen_height = (int) ScreenUtil.getHight(context);

                int tabsHeight = DensityUtils.dip2px(context, 50);
                if (ll_height > 0 && ll_height < screen_height - tabsHeight) {
                    lp.height = screen_height - ll_height - tabsHeight;
                } else {
                    lp.height = DensityUtils.dip2px(context, 100);
                }

                bottom_view.setLayoutParams(lp);
            }
        }, 50);

    }

    private void initEvent() {
        img_avatar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //change_city
        ll_change_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseOpenedCityActivity.class);
                startActivityForResult(intent, CHOOSE_CITY);
            }
        });
        //login
        bus_user_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("EnrollOnlineActivity", "MenuLeftFragment");
                startActivity(intent);
            }
        });
        //bus_my_order
        ll_1_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IApplication.userInfor != null && "0".equals(IApplication.userInfor.getA1())) {

                    Intent intent = new Intent(context, MyOrderActivity.class);
                    if (order_num > 0) {
                        intent.putExtra("chargeOrder", "order_num");
                    }
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("EnrollOnlineActivity", "MenuLeftFragment");
                    startActivity(intent);
                }
            }
        });
        //bus_my_coupon
        ll_1_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IApplication.userInfor != null && "0".equals(IApplication.userInfor.getA1())) {

                    Intent intent = new Intent(context, CouponActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("EnrollOnlineActivity", "MenuLeftFragment");
                    startActivity(intent);
                }
            }
        });
        //bus_message_center
        ll_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IApplication.userInfor != null && "0".equals(IApplication.userInfor.getA1())) {
                    Intent intent = new Intent(context, MessageActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("EnrollOnlineActivity", "MenuLeftFragment");
                    startActivity(intent);
                }
            }
        });
        //bus_my_journey
        ll_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IApplication.userInfor != null && "0".equals(IApplication.userInfor.getA1())) {
                    Intent intent = new Intent(context, MyInitiateRouteActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("EnrollOnlineActivity", "MenuLeftFragment");
                    startActivity(intent);
                }
            }
        });
        //bus_group_journey
        ll_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CharteredBusStep1Activity.class);
                startActivity(intent);
            }
        });
        //recommend
        ll_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RecommendActivity.class);
                startActivity(intent);
                if (orderBadge != null) {
                    orderBadge.hide();
                    orderBadge = null;
                }
            }
        });
        ll_6.setOnClickListener(null);
        //alarm
        btn_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharPreferenceTool.putValue(preferences, "isAlarm", true);
                } else {
                    SharPreferenceTool.putValue(preferences, "isAlarm", false);
                }
            }
        });
        //bus_advice
        ll_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IApplication.userInfor != null && "0".equals(IApplication.userInfor.getA1())) {
                    Intent intent = new Intent(context, AdviceActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("EnrollOnlineActivity", "MenuLeftFragment");
                    startActivity(intent);
                }
            }
        });
        //bus_common_problem
        ll_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpCenterActivity.class);
                startActivity(intent);
            }
        });
        //bus_system_setting
        ll_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    public void doGetUserInfo() {
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        client.post(LibApplication.SERVER_URL + "/app_book/getUserBalance.action", new MyAsyncHttpResponseHandler(context, false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (MenuLeftFragment.this.isFinish || StringUtils.isEmpty(pCallbackValue)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(pCallbackValue);
                    String result = jsonObject.optString("a1");
                    if (!"0".equals(result)) {
                        //获取新消息
                        String unreadMessages = jsonObject.optString("a3");
                        if (messagesBadge == null) {
                            messagesBadge = new BadgeView(context, ll_2);
                            messagesBadge.setBadgeMargin(DensityUtils.dip2px(context, 35), DensityUtils.dip2px(context, 17));
                            messagesBadge.setHeight(DensityUtils.dip2px(context, 10));
                            messagesBadge.setWidth(DensityUtils.dip2px(context, 10));
                        }
                        if (unreadMessages != null && !"".equals(unreadMessages) && !"0".equals(unreadMessages)) {
                            int num = Integer.parseInt(unreadMessages);
                            if (num > 0) {
                                messagesBadge.show();

                                tv_msgs.setVisibility(View.VISIBLE);
                                tv_msgs.setText("(" + num + ")");
                            } else {
                                tv_msgs.setVisibility(View.GONE);
                            }
                        } else {
                            if (messagesBadge != null) {
                                messagesBadge.hide();
                            }
                            tv_msgs.setVisibility(View.GONE);
                        }
                        if (IApplication.userInfor == null) {
                            setUserInforData();
                            refreshUserInfo();
                        }
                    } else {
                        if (messagesBadge != null) {
                            messagesBadge.hide();
                        }
                        tv_msgs.setVisibility(View.GONE);

                        IApplication.userInfor = null;
                        SharPreferenceTool.putValue(preferences, "notLogin", true);
                        refreshUserInfo();

                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    private void setUserInforData() {
        String userName = SharPreferenceTool.getValue(preferences, "userName");
        String passWord = SharPreferenceTool.getValue(preferences, "password");
        String userId = SharPreferenceTool.getValue(preferences, "userId");
        String nickName = SharPreferenceTool.getValue(preferences, "nickName");
        String gender = SharPreferenceTool.getValue(preferences, "gender");
        String echoId = SharPreferenceTool.getValue(preferences, "echoId");
        String rmdSwitch = SharPreferenceTool.getValue(preferences, "rmdSwitch");
        String imId = SharPreferenceTool.getValue(preferences, "imId");
        String state = SharPreferenceTool.getValue(preferences, "state");
        UserInfoModel infoModel = new UserInfoModel();
        infoModel.setA6(userName);
        infoModel.setA8(passWord);
        infoModel.setA2(userId);
        infoModel.setA4(nickName);
        infoModel.setA5(gender);
        infoModel.setA3(echoId);
        infoModel.setA13(rmdSwitch);
        infoModel.setA12(imId);
        infoModel.setA1(state);
        IApplication.userInfor = infoModel;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_CITY && resultCode == RESULT_OK) {
            isChange = true;
            tv_location.setText(application.current_city);
        }

    }


}
