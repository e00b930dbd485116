/*
 * Holds the title, text and target address of content to share, each a String stored and returned
 * without checks.
 */
package syvevo.zxbs.beans;

/**
 * 分享内容
 */
public class SharesContentModel {
	private String title;
	private String content;
	private String targetUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
