/*
 * A comment row with no setters: its fields are filled by JSON parsing, as UserCommentsActivity
 * does through JsonUtils.jsonToArray.
 */
package syvevo.zxbs.beans;

/**
 * 线路评论（commentList）
 */
public class UserCommentBean1 {
	/** 评论人（手机号） */
	private String a2;
	/** 评论时间 */
	private String a3;
	/** 评论内容 */
	private String a4;
	/** 评论总数 */
	private String a6;

	public String getA2() {
		return a2;
	}

	public String getA3() {
		return a3;
	}

	public String getA4() {
		return a4;
	}

	public String getA6() {
		return a6;
	}
}
