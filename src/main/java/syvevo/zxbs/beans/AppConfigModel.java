/*
 * A Serializable holder for one string field and a list of strings, each with a plain getter and
 * setter and no other logic.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 应用配置
 */
public class AppConfigModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String a14;
	private List<String> list;

	public String getA14() {
		return a14;
	}

	public void setA14(String a14) {
		this.a14 = a14;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}
}
