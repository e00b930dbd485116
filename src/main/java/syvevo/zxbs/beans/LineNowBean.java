/*
 * Carries just the id of the line to open, and is Serializable so it can be passed as one object.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;

/**
 * 要打开的线路
 */
public class LineNowBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String lineId;

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}
}
