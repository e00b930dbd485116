/*
 * Serializable text holder for one chartered-bus line or order: contact phone, stations, times,
 * enrolment and state. Fields are declared among the accessors instead of at the top. Each
 * accessor only stores or returns its own field.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or removing
 * members makes older serialized data unreadable.
 */
public class CharteredBusModel implements Serializable{
    // 联系电话
    private String phone_number;

    /**
     * It returns the introduction text declared just below.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    // 介绍
    private String content;
    //订单的状态
    private String orderState;

    /**
     * Separate from the line state held in state; nothing here ties the two together.
     */
    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    // 路线编号
    private String line_id;

    public String getLine_id() {
        return line_id;
    }

    public void setLine_id(String line_id) {
        this.line_id = line_id;
    }

    // 发布日期
    private String line_create_date;

    public String getLine_create_date() {
        return line_create_date;
    }

    public void setLine_create_date(String line_create_date) {
        this.line_create_date = line_create_date;
    }

    // 商家名称
    private String merchant_name;

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    // 报名人数
    private String enroll_num;

    /**
     * The count is text, and no parsing or default is applied here.
     */
    public String getEnroll_num() {
        return enroll_num;
    }

    public void setEnroll_num(String enroll_num) {
        this.enroll_num = enroll_num;
    }

    // 生效时间
    private String effective_time;

    public String getEffective_time() {
        return effective_time;
    }

    public void setEffective_time(String effective_time) {
        this.effective_time = effective_time;
    }

    // 起始站
    private String beinStation;
    //终点站
    private String endStation;

    // 起始站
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

    // 出发时间
    private String departureTime;
    // 服务器时间
    private String serverTime;
    // 超过时间
    private String overTime;
    // 路线状态
    private String state;

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    /**
     * Server time, departure time and over time are stored as received; no comparison between them
     * is done here.
     */
    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getOverTime() {
        return overTime;
    }

    public void setOverTime(String overTime) {
        this.overTime = overTime;
    }

    /**
     * The line state is text, so callers compare string codes.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
