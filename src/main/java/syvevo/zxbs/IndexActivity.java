/*
 * Splash screen that locks portrait orientation and exits at once if it was relaunched onto an
 * existing task. Otherwise it reads the first-load flag, starts GpsService and, unless "notLogin"
 * is set, the net service. It then fires two requests in parallel: ad info, whose parameter needs
 * the resolution that initAd picks first, and common data. Common data stores the server clock
 * offset and related values in the "check" preferences. Either outcome of the ad request calls
 * goToActivity, which after one second opens the guide or the main screen and finishes the splash.
 */
package syvevo.zxbs;

import syvevo.lib.LibApplication;
import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.DensityUtils;
import syvevo.lib.util.SharPreferenceTool;
import syvevo.lib.util.TimeTool;
import syvevo.zxbs.beans.HomePageAdcolumnBean;
import syvevo.zxbs.controller.parseData.GetHomePageAdcolumnInfoJson;
import syvevo.zxbs.fragment.MainFragmentActivity;
import syvevo.zxbs.service.GpsService;
import syvevo.zxbs.utils.PackageUtil;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends Activity {
    private boolean fristload;
    private SharedPreferences preferences;
    private String imageResolution;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // An existing task was brought to the front, so just finish and
            // drop the user back into the activity at the top of the stack
            finish();
            return;
        }
        setContentView(R.layout.activity_index);
        // Mode 0 is Context.MODE_PRIVATE. The same preferences object is later written by both
        // HTTP callbacks and by goToActivity.
        preferences = getSharedPreferences("check", 0);
        fristload = SharPreferenceTool.getBValue(preferences,
                "fristload");
        Intent gpsIntent = new Intent(this, GpsService.class);
        startService(gpsIntent);
        initAd();
        doGetAdInfoList();
        doGetCommonData();
        boolean isNoLogin = SharPreferenceTool.getBValue(preferences, "notLogin");
        if (!isNoLogin) {
            // An implicit action, pinned to this app's package.
            Intent intent = new Intent("syvevo.bus.net.netService").setPackage("syvevo.zxbs");
            startService(intent);
        }
    }

    private void doGetCommonData() {
        AsyncHttpClient asyncHttpClient = AsyHttpUtils.getAsyClient();
        asyncHttpClient.post(LibApplication.SERVER_URL + "/sysCommon/getCommonData.action", new MyAsyncHttpResponseHandler(this, false) {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                super.onSuccess(i, headers, bytes);
                if (!StringUtils.isEmpty(pCallbackValue)) {
                    try {
                        JSONObject jsonObject = new JSONObject(pCallbackValue);
                        String a1 = jsonObject.optString("a1");
                        String a3 = jsonObject.optString("a3");
                        String a4 = jsonObject.optString("a4");
                        // All four keys are written only when a1 is non-empty. Otherwise the
                        // earlier stored values stay as they are.
                        if (!StringUtils.isEmpty(a1)) {
                            Date date = TimeTool.StrToDate(a1);
                            // Positive when the server clock is ahead. For example, server
                            // 10:00:05 against device 10:00:00 gives deValue = 5000 ms.
                            long timeDelta = date.getTime() - System.currentTimeMillis();
                            SharPreferenceTool.putValue(preferences,
                                    "deValue", timeDelta);
                            SharPreferenceTool.putValue(preferences,
                                    "a3", a3);
                            SharPreferenceTool.putValue(preferences,
                                    "a4", a4);
                            SharPreferenceTool.putValue(preferences,
                                    "systemTime", a1);
                        }
                    } catch (JSONException e) {
                        // A malformed response clears "systemTime", as a failed request does in
                        // onFailure.
                        SharPreferenceTool.putValue(preferences,
                                "systemTime", null);
                    }
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                super.onFailure(i, headers, bytes, throwable);
                SharPreferenceTool.putValue(preferences,
                        "systemTime", null);
            }
        });
    }

    private void initAd() {
        float density = DensityUtils.getDensity(this);
        // Maps screen density to a resolution key. For example, 3.0 gives "480*1080", 2.0 falls
        // into the third branch ("240*720"), and 1.5 or lower gives "160*480".
        if (density > 2.5) {
            imageResolution = "480*1080";
        } else if (density <= 2.5 && density > 2.0) {
            imageResolution = "320*1080";
        } else if (density <= 2.0 && density > 1.5) {
            imageResolution = "240*720";
        } else if (density <= 1.5) {
            imageResolution = "160*480";
        }
        // Other screens read the resolution from the application.
        IApplication.imageResolution = imageResolution;
    }

    private void doGetAdInfoList() {
        AsyncHttpClient asyncHttpClient = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("clientType", "1");
        params.put("imageResolution", imageResolution);
        params.put("versionId", PackageUtil.getVersionCode(this));
        params.put("versionType", "0");
        asyncHttpClient.post(LibApplication.SERVER_URL + "/app_carpooling/getAdInfoList.action", params, new MyAsyncHttpResponseHandler(this, false) {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                super.onSuccess(i, headers, bytes);
                if (!StringUtils.isEmpty(pCallbackValue)) {
                    GetHomePageAdcolumnInfoJson getHomePageInfoJson = new GetHomePageAdcolumnInfoJson(pCallbackValue);
                    List<HomePageAdcolumnBean> homeAdColumnList = getHomePageInfoJson.parseHomePageAdInfoJson();
                    // A fresh list replaces the old one on every non-empty response, so the
                    // previous ads are dropped even if parsing yields nothing. An empty response
                    // leaves the existing list as it was.
                    IApplication.adcolumnBeans = new ArrayList<HomePageAdcolumnBean>();
                    if (homeAdColumnList != null && homeAdColumnList.size() > 0) {
                        for (HomePageAdcolumnBean pageAdcolumnBean : homeAdColumnList) {
                            IApplication.adcolumnBeans.add(pageAdcolumnBean);
                        }
                    }
                }
                // Navigation does not depend on the response content, and onFailure does the same,
                // so the splash moves on whether or not the request succeeds.
                goToActivity();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                super.onFailure(i, headers, bytes, throwable);
                goToActivity();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void goToActivity() {
        Handler handler = new Handler();
        // The next screen opens 1000 ms after the ad request completes, not after onCreate.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // fristload is read once in onCreate. When it is true, the guide (GuidePagesActivity)
                // opens and the stored flag is cleared; otherwise MainFragmentActivity opens.
                if (!fristload) {
                    Intent intent = new Intent(getApplicationContext(),
                            MainFragmentActivity.class);
                    startActivity(intent);
                } else {
                    // Clearing the stored flag means the guide opens only on the first launch.
                    SharPreferenceTool.putValue(preferences,
                            "fristload", false);
                    Intent intent = new Intent(getApplicationContext(),
                            GuidePagesActivity.class);
                    startActivity(intent);
                }

                // Finishing removes the splash, so Back from the next screen does not return to
                // it.
                finish();

            }
        }, 1000);

    }
}
