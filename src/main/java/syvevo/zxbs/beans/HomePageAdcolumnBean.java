package syvevo.zxbs.beans;

import java.io.Serializable;

/*
 * 首页实体
 * */
public class HomePageAdcolumnBean implements Serializable {

    /**
     * Keep this fixed at 1. Changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String adTitle;
    private String ftpRelativeAddress;
    private String chainedAddress;
    private String versionCode;
    private String linkType;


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

    /**
     * Held as a string. Compare it only after parsing, since as text "10" sorts before "9".
     */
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

}
