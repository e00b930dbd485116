/*
 * Shows a Baidu street-level panorama for the station passed in the "selectBean" intent extra.
 * onCreate runs in a fixed order: set up the shared map manager, inflate the layout, bind the
 * title and panorama views with a load listener, then load the station's coordinates. The listener
 * records when a load has finished, and onDestroy frees the panorama view only in that case.
 */
package syvevo.zxbs.controller.bus;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.StationBean;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;

import org.apache.commons.lang3.StringUtils;

/**
 * 百度全景图
 *
 */
public class BaiduPanoramaActivity extends BaseActivity {
    private PanoramaView mPanoView;

    private RelativeLayout rl_top_bar;
    private TextView  tv_middle_title;

    /**
     * Set only by onLoadPanoramaEnd. A load that errors or never ends leaves it false, so the view
     * is then not destroyed.
     */
    private boolean panoViewLoadFinish = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化百度管理对象
        initBMapManager();
        // The layout is inflated only after the manager has been initialized above.
        setContentView(R.layout.activity_baidu_panorama);
        // May be null. doShowPano then loads nothing and leaves the title unchanged.
        StationBean selectBean = (StationBean) getIntent().getSerializableExtra("selectBean");

        initView();

        initEvent();

        doShowPano(selectBean);

    }

    private void initEvent() {
        rl_top_bar.setOnTouchListener(new ComeBackListener());
    }

    private void initView() {
        initTopBar();

        // 获取控件对象
        mPanoView = (PanoramaView) findViewById(R.id.panorama);
        mPanoView.setPanoramaViewListener(new PanoramaViewListener() {

            @Override
            public void onLoadPanoramaBegin() {

            }

            @Override
            public void onLoadPanoramaEnd(String s) {
                // The begin and error callbacks do nothing, so this flag is the only load state
                // kept.
                panoViewLoadFinish = true;
            }

            @Override
            public void onLoadPanoramaError(String s) {

            }
        });
    }

    private void initTopBar() {
        rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
    }

    /**
     * 初始化百度管理对象
     */
    private void initBMapManager() {
        // The manager lives on the application and is created once; later visits reuse it. The
        // application creates it without init, so init runs here.
        if (application.mBMapManager == null) {
            application.mBMapManager = new BMapManager(application);
        }
        // init is called on every creation of this activity, even when the manager object is
        // reused.
        application.mBMapManager.init(new BaiduPanoramaActivity.MyGeneralListener());
    }

    /**
     * 加载全景图
     */

    private void doShowPano(StationBean selectBean) {
        mPanoView.setShowTopoLink(true);
        if ((selectBean != null) && (!StringUtils.isEmpty(selectBean.getA4()))
                && (!StringUtils.isEmpty(selectBean.getA3()))) {
            // A4 holds the latitude and A3 the longitude. setPanorama takes them as (lng, lat). A
            // value that is not a number throws NumberFormatException out of onCreate.
            double lat = Double.parseDouble(selectBean.getA4());
            double lng = Double.parseDouble(selectBean.getA3());
            mPanoView.setPanorama(lng, lat);
            // 设置图片清晰度
            mPanoView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
            // The title is set from A2 only when both coordinates are present.
            tv_middle_title.setText(selectBean.getA2());
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Destroy failures are only logged, so teardown carries on.
            if ((mPanoView != null) && panoViewLoadFinish)
                mPanoView.destroy(); // 销毁资源
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 判断过程出错的回调监听机制
    private class MyGeneralListener implements MKGeneralListener {

        /**
         * The permission result is ignored; iError is not checked.
         */
        @Override
        public void onGetPermissionState(int iError) {

        }

    }
}
