/*
 * Adds a server reply's integer result code on top of BaseBean; a code that was never set reads as
 * 0.
 */
package syvevo.zxbs.beans;

/**
 * 服务器应答的结果
 */
public class ReslutBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	// 结果码
	private int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
