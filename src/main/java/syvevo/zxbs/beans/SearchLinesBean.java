/*
 * Holds one page of lines found between two points and a success flag; the flag reads false unless
 * set from outside, since the class has only getters.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 两点之间的线路搜索结果（一页）
 */
public class SearchLinesBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean isSuccess;
	private List<RouteSearchBean> searchLines;

	public boolean getIsSuccess() {
		return isSuccess;
	}

	public List<RouteSearchBean> getSearchLines() {
		return searchLines;
	}
}
