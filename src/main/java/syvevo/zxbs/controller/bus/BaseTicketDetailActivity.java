/*
 * Base activity for ticket detail pages. Subclasses call initViews after setting a layout that
 * holds rl_layout, ll_ticket, iv_ad and iv_new_year. They then call loadAdvertisement, which picks
 * an ad from the application-wide IApplication.adcolumnBeans list and loads it asynchronously, and
 * showNewYearImage, which reveals a decoration when the inherited isNewYear flag is set. The ad
 * reaches the screen only through AdImageListener, once the image loader finishes.
 */
package syvevo.zxbs.controller.bus;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.HomePageAdcolumnBean;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * <p>
 * <strong>解析车票页面信息的基类</strong>
 * </p>
 * 
 */
public class BaseTicketDetailActivity extends BaseActivity {

    protected RelativeLayout rootLayout;
    /** 底色 */
    protected String dividerColor = "#d8d8d8";
    /** 内容区域LinearLayout */
    protected LinearLayout ticketLayout;
    /** 头部LinearLayout */
    protected LinearLayout headerLayout;
    /** 新年挂件 */
    protected ImageView newYearImage;
    /** 广告显示的视图 */
    public ImageView adImage;
    /** 广告的链接：登录用户用adLink，未登录用户用noLoginAdLink */
    protected String adLink, noLoginAdLink;

    /**
     * Parses an "HH:mm" time, subtracts trainTime minutes and formats the result back as "HH:mm";
     * for example "08:30" with 15 gives "08:15", and "00:10" with 20 wraps to "23:50" because only
     * hours and minutes are printed. A null or empty input, or text that fails to parse, yields
     * "".
     */
    private String formatTime(String timeString, long trainTime) {
        String startTimeString = "";
        if (StringUtils.isEmpty(timeString)) {
            return startTimeString;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        try {
            Date sdfDate = dateFormat.parse(timeString);
            // trainTime is in minutes, so it is scaled to milliseconds before subtracting; a
            // negative trainTime moves the time later.
            long time = sdfDate.getTime() - trainTime * 60 * 1000;
            Date date = new Date(time);
            startTimeString = dateFormat.format(date);
        } catch (ParseException e) {
            startTimeString = "";
            e.printStackTrace();
        }
        return startTimeString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 
     * <strong>初始化界面元素</strong>
     */
    protected void initViews() {
        // Each lookup returns null if the current layout lacks that id, so setContentView must
        // come first; later methods use these fields without checking them.
        rootLayout = (RelativeLayout) findViewById(R.id.rl_layout);
        ticketLayout = (LinearLayout) findViewById(R.id.ll_ticket);
        adImage = (ImageView) findViewById(R.id.iv_ad);
        newYearImage = (ImageView) findViewById(R.id.iv_new_year);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 
     * <strong>加载广告图片（假如有）</strong>
     */
    protected void loadAdvertisement() {
        // 请求广告图片
        if (IApplication.adcolumnBeans != null) {
            List<HomePageAdcolumnBean> tempList = new ArrayList<HomePageAdcolumnBean>();
            for (int i = 0; i < IApplication.adcolumnBeans.size(); i++) {
                // Candidates are entries of type "5" that have a non-empty image URL and whose
                // city passes isCurrentCity.
                if ("5"
                        .equals(IApplication.adcolumnBeans.get(i).getType())) {
                    if (StringUtils.isNotEmpty(IApplication.adcolumnBeans.get(i).getUrl())
                            && isCurrentCity(IApplication.adcolumnBeans
                                    .get(i).getCityName())) {
                        tempList.add(IApplication.adcolumnBeans.get(i));
                    }

                }
            }

            if (tempList.size() > 0) {

                // When several entries match, the last one in list order is shown.
                HomePageAdcolumnBean adcolumnBean = tempList.get((tempList
                        .size() - 1));
                // Loading is asynchronous; the view only changes in
                // AdImageListener.onLoadingComplete.
                ImageLoader.getInstance().loadImage(adcolumnBean.getUrl(),
                        new AdImageListener(this, adcolumnBean));
            }
        }
    }

    /** 显示新年图片 */
    protected void showNewYearImage() {
        // newYearImage comes from initViews, so this throws NullPointerException if called before
        // it while isNewYear is true.
        if (isNewYear) {
            newYearImage.setVisibility(View.VISIBLE);
        }
    }

    /** 广告图片加载完成后显示在广告位上 */
    static class AdImageListener extends SimpleImageLoadingListener {
        /**
         * Holds the activity strongly until the image load finishes.
         */
        private final BaseTicketDetailActivity host;
        private final HomePageAdcolumnBean adBean;

        AdImageListener(BaseTicketDetailActivity host, HomePageAdcolumnBean adBean) {
            this.host = host;
            this.adBean = adBean;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Skips a failed decode (null bitmap) and the case where initViews never ran (null
            // adImage).
            if (loadedImage != null && host.adImage != null) {
                // The bitmap is stored on the bean itself, which is an element of the shared
                // IApplication.adcolumnBeans list, so it stays reachable from there.
                adBean.setBitmap(loadedImage);
                host.adImage.setImageBitmap(loadedImage);
                host.adImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
