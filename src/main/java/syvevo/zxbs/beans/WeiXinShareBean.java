/*
 * Being Serializable, one share's content can be put into an Intent or Bundle whole.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * 分享内容（标题、正文、链接）
 */
public class WeiXinShareBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String text;
	private String targetUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Stored as given, with no check on its format.
	 */
	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
