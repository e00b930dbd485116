/*
 * Carries the outcome of a draw (identifiers, display strings, a date string, an integer error
 * code and a list of CouponBean2 items) and lets the whole object pass between Android components
 * as a Parcel. writeToParcel and the Parcel constructor work as a pair: a Parcel has no field
 * names, so both must move the eight fields in exactly the same order and with matching types.
 * CREATOR is the hook the framework uses to rebuild instances on the receiving side.
 */
package syvevo.zxbs.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DrawResultBean implements Parcelable {
    private String pid;
    private String priName;
    private String url;
    private String result;
    private String prjType;
    private String curdate;
    private int errorCode;
    private List<CouponBean2> couponList;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPriName() {
        return priName;
    }

    public void setPriName(String priName) {
        this.priName = priName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getPrjType() {
        return prjType;
    }

    public void setPrjType(String prjType) {
        this.prjType = prjType;
    }

    public String getCurdate() {
        return curdate;
    }

    public void setCurdate(String curdate) {
        this.curdate = curdate;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<CouponBean2> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<CouponBean2> couponList) {
        this.couponList = couponList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pid);
        dest.writeString(this.priName);
        dest.writeString(this.url);
        dest.writeString(this.result);
        dest.writeString(this.prjType);
        dest.writeString(this.curdate);
        dest.writeInt(this.errorCode);
        // writeList tags each element with its runtime type, so every CouponBean2 in the list must
        // itself be writable to a Parcel, or writing fails at runtime.
        dest.writeList(this.couponList);
    }

    public DrawResultBean() {
    }

    protected DrawResultBean(Parcel in) {
        this.pid = in.readString();
        this.priName = in.readString();
        this.url = in.readString();
        this.result = in.readString();
        this.prjType = in.readString();
        this.curdate = in.readString();
        this.errorCode = in.readInt();
        // A fresh list is created before reading, so couponList is a list object rather than null
        // after unparcelling. The CouponBean2 class loader is passed so the element type can be
        // resolved when the items are rebuilt.
        this.couponList = new ArrayList<>();
        in.readList(this.couponList, CouponBean2.class.getClassLoader());
    }

    /**
     * Android finds this public static field named CREATOR by reflection when unparcelling, so
     * renaming or removing it breaks reconstruction.
     */
    public static final Parcelable.Creator<DrawResultBean> CREATOR = new DrawResultBeanCreator();

    static class DrawResultBeanCreator implements Parcelable.Creator<DrawResultBean> {
        @Override
        public DrawResultBean createFromParcel(Parcel in) {
            return new DrawResultBean(in);
        }

        @Override
        public DrawResultBean[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null, as every new Java
            // object array starts.
            return new DrawResultBean[size];
        }
    }
}
