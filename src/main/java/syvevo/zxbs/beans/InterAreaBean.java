/*
 * Describes a place by area and city, with an optional name, a coordinate pair and a
 * current-position flag, and can be stored through LitePal's DataSupport and Java serialization.
 * Equality is loose: two beans match on city alone whenever either side lacks an area, and on both
 * area and city otherwise. For that reason hashCode uses only the city.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.litepal.crud.DataSupport;

public class InterAreaBean extends DataSupport implements Serializable {
    private String area;
    private String city;
    /**
     * Starts false, is changed only by setCurrPosition, and takes no part in equals or hashCode.
     */
    private boolean currPosition = false;
    private String name;
    /**
     * 地区的经纬度：[经度, 纬度]
     */
    private List<String> latlng;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getLatlng() {
        return latlng;
    }

    public void setLatlng(List<String> latlng) {
        this.latlng = latlng;
    }

    public boolean isCurrPosition() {
        return currPosition;
    }

    public void setCurrPosition(boolean currPosition) {
        this.currPosition = currPosition;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public boolean equals(Object obj) {
        boolean b = false;
        // Example: area "A1" with city "C1" equals area null with city "C1", because one side has
        // no area. Areas "A1" and "A2" under the same city "C1" give false. A null or
        // non-InterAreaBean argument leaves b false.
        if (obj != null && obj instanceof InterAreaBean) {
            InterAreaBean areaB = (InterAreaBean) obj;
            // Without an area on either bean only the city is compared
            if (StringUtils.isEmpty(areaB.getArea()) || StringUtils.isEmpty(this.getArea())) {
                // The argument's city is dereferenced in both branches, so it must be non-null for
                // the comparison to return a result.
                if (areaB.getCity().equals(this.getCity())) {
                    b = true;
                } else {
                    b = false;
                }
            } else {
                if (areaB.getArea().equals(this.getArea()) && areaB.getCity().equals(this.getCity())) {
                    b = true;
                } else {
                    b = false;
                }
            }
        }
        return b;
    }

    @Override
    public int hashCode() {
        // City must be non-null, or hashing throws. Area is left out, since equals may match by city alone.
        int result = city.hashCode();
        return result;
    }
}
