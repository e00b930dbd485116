/*
 * Serializable holder for the signed-in user's profile, keyed by the short field names the server
 * uses. Every value, status and gender included, is a string. Checks such as status "0" are
 * therefore string equality, not numeric comparison. Being Serializable, the whole profile can be
 * put into an Intent or Bundle.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * 登录用户信息
 */
public class UserInfoModel implements Serializable {
	private static final long serialVersionUID = 1L;
	// 状态：0 正常
	private String a1;
	// 用户ID
	private String a2;
	// echoId
	private String a3;
	// 昵称
	private String a4;
	// 性别
	private String a5;
	// 手机号（用户名）
	private String a6;
	// 密码
	private String a8;
	// 长连接用户ID
	private String a12;
	// 推荐开关
	private String a13;

	public String getA1() {
		return a1;
	}

	public void setA1(String a1) {
		this.a1 = a1;
	}

	public String getA2() {
		return a2;
	}

	public void setA2(String a2) {
		this.a2 = a2;
	}

	public String getA3() {
		return a3;
	}

	public void setA3(String a3) {
		this.a3 = a3;
	}

	public String getA4() {
		return a4;
	}

	public void setA4(String a4) {
		this.a4 = a4;
	}

	public String getA5() {
		return a5;
	}

	public void setA5(String a5) {
		this.a5 = a5;
	}

	public String getA6() {
		return a6;
	}

	public void setA6(String a6) {
		this.a6 = a6;
	}

	public String getA8() {
		return a8;
	}

	public void setA8(String a8) {
		this.a8 = a8;
	}

	public String getA12() {
		return a12;
	}

	public void setA12(String a12) {
		this.a12 = a12;
	}

	public String getA13() {
		return a13;
	}

	public void setA13(String a13) {
		this.a13 = a13;
	}
}
