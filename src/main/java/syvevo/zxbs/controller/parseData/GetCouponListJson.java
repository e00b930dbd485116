/*
 * Reads a coupon reply into CouponBean objects. The state and system time at the top level are
 * read before the list. The public state field lets a caller tell a "0" empty reply apart from
 * other null returns.
 */
package syvevo.zxbs.controller.parseData;

import syvevo.zxbs.beans.CouponBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析优惠券列表
 *
 */
public class GetCouponListJson {

    private String jsonString;

    /**
     * 优惠券列表
     */
    private List<CouponBean> couponBeans;

    /**
     * 状态 0 表示没有优惠券
     */
    public String state;

    /**
     * 未查看优惠券个数
     */
    public String unCheckNum;

    /**
     * 系统时间
     */
    private String systemTime;


    /**
     * 解析数据
     *
     * @param jsonString json字符串
     */
    public GetCouponListJson(String jsonString) {
        this.jsonString = jsonString;
    }

    /**
     * 解析优惠券
     */
    public List<CouponBean> getMyCouponList() {
        if (jsonString != null) {
            couponBeans = new ArrayList<CouponBean>();
            try {
                JSONObject obj = new JSONObject(jsonString);
                // state is set before the list is checked, so it stays readable after the method
                // returns null for a "0" reply.
                state = obj.getString("a1");
                systemTime = obj.getString("a2");
                if ("0".equals(state)) {
                    return null;
                } else {
                    // optJSONArray returns null instead of throwing when "list" is missing or not
                    // an array, so that case also returns null.
                    JSONArray array = obj.optJSONArray("list");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsObject = array.getJSONObject(i);
                            CouponBean couponBean = new CouponBean();
                            couponBean.setAmount(jsObject.getString("a1"));
                            couponBean.setUseCondition(jsObject.getString("a2"));
                            couponBean.setCouponName(jsObject.getString("a3"));
                            couponBean.setExpiryStartDate(jsObject.getString("a4"));
                            couponBean.setExpiryEndDate(jsObject.getString("a5"));
                            // Every coupon gets the same top-level system time copied into it, so
                            // it can be compared with that coupon's start and end dates.
                            couponBean.setSystemTime(systemTime);
                            couponBeans.add(couponBean);
                        }
                        return couponBeans;
                    }else{
                        return  null;
                    }
                }
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }

}
