/*
 * Represents one search suggestion or station: a name, a coordinate pair held as strings, a city
 * and area, type values and several UI flags. It can be stored through LitePal's DataSupport and
 * is serializable. Identity depends only on name, latitude and longitude: equals compares those
 * three with the null-safe TextUtils.equals, and hashCode combines the same three. As a result,
 * beans that differ only in city, type or flags count as duplicates in sets and maps.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

import android.text.TextUtils;

import org.litepal.crud.DataSupport;

public class SearchSuggestionBean extends DataSupport implements Serializable {

    private String lineBaseId;
    private int type;
    private String name;
    private String lng;
    private String lat;
    private String city;
    private String area;

    public boolean isCurrPosition() {
        return currPosition;
    }

    public void setCurrPosition(boolean currPosition) {
        this.currPosition = currPosition;
    }

    /**
     * currPosition, deleteState and trueStation all start false, and none of them affects equals
     * or hashCode.
     */
    private boolean currPosition = false;

    public String getLineBaseId() {
        return lineBaseId;
    }

    public void setLineBaseId(String lineBaseId) {
        this.lineBaseId = lineBaseId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * Held as a String, so any distance it carries is neither parsed nor compared here.
     */
    protected String WalkingDistance;

    public String getWalkingDistance() {
        return WalkingDistance;
    }

    public void setWalkingDistance(String walkingDistance) {
        WalkingDistance = walkingDistance;
    }

    protected boolean deleteState = false;
    private int stationType;

    public int getStationType() {
        return stationType;
    }

    public void setStationType(int stationType) {
        this.stationType = stationType;
    }

    public boolean isDeleteState() {
        return deleteState;
    }

    public void setDeleteState(boolean deleteState) {
        this.deleteState = deleteState;
    }

    protected boolean trueStation = false;

    public boolean isTrueStation() {
        return trueStation;
    }

    public void setTrueStation(boolean trueStation) {
        this.trueStation = trueStation;
    }

    @Override
    public boolean equals(Object obj) {
        boolean b = false;
        if (obj != null && obj instanceof SearchSuggestionBean) {
            SearchSuggestionBean areaB = (SearchSuggestionBean) obj;
            // TextUtils.equals treats two nulls as equal, so two beans with no name and no
            // coordinates match each other.
            if (TextUtils.equals(areaB.getName(), this.getName())
                    && TextUtils.equals(areaB.getLat(), this.getLat())
                    && TextUtils.equals(areaB.getLng(), this.getLng())) {
                b = true;
            } else {
                b = false;
            }
        }
        return b;
    }

    @Override
    public int hashCode() {
        // Nulls hash to 0, which keeps hashCode consistent with the null-safe equals. Example:
        // name "A" with lng and lat null gives 65, then 31*65+0=2015, then 31*2015+0=62465.
        int result = name == null ? 0 : name.hashCode();
        result = 31 * result + (lng == null ? 0 : lng.hashCode());
        result = 31 * result + (lat == null ? 0 : lat.hashCode());
        return result;
    }
}
