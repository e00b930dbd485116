/*
 * Serializable holder for one bus line's details as text: stations, times, prices, enrolment and
 * images. It has no logic. Every value, including numbers and flags, is kept as a String, so any
 * parsing happens in the code that reads it.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;
import java.util.List;

/**
 * The array and list fields are stored and returned by reference, so callers share the same
 * instance with this object.
 */
public class BusOnlineModel implements Serializable {

    /**
     * It has the same value as BaseBean's; changing it breaks reading back objects written with
     * the old value.
     */
    private static final long serialVersionUID = 84789828934829L;
    private String busNumber;
    private String latestStation;
    private String lineNums;
    private String business_introduce;
    private String line_hint;
    private String applicantState;
    /**
     * It is kept apart from price, and both are plain text with no currency handling.
     */
    private String original_price;
    private String thumbnail_url;
    private String discount;
    private String schedule;
    private String type;
    private String startTime;
    /**
     * Distance is text, and no unit is added here.
     */
    private String distance;
    // 路线编号
    private String busLineId;
    // 报名人数
    private String applicantNum;
    // 报名截止时间
    private String closeDate;
    // 是否已报名
    private String isApplicant;
    /**
     * Free text, stored as given.
     */
    private String passenger_guide;
    // 起始站
    private String beinStation;
    // 终点站
    private String endStation;
    /**
     * Held apart from beinStation and endStation; nothing here links the three.
     */
    private String detailStation;
    // 预计运营时间
    private String runTime;
    /**
     * Text only, so values such as "12.5" must be parsed by the caller.
     */
    private String price;
    // 轮播图的URL
    private String[] urls;
    // 该路线所有的出发时间
    private List<String> startTimeList;
    //审核状态 1:审核通过 2:待审核
    private String CheckState;
    // 出发时间
    private String go_time;

    public String getBusNumber() {
        return busNumber;
    }

    public void setBusNumber(String busNumber) {
        this.busNumber = busNumber;
    }

    public String getLatestStation() {
        return latestStation;
    }

    public void setLatestStation(String latestStation) {
        this.latestStation = latestStation;
    }

    public String getLineNums() {
        return lineNums;
    }

    public void setLineNums(String lineNums) {
        this.lineNums = lineNums;
    }

    public String getLine_hint() {
        return line_hint;
    }

    public void setLine_hint(String line_hint) {
        this.line_hint = line_hint;
    }

    public String getApplicantState() {
        return applicantState;
    }

    public void setApplicantState(String applicantState) {
        this.applicantState = applicantState;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    /**
     * The accessors from here through the start-time list are final, so a subclass cannot override
     * them, unlike the others.
     */
    public final String getDiscount() {
        return discount;
    }

    public final void setDiscount(String discount) {
        this.discount = discount;
    }

    public final String getSchedule() {
        return schedule;
    }

    public final void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getStartTime() {
        return startTime;
    }

    public final void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public final String getDistance() {
        return distance;
    }

    public final void setDistance(String distance) {
        this.distance = distance;
    }

    public final String getBusLineId() {
        return busLineId;
    }

    public final void setBusLineId(String busLineId) {
        this.busLineId = busLineId;
    }

    public final String getApplicantNum() {
        return applicantNum;
    }

    public final void setApplicantNum(String applicantNum) {
        this.applicantNum = applicantNum;
    }

    public final String getCloseDate() {
        return closeDate;
    }

    public final void setCloseDate(String closeDate) {
        this.closeDate = closeDate;
    }

    /**
     * Kept as text instead of a boolean, so callers compare string values.
     */
    public final String getIsApplicant() {
        return isApplicant;
    }

    public final void setIsApplicant(String isApplicant) {
        this.isApplicant = isApplicant;
    }

    public String getBeinStation() {
        return beinStation;
    }

    public void setBeinStation(String beinStation) {
        this.beinStation = beinStation;
    }

    public String getEndStation() {
        return endStation;
    }

    public void setEndStation(String endStation) {
        this.endStation = endStation;
    }

    public String getDetailStation() {
        return detailStation;
    }

    public void setDetailStation(String detailStation) {
        this.detailStation = detailStation;
    }

    public String getRunTime() {
        return runTime;
    }

    public void setRunTime(String runTime) {
        this.runTime = runTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * The caller gets the stored array itself, and writing into it changes this object.
     */
    public final String[] getUrls() {
        return urls;
    }

    public final void setUrls(String[] urls) {
        this.urls = urls;
    }

    public final String getPassenger_guide() {
        return passenger_guide;
    }

    public final void setPassenger_guide(String passenger_guide) {
        this.passenger_guide = passenger_guide;
    }

    public final String getBusiness_introduce() {
        return business_introduce;
    }

    public final void setBusiness_introduce(String business_introduce) {
        this.business_introduce = business_introduce;
    }

    /**
     * The same list instance is returned, so changes made through it show up here.
     */
    public final List<String> getStartTimeList() {
        return startTimeList;
    }

    public final void setStartTimeList(List<String> startTimeList) {
        this.startTimeList = startTimeList;
    }

    /**
     * Stored separately from startTime and startTimeList; nothing here keeps them consistent.
     */
    public String getGo_time() {
        return go_time;
    }

    public void setGo_time(String go_time) {
        this.go_time = go_time;
    }

    public String getCheckState() {
        return CheckState;
    }

    public void setCheckState(String checkState) {
        // The field name starts with a capital letter, so the setter assigns it by its bare name.
        CheckState = checkState;
    }
}
