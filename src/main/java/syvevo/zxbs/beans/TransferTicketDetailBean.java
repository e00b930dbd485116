/*
 * Holds the full detail of one feeder-line ticket. That covers ids, line name and subtype, date
 * and times, ticket and check status, display colours, duration, alias, boarding and alighting
 * stations with their ids and statuses, a share address, a comment count and the station list.
 * Every value is a String behind plain accessors. For the Parcelable contract, writeToParcel puts
 * the whole object in as one Serializable and CREATOR reads it back, so the parcel content is Java
 * serialization.
 */
package syvevo.zxbs.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 接驳线车票详情：status "4" 已退票；checkStatus "0" 未检票、"1" 检票中、"2" 已使用；
 * bgColor/fontColor 为不带#的颜色；b/estationStatus "2" 为站点已取消；lineSubType SINGLE/CIRCLE。
 * 以Parcelable传递（内容按Serializable写入）
 */
public class TransferTicketDetailBean implements Parcelable, Serializable {
	/**
	 * Because the parcel carries Java serialization, this id must match between the writer and the
	 * reader; keep it fixed unless the field layout changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	private String ticketId;
	private String lineBaseId;
	private String lineName;
	private String lineSubType;
	private String ticketDate;
	private String startTime;
	private String endTime;
	private String status;
	private String checkStatus;
	private String bgColor;
	private String fontColor;
	private String costTime;
	private String alias;
	private String bstation;
	private String estation;
	private String bstationId;
	private String estationId;
	private String bstationStatus;
	private String estationStatus;
	private String shareUrl;
	private String commentNum;
	/**
	 * StationsBean implements Serializable, and the list object itself must be serializable too,
	 * such as an ArrayList, or writeToParcel fails at run time.
	 */
	private List<StationsBean> stations;

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public String getLineBaseId() {
		return lineBaseId;
	}

	public void setLineBaseId(String lineBaseId) {
		this.lineBaseId = lineBaseId;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getLineSubType() {
		return lineSubType;
	}

	public void setLineSubType(String lineSubType) {
		this.lineSubType = lineSubType;
	}

	public String getTicketDate() {
		return ticketDate;
	}

	public void setTicketDate(String ticketDate) {
		this.ticketDate = ticketDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * status and checkStatus are separate values: a refunded ticket is marked in status ("4"), not
	 * in checkStatus.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	public String getBgColor() {
		return bgColor;
	}

	/**
	 * Colours are stored without the leading #, so a reader must add it before parsing; for
	 * example "FF0000" becomes "#FF0000".
	 */
	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public String getCostTime() {
		return costTime;
	}

	public void setCostTime(String costTime) {
		this.costTime = costTime;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getBstation() {
		return bstation;
	}

	public void setBstation(String bstation) {
		this.bstation = bstation;
	}

	public String getEstation() {
		return estation;
	}

	public void setEstation(String estation) {
		this.estation = estation;
	}

	public String getBstationId() {
		return bstationId;
	}

	public void setBstationId(String bstationId) {
		this.bstationId = bstationId;
	}

	public String getEstationId() {
		return estationId;
	}

	public void setEstationId(String estationId) {
		this.estationId = estationId;
	}

	public String getBstationStatus() {
		return bstationStatus;
	}

	public void setBstationStatus(String bstationStatus) {
		this.bstationStatus = bstationStatus;
	}

	public String getEstationStatus() {
		return estationStatus;
	}

	public void setEstationStatus(String estationStatus) {
		this.estationStatus = estationStatus;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public List<StationsBean> getStations() {
		return stations;
	}

	public void setStations(List<StationsBean> stations) {
		this.stations = stations;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds only serialized bytes and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the whole object, list included, in one call. Because there is no per-field
		// write, a new field needs no change here as long as its type is serializable.
		dest.writeSerializable(this);
	}

	public static final Creator<TransferTicketDetailBean> CREATOR = new Creator<TransferTicketDetailBean>() {
		@Override
		public TransferTicketDetailBean createFromParcel(Parcel in) {
			// Reads back what writeToParcel wrote and casts it, so a parcel written any other way
			// fails here with a cast or serialization error. The result is a new object, not the
			// sender's instance.
			return (TransferTicketDetailBean) in.readSerializable();
		}

		@Override
		public TransferTicketDetailBean[] newArray(int size) {
			// Returns an array of nulls of the given size for the Parcelable machinery to fill.
			return new TransferTicketDetailBean[size];
		}
	};

	/** 线路站点：经纬度为百度坐标，type "0" 途经点 */
	public static class StationsBean implements Serializable {
		/**
		 * Station entries are serialized inside the ticket, so this id must also stay fixed across
		 * builds that exchange parcels.
		 */
		private static final long serialVersionUID = 1L;
		private String id;
		private String name;
		private String lng;
		private String lat;
		private String type;
		private String desc;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getLng() {
			return lng;
		}

		public void setLng(String lng) {
			this.lng = lng;
		}

		public String getLat() {
			return lat;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}

		public String getType() {
			return type;
		}

		/**
		 * The type is text, with "0" marking a pass-through point, so compare it as a string.
		 */
		public void setType(String type) {
			this.type = type;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
	}
}
