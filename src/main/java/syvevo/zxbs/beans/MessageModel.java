/*
 * Holds one message as shown in a message list or detail page. It carries ids, read state, date,
 * title, content, type and image address, and for carpool messages the line id and number, the
 * publisher tag and the start and end stations. Every value is a String except the two station
 * objects. Each field has a plain getter and setter with no checks or conversion, so null or empty
 * values pass through unchanged.
 */
package syvevo.zxbs.beans;

/**
 * 消息（消息列表、消息详情）
 */
public class MessageModel {
	/** 用户ID */
	private String userId;
	/** 消息ID */
	private String msgId;
	/** 状态：0未读 1已读 */
	private String state;
	/** 日期 */
	private String date;
	/** 标题 */
	private String title;
	/** 内容 */
	private String content;
	/** 类型：1、2 有详情页，3 拼车 */
	private String msgType;
	/** 图片地址 */
	private String img_url;
	/** 拼车线路ID */
	private String line_id;
	/** 拼车线路编号 */
	private String line_num;
	/** 发布者 */
	private String publisherTag;
	/** 拼车起点 */
	private CarPoolStationModel startStation;
	/** 拼车终点 */
	private CarPoolStationModel endStation;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getState() {
		return state;
	}

	/**
	 * The state is text, so a caller checking it against the documented values must compare
	 * strings such as "0" and "1", not numbers.
	 */
	public void setState(String state) {
		this.state = state;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getLine_id() {
		return line_id;
	}

	public void setLine_id(String line_id) {
		this.line_id = line_id;
	}

	public String getLine_num() {
		return line_num;
	}

	public void setLine_num(String line_num) {
		this.line_num = line_num;
	}

	public String getPublisherTag() {
		return publisherTag;
	}

	public void setPublisherTag(String publisherTag) {
		this.publisherTag = publisherTag;
	}

	public CarPoolStationModel getStartStation() {
		return startStation;
	}

	/**
	 * Stores the given station object itself, so later changes to that object show up through
	 * getStartStation; the end station works the same way.
	 */
	public void setStartStation(CarPoolStationModel startStation) {
		this.startStation = startStation;
	}

	public CarPoolStationModel getEndStation() {
		return endStation;
	}

	public void setEndStation(CarPoolStationModel endStation) {
		this.endStation = endStation;
	}
}
