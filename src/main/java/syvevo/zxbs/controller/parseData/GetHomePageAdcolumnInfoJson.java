/*
 * Reads a JSON array of home-page banner entries into HomePageAdcolumnBean objects holding the
 * image path, link, version code, title and link type. A JSONException returns null.
 */
package syvevo.zxbs.controller.parseData;

import syvevo.zxbs.beans.HomePageAdcolumnBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析首页广告栏信息
 *
 */
public class GetHomePageAdcolumnInfoJson {

    private String jsonString;

    private List<HomePageAdcolumnBean> adcolumnBeans;

    /**
     * 解析首页广告栏信息数据
     * @param jsonString json字符串
     */
    public GetHomePageAdcolumnInfoJson(String jsonString){
        this.jsonString = jsonString;
    }

    public List<HomePageAdcolumnBean> parseHomePageAdInfoJson(){
        try {
            // The list is rebuilt on each call, and any entry missing one of the keys a1 to a5
            // causes null to be returned for the whole array.
            adcolumnBeans = new ArrayList<>();
            JSONArray array = new JSONArray(jsonString);
            for(int i = 0; i < array.length(); i++){
                JSONObject obj = array.getJSONObject(i);
                HomePageAdcolumnBean adcolumnBean = new HomePageAdcolumnBean();
                adcolumnBean.setFtpRelativeAddress(obj.getString("a1"));
                adcolumnBean.setChainedAddress(obj.getString("a2"));
                adcolumnBean.setVersionCode(obj.getString("a3"));
                adcolumnBean.setAdTitle(obj.getString("a4"));
                adcolumnBean.setLinkType(obj.getString("a5"));
                adcolumnBeans.add(adcolumnBean);
            }

            return adcolumnBeans;
        } catch (JSONException e) {
            return null;
        }
    }
}
