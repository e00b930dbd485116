/*
 * Holds six string properties that are read and written only through plain getters and setters
 * with no checks or defaults. It is Serializable, so an instance can be written and read back
 * whole through Java serialization.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

public class HomePageAdcolumnNoBitMapBean implements Serializable{
	/**
	 * Kept at 1 so serialized instances stay readable after compatible field changes; changing it
	 * makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String ftpRelativeAddress;
	private String chainedAddress;
	private String versionCode;
	private String adTitle;
	private String linkType;
	private String type;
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
	
}
