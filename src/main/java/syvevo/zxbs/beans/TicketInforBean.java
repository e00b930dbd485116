/*
 * Stores one LitePal table row that records only a ticket's local id; the id field is the row key,
 * which has no setter here and is assigned by LitePal on save.
 */
package syvevo.zxbs.beans;

import org.litepal.crud.DataSupport;

/**
 * 本机已开票的车票（LitePal表），只记车票的localId
 */
public class TicketInforBean extends DataSupport {
	private int id;
	/** 车票localId */
	private String ticketId;

	public int getId() {
		return id;
	}

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}
}
