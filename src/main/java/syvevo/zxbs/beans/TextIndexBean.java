/*
 * Stores a start and end index that are fixed once constructed; for "abc" inside "xxabcx", start
 * is 2, end is 5 and the length is end - start = 3.
 */
package syvevo.zxbs.beans;

/**
 * 一段文字在字符串中的起止位置[start, end)
 */
public class TextIndexBean {
	private int start;
	private int end;

	public TextIndexBean(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
