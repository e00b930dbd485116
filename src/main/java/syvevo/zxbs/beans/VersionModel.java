/*
 * Holds the server's version record as plain strings. Callers must compare forceUpDate with "1" as
 * text and split upDateContent on '#' before showing the notes.
 */
package syvevo.zxbs.beans;

/**
 * 版本信息
 */
public class VersionModel {
	// 版本名
	private String versionName;
	// 下载地址
	private String apkUrl;
	// 版本号
	private String version;
	// 是否强制更新：1 强制
	private String forceUpDate;
	// 更新内容，以#分隔
	private String upDateContent;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getForceUpDate() {
		return forceUpDate;
	}

	public void setForceUpDate(String forceUpDate) {
		this.forceUpDate = forceUpDate;
	}

	/**
	 * Returns the raw joined notes; for example "Fix map#Faster login" becomes two lines once
	 * split on '#'.
	 */
	public String getUpDateContent() {
		return upDateContent;
	}

	public void setUpDateContent(String upDateContent) {
		this.upDateContent = upDateContent;
	}
}
