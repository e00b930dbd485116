/*
 * Holds one commuter-line ticket's details as strings plus a nested TicketNaming, and carries them
 * between Android components as a Parcelable. writeToParcel writes 36 strings and then the
 * TicketNaming, and the Parcel constructor reads them back in that same sequence. CREATOR is how
 * Android reaches that constructor. The parcel sequence is set by these two methods, not by field
 * declaration order: naming is declared mid-list but written last, and openTime is written before
 * the check times. TicketNaming uses the same pattern for seven strings of its own.
 */
package syvevo.zxbs.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class CommuterLineTicketDetailBean implements Parcelable {
	/**
	 * Every value here, including price, count and the colours, is a raw string; this class never
	 * parses, validates or defaults them, so any getter may return null.
	 */
	private String localId;
	private String price;
	private String status;
	private String isdiscount;
	private String bstation;
	private String estation;
	private String lineBaseId;
	private String orderStartTime;
	private String orderDate;
	private String vehicleNumber;
	private String bgColor;
	private String count;
	private String slineId;
	private String firstStation;
	private String changeStatus;
	private String ticketStatus;
	private String leaseOrderTime;
	private String lineStatus;
	private String startTime;
	private String endTime;
	private String fontColor;
	private String returnStatus;
	private String classprice;
	private String errorCode;
	private String bstationStatus;
	private String estationStatus;
	private String resetTicket;
	private String resetCause;
	/**
	 * A separate object from the outer content, urlLink and androidPicUrl fields below; setting
	 * one never changes the other.
	 */
	private TicketNaming naming;
	private String content;
	private String urlLink;
	private String androidPicUrl;

	private String checkTimeStart;
	private String checkTimeEnd;
	private String lineName;
	private String shareUrl;

	/**
	 * Declared last, yet writeToParcel puts it right after androidPicUrl.
	 */
	private String openTime;

	public TicketNaming getNaming() {
		return naming;
	}

	public void setNaming(TicketNaming naming) {
		this.naming = naming;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getCheckTimeStart() {
		return checkTimeStart;
	}

	public void setCheckTimeStart(String checkTimeStart) {
		this.checkTimeStart = checkTimeStart;
	}

	public String getCheckTimeEnd() {
		return checkTimeEnd;
	}

	public void setCheckTimeEnd(String checkTimeEnd) {
		this.checkTimeEnd = checkTimeEnd;
	}

	public String getAndroidPicUrl() {
		return androidPicUrl;
	}

	public void setAndroidPicUrl(String androidPicUrl) {
		this.androidPicUrl = androidPicUrl;
	}

	public String getUrlLink() {
		return urlLink;
	}

	public void setUrlLink(String urlLink) {
		this.urlLink = urlLink;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getResetTicket() {
		return resetTicket;
	}

	public void setResetTicket(String resetTicket) {
		this.resetTicket = resetTicket;
	}

	public String getResetCause() {
		return resetCause;
	}

	public void setResetCause(String resetCause) {
		this.resetCause = resetCause;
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

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsdiscount() {
		return isdiscount;
	}

	public void setIsdiscount(String isdiscount) {
		this.isdiscount = isdiscount;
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

	public String getLineBaseId() {
		return lineBaseId;
	}

	public void setLineBaseId(String lineBaseId) {
		this.lineBaseId = lineBaseId;
	}

	public String getOrderStartTime() {
		return orderStartTime;
	}

	public void setOrderStartTime(String orderStartTime) {
		this.orderStartTime = orderStartTime;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getVehicleNumber() {
		return vehicleNumber;
	}

	public void setVehicleNumber(String vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getSlineId() {
		return slineId;
	}

	public void setSlineId(String slineId) {
		this.slineId = slineId;
	}

	public String getFirstStation() {
		return firstStation;
	}

	public void setFirstStation(String firstStation) {
		this.firstStation = firstStation;
	}

	public String getChangeStatus() {
		return changeStatus;
	}

	public void setChangeStatus(String changeStatus) {
		this.changeStatus = changeStatus;
	}

	public String getTicketStatus() {
		return ticketStatus;
	}

	public void setTicketStatus(String ticketStatus) {
		this.ticketStatus = ticketStatus;
	}

	public String getLeaseOrderTime() {
		return leaseOrderTime;
	}

	public void setLeaseOrderTime(String leaseOrderTime) {
		this.leaseOrderTime = leaseOrderTime;
	}

	public String getLineStatus() {
		return lineStatus;
	}

	public void setLineStatus(String lineStatus) {
		this.lineStatus = lineStatus;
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

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public String getReturnStatus() {
		return returnStatus;
	}

	public String getClassprice() {
		return classprice;
	}

	public void setClassprice(String classprice) {
		this.classprice = classprice;
	}

	public void setReturnStatus(String returnStatus) {
		this.returnStatus = returnStatus;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Leaves every field null; values arrive only through the setters or the Parcel constructor.
	 */
	public CommuterLineTicketDetailBean() {

	}

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcels are read back by position, not by name, so each writeString here must match the
		// readString at the same step in the Parcel constructor. A swapped or missing pair shifts
		// every later value into the wrong field. writeString accepts null, and readString returns
		// it as null.
		dest.writeString(localId);
		dest.writeString(price);
		dest.writeString(status);
		dest.writeString(isdiscount);
		dest.writeString(bstation);
		dest.writeString(estation);
		dest.writeString(lineBaseId);
		dest.writeString(orderStartTime);
		dest.writeString(orderDate);
		dest.writeString(vehicleNumber);
		dest.writeString(bgColor);
		dest.writeString(count);
		dest.writeString(slineId);
		dest.writeString(firstStation);
		dest.writeString(changeStatus);
		dest.writeString(ticketStatus);
		dest.writeString(leaseOrderTime);
		dest.writeString(lineStatus);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeString(fontColor);
		dest.writeString(returnStatus);
		dest.writeString(classprice);
		dest.writeString(errorCode);
		dest.writeString(bstationStatus);
		dest.writeString(estationStatus);
		dest.writeString(resetTicket);
		dest.writeString(resetCause);
		dest.writeString(content);
		dest.writeString(urlLink);
		dest.writeString(androidPicUrl);
		dest.writeString(openTime);
		dest.writeString(checkTimeStart);
		dest.writeString(checkTimeEnd);
		dest.writeString(lineName);
		dest.writeString(shareUrl);
		// Written last; a null naming is stored as a null marker and read back as null.
		dest.writeParcelable(naming, flags);
	}

	/**
	 * Reads in exactly the order writeToParcel writes, so a new field must be added to both
	 * methods at the same position.
	 */
	protected CommuterLineTicketDetailBean(Parcel in) {
		localId = in.readString();
		price = in.readString();
		status = in.readString();
		isdiscount = in.readString();
		bstation = in.readString();
		estation = in.readString();
		lineBaseId = in.readString();
		orderStartTime = in.readString();
		orderDate = in.readString();
		vehicleNumber = in.readString();
		bgColor = in.readString();
		count = in.readString();
		slineId = in.readString();
		firstStation = in.readString();
		changeStatus = in.readString();
		ticketStatus = in.readString();
		leaseOrderTime = in.readString();
		lineStatus = in.readString();
		startTime = in.readString();
		endTime = in.readString();
		fontColor = in.readString();
		returnStatus = in.readString();
		classprice = in.readString();
		errorCode = in.readString();
		bstationStatus = in.readString();
		estationStatus = in.readString();
		resetTicket = in.readString();
		resetCause = in.readString();
		content = in.readString();
		urlLink = in.readString();
		androidPicUrl = in.readString();
		openTime = in.readString();
		checkTimeStart = in.readString();
		checkTimeEnd = in.readString();
		lineName = in.readString();
		shareUrl = in.readString();
		// The TicketNaming class loader lets the Parcel find that class and its CREATOR when it
		// rebuilds the nested object.
		naming = in.readParcelable(TicketNaming.class.getClassLoader());
	}

	/**
	 * Android looks up this public static field by the name CREATOR when it unparcels the type,
	 * for example from Intent extras or through readParcelable.
	 */
	public static final Creator<CommuterLineTicketDetailBean> CREATOR = new CommuterLineTicketDetailCreator();

	static class CommuterLineTicketDetailCreator implements Parcelable.Creator<CommuterLineTicketDetailBean> {
		@Override
		public CommuterLineTicketDetailBean createFromParcel(Parcel in) {
			return new CommuterLineTicketDetailBean(in);
		}

		@Override
		public CommuterLineTicketDetailBean[] newArray(int size) {
			// Called by Parcel when reading arrays of this type; the elements start as null.
			return new CommuterLineTicketDetailBean[size];
		}
	}

	/**
	 * Static nested, so it needs no outer instance and can be parcelled on its own. Several field
	 * names match outer fields, but the two sets of values are stored independently.
	 */
	public static class TicketNaming implements Parcelable {

		private String androidPicUrl;
		private String content;
		private String urlLink;
		private String shareTitle;
		private String shareDesc;
		private String isNeedLogin;
		private String needPhone;

		public String getAndroidPicUrl() {
			return androidPicUrl;
		}

		public void setAndroidPicUrl(String androidPicUrl) {
			this.androidPicUrl = androidPicUrl;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getUrlLink() {
			return urlLink;
		}

		public void setUrlLink(String urlLink) {
			this.urlLink = urlLink;
		}

		public String getShareTitle() {
			return shareTitle;
		}

		public void setShareTitle(String shareTitle) {
			this.shareTitle = shareTitle;
		}

		public String getShareDesc() {
			return shareDesc;
		}

		public void setShareDesc(String shareDesc) {
			this.shareDesc = shareDesc;
		}

		public String getIsNeedLogin() {
			return isNeedLogin;
		}

		public void setIsNeedLogin(String isNeedLogin) {
			this.isNeedLogin = isNeedLogin;
		}

		public String getNeedPhone() {
			return needPhone;
		}

		public void setNeedPhone(String needPhone) {
			this.needPhone = needPhone;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Seven strings, read back in the same order by the Parcel constructor below; the two
			// lists must stay aligned.
			dest.writeString(this.androidPicUrl);
			dest.writeString(this.content);
			dest.writeString(this.urlLink);
			dest.writeString(this.shareTitle);
			dest.writeString(this.shareDesc);
			dest.writeString(this.isNeedLogin);
			dest.writeString(this.needPhone);
		}

		/**
		 * Leaves all seven fields null.
		 */
		public TicketNaming() {
		}

		protected TicketNaming(Parcel in) {
			this.androidPicUrl = in.readString();
			this.content = in.readString();
			this.urlLink = in.readString();
			this.shareTitle = in.readString();
			this.shareDesc = in.readString();
			this.isNeedLogin = in.readString();
			this.needPhone = in.readString();
		}

		/**
		 * Reached by readParcelable in the outer Parcel constructor through the class loader
		 * passed there.
		 */
		public static final Creator<TicketNaming> CREATOR = new TicketNamingCreator();

		static class TicketNamingCreator implements Parcelable.Creator<TicketNaming> {
			@Override
			public TicketNaming createFromParcel(Parcel in) {
				return new TicketNaming(in);
			}

			@Override
			public TicketNaming[] newArray(int size) {
				return new TicketNaming[size];
			}
		}
	}
}
