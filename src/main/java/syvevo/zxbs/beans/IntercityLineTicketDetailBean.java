/*
 * Holds one intercity line ticket: ids for the ticket, the line and the two end stations, status
 * strings, date and time strings, a price, a verification code, a car number and an ordered list
 * of Stations. Every value except the station list is a String, so no parsing or range checks
 * happen here. The class and its nested Stations are Parcelable. Each writes its fields to a
 * Parcel, and a protected constructor reads them back in the same order. The CREATOR objects let
 * Android rebuild both types, including the station list inside the ticket.
 */
package syvevo.zxbs.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class IntercityLineTicketDetailBean implements Parcelable {
    private String ticketId;
    private String lineType;
    private String price;
    private String status;
    private String checkStatus;
    private String lineId;
    private String ticketDate;
    private String startTime;
    private String bstation;
    private String estation;
    private String verifyCode;
    private String bcity;
    private String ecity;
    private String firstStation;
    private String delFlag;
    /**
     * The station ids are stored and parcelled separately from the bstation and estation strings,
     * and nothing in this class links the two.
     */
    private String bstationId;
    private String estationId;
    /**
     * Elements must be Stations, since the list is parcelled through Stations' own writeToParcel
     * and rebuilt with Stations.CREATOR.
     */
    private List<Stations> stations;
    private String refundStatus;
    private String carNumber;

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public List<Stations> getStations() {
        return stations;
    }

    public void setStations(List<Stations> stations) {
        this.stations = stations;
    }

    public String getBstationId() {
        return bstationId;
    }

    public void setBstationId(String bstationId) {
        this.bstationId = bstationId;
    }

    public String getEstationId() {
        return estationId;
    }

    public void setEstationId(String estationId) {
        this.estationId = estationId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getLineType() {
        return lineType;
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public String getTicketDate() {
        return ticketDate;
    }

    public void setTicketDate(String ticketDate) {
        this.ticketDate = ticketDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getBstation() {
        return bstation;
    }

    public void setBstation(String bstation) {
        this.bstation = bstation;
    }

    public String getEstation() {
        return estation;
    }

    public void setEstation(String estation) {
        this.estation = estation;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getBcity() {
        return bcity;
    }

    public void setBcity(String bcity) {
        this.bcity = bcity;
    }

    public String getEcity() {
        return ecity;
    }

    public void setEcity(String ecity) {
        this.ecity = ecity;
    }

    public String getFirstStation() {
        return firstStation;
    }

    public void setFirstStation(String firstStation) {
        this.firstStation = firstStation;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }


    /**
     * Empty constructor for building a ticket field by field with the setters. Until a setter
     * runs, every field is null.
     */
    public IntercityLineTicketDetailBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ticketId);
        dest.writeString(this.lineType);
        dest.writeString(this.price);
        dest.writeString(this.status);
        dest.writeString(this.checkStatus);
        dest.writeString(this.lineId);
        dest.writeString(this.ticketDate);
        dest.writeString(this.startTime);
        dest.writeString(this.bstation);
        dest.writeString(this.estation);
        dest.writeString(this.verifyCode);
        dest.writeString(this.bcity);
        dest.writeString(this.ecity);
        dest.writeString(this.firstStation);
        dest.writeString(this.delFlag);
        dest.writeString(this.bstationId);
        dest.writeString(this.estationId);
        // writeTypedList writes the list length and then each station through
        // Stations.writeToParcel without class names, which is why the reader must supply
        // Stations.CREATOR.
        dest.writeTypedList(this.stations);
        dest.writeString(this.refundStatus);
        dest.writeString(this.carNumber);
    }

    /**
     * Reads back exactly what writeToParcel wrote. Because it is protected, code outside the
     * package and subclasses reaches it only through CREATOR.
     */
    protected IntercityLineTicketDetailBean(Parcel in) {
        this.ticketId = in.readString();
        this.lineType = in.readString();
        this.price = in.readString();
        this.status = in.readString();
        this.checkStatus = in.readString();
        this.lineId = in.readString();
        this.ticketDate = in.readString();
        this.startTime = in.readString();
        this.bstation = in.readString();
        this.estation = in.readString();
        this.verifyCode = in.readString();
        this.bcity = in.readString();
        this.ecity = in.readString();
        this.firstStation = in.readString();
        this.delFlag = in.readString();
        this.bstationId = in.readString();
        this.estationId = in.readString();
        // Pairs with writeTypedList in writeToParcel. refundStatus and carNumber are read only
        // after the whole station list has been consumed, matching the write order.
        this.stations = in.createTypedArrayList(Stations.CREATOR);
        this.refundStatus = in.readString();
        this.carNumber = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild tickets from a Parcel, so it
     * must keep this name and stay public.
     */
    public static final Creator<IntercityLineTicketDetailBean> CREATOR = new IntercityLineTicketDetailBeanCreator();

    static class IntercityLineTicketDetailBeanCreator implements Parcelable.Creator<IntercityLineTicketDetailBean> {
        @Override
        public IntercityLineTicketDetailBean createFromParcel(Parcel in) {
            return new IntercityLineTicketDetailBean(in);
        }

        @Override
        public IntercityLineTicketDetailBean[] newArray(int size) {
            return new IntercityLineTicketDetailBean[size];
        }
    }

    /**
     * One stop on the line: a name, an integer type, the baiduLat and baiduLng pair and a tip
     * string. It parcels its five values using the same write and read mirroring as the outer
     * class.
     */
    public static class Stations implements Parcelable {
        private String name;
        private int type;
        /**
         * Primitive doubles default to 0.0, so a station whose coordinates were never set reads as
         * latitude 0 and longitude 0 rather than as missing.
         */
        private double baiduLat;
        private double baiduLng;
        private String tip;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public double getBaiduLat() {
            return baiduLat;
        }

        public void setBaiduLat(double baiduLat) {
            this.baiduLat = baiduLat;
        }

        public double getBaiduLng() {
            return baiduLng;
        }

        public void setBaiduLng(double baiduLng) {
            this.baiduLng = baiduLng;
        }

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeInt(this.type);
            dest.writeDouble(this.baiduLat);
            dest.writeDouble(this.baiduLng);
            dest.writeString(this.tip);
        }

        public Stations() {
        }

        protected Stations(Parcel in) {
            this.name = in.readString();
            this.type = in.readInt();
            this.baiduLat = in.readDouble();
            this.baiduLng = in.readDouble();
            this.tip = in.readString();
        }

        /**
         * The outer class's createTypedArrayList call uses this instance to rebuild each element
         * of the station list.
         */
        public static final Creator<Stations> CREATOR = new StationsCreator();

        static class StationsCreator implements Parcelable.Creator<Stations> {
            @Override
            public Stations createFromParcel(Parcel in) {
                return new Stations(in);
            }

            @Override
            public Stations[] newArray(int size) {
                // Returns an array of nulls of the requested size.
                return new Stations[size];
            }
        }
    }
}
