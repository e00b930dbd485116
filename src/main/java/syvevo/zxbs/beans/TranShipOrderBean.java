/*
 * Holds the reply to placing a feeder-line order in three levels: status and message, a result
 * wrapper, and the order inside it. Check status before going further down, because result or its
 * order is null when the reply did not set them. All values, status included, are Strings compared
 * as text.
 */
package syvevo.zxbs.beans;

/**
 * 接驳线下单结果：status "1" 成功，result.order 为订单
 */
public class TranShipOrderBean {
	private String status;
	private String message;
	private ResultBean result;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ResultBean getResult() {
		return result;
	}

	public void setResult(ResultBean result) {
		this.result = result;
	}

	/**
	 * Holds only the order; getOrder returns null when no order was set.
	 */
	public static class ResultBean {
		private OrderBean order;

		public OrderBean getOrder() {
			return order;
		}

		public void setOrder(OrderBean order) {
			this.order = order;
		}
	}

	/** 订单：订单号、实付金额、下单时间(yyyy-MM-dd HH:mm:ss)、状态("0" 未支付) */
	public static class OrderBean {
		private String orderNumber;
		/**
		 * realPrice and createTime are plain text, so parsing the amount or the time falls to the
		 * reader.
		 */
		private String realPrice;
		private String createTime;
		private String status;

		public String getOrderNumber() {
			return orderNumber;
		}

		public void setOrderNumber(String orderNumber) {
			this.orderNumber = orderNumber;
		}

		public String getRealPrice() {
			return realPrice;
		}

		public void setRealPrice(String realPrice) {
			this.realPrice = realPrice;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
