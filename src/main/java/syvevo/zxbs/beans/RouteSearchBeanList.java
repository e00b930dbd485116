/*
 * Holds one page of route search rows plus three text flags described below; with only getters,
 * its fields are filled from outside the class.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 线路搜索的一页
 */
public class RouteSearchBeanList implements Serializable {
	private static final long serialVersionUID = 1L;
	// 本页类型："1" 班线，"2" 拼单线路
	private String a1;
	// "0" 重置页码
	private String a2;
	// "1" 还有更多，"0" 没有更多
	private String a3;
	private List<RouteSearchBean> list;

	public String getA1() {
		return a1;
	}

	public String getA2() {
		return a2;
	}

	public String getA3() {
		return a3;
	}

	public List<RouteSearchBean> getList() {
		return list;
	}
}
