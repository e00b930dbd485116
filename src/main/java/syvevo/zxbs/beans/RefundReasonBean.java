/*
 * Holds one refund reason, its text plus the user's own wording for the "other" reason, both
 * stored as given in a Serializable class with a fixed id.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * 退票原因（"其他"原因另带用户填写的内容）
 */
public class RefundReasonBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 原因 */
	private String content;
	/** 用户填写的其他原因 */
	private String other;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}
}
