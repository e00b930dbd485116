/*
 * Serializable ad-slot entry for the home page. It holds image address, link, title, city, price
 * and login or phone requirements as text. It also carries a decoded Bitmap that is left out of
 * serialization. getUrl, getLink and getTitle and their setters are aliases for the same three
 * fields as their longer-named accessors.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

import android.graphics.Bitmap;

/*
 * 首页实体
 * */
public class HomePageAdcolumnBean implements Serializable {

    /**
     * Fixed at 1, so adding fields does not by itself stop older serialized copies from loading.
     */
    private static final long serialVersionUID = 1L;
    private String adTitle;
    private String ftpRelativeAddress;
    private String chainedAddress;
    /**
     * Kept as text, so any version comparison is left to callers.
     */
    private String versionCode;
    private String linkType;
    // 广告位类型、城市、图片分辨率、描述、价格、是否需要手机号、是否需要登录
    private String type;
    private String cityName;
    private String imageResolution;
    /**
     * Free description text, stored as given.
     */
    private String ddesc;
    private String price;
    private String needPhone;
    /**
     * Text flag, so callers compare string values rather than booleans.
     */
    private String isNeedLogin;
    // 已加载的图片，不参与序列化
    private transient Bitmap bitmap;


    public String getFtpRelativeAddress() {
        return ftpRelativeAddress;
    }

    public void setFtpRelativeAddress(String ftpRelativeAddress) {
        this.ftpRelativeAddress = ftpRelativeAddress;
    }

    public String getChainedAddress() {
        return chainedAddress;
    }

    public void setChainedAddress(String chainedAddress) {
        this.chainedAddress = chainedAddress;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getImageResolution() {
        return imageResolution;
    }

    public void setImageResolution(String imageResolution) {
        this.imageResolution = imageResolution;
    }

    public String getDdesc() {
        return ddesc;
    }

    public void setDdesc(String ddesc) {
        this.ddesc = ddesc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNeedPhone() {
        return needPhone;
    }

    public void setNeedPhone(String needPhone) {
        this.needPhone = needPhone;
    }

    public String getIsNeedLogin() {
        return isNeedLogin;
    }

    public void setIsNeedLogin(String isNeedLogin) {
        this.isNeedLogin = isNeedLogin;
    }

    /**
     * The bitmap is transient, so a deserialized copy returns null here until setBitmap is called
     * again.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 图片地址、链接和标题即 ftpRelativeAddress、chainedAddress、adTitle
     */
    public String getUrl() {
        return ftpRelativeAddress;
    }

    /**
     * It writes the same field as setFtpRelativeAddress, so whichever of the two is called last
     * wins.
     */
    public void setUrl(String url) {
        this.ftpRelativeAddress = url;
    }

    public String getLink() {
        return chainedAddress;
    }

    /**
     * It shares chainedAddress with setChainedAddress.
     */
    public void setLink(String link) {
        this.chainedAddress = link;
    }

    public String getTitle() {
        return adTitle;
    }

    /**
     * It shares adTitle with setAdTitle.
     */
    public void setTitle(String title) {
        this.adTitle = title;
    }
}
