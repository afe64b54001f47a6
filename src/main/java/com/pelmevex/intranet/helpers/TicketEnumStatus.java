/*
 * Maps numeric ticket status ids to a label string and an oval color resource. QUEUE and QUEUED
 * share the same label and color, and ids 6 to 8, like any other id not listed, have no constant.
 */
package com.pelmevex.intranet.helpers;

import com.pelmevex.intranet.R;

import java.util.ArrayList;

public enum TicketEnumStatus {

	QUEUE(0, R.string.on_queue, R.color.ticket_queue),
	QUEUED(1, R.string.on_queue, R.color.ticket_queue),
	DOUBTS(2, R.string.doubt, R.color.ticket_doubts),
	READY(3, R.string.ready, R.color.ticket_finished),
	FINISHED(4, R.string.finalized, R.color.ticket_resolved),
	PUBLICATED(5, R.string.publicated, R.color.ticket_finished),
	BACKLOG(9, R.string.backlog, R.color.gray_med);

	private int id;
	private int string;
	private int color;

	TicketEnumStatus(int id, int string_id, int color) {
		this.id = id;
		this.string = string_id;
		this.color = color;
	}

	public int getId() {
		return id;
	}

	public int getStringId() {
		return string;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Scans in declaration order and returns null for an id that is not listed, such as 7.
	 */
	public static TicketEnumStatus getWithId(int id) {
		for (TicketEnumStatus status : TicketEnumStatus.values()) {
			if (status.id == id) {
				return status;
			}
		}
		return null;
	}

	/**
	 * Builds a new list of five statuses in declaration order, QUEUE, DOUBTS, FINISHED, PUBLICATED
	 * and BACKLOG, leaving out QUEUED and READY.
	 */
	public static ArrayList<TicketEnumStatus> getStatusArray() {
		ArrayList<TicketEnumStatus> arr = new ArrayList<>();
		for (TicketEnumStatus s : TicketEnumStatus.values()) {
			if (s != QUEUED && s != READY) {
				arr.add(s);
			}
		}
		return arr;
	}
}
