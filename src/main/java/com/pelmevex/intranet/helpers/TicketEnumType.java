/*
 * Maps numeric ticket type ids 0 to 6 to an icon drawable; SUPPORT and EVENT show the same icon.
 */
package com.pelmevex.intranet.helpers;

import com.pelmevex.intranet.R;

import java.util.ArrayList;
import java.util.Collections;

public enum TicketEnumType {

	ANALISE(0, R.drawable.ic_eye),
	ERROR(1, R.drawable.ic_bug),
	IMPROVEMENT(2, R.drawable.ic_up),
	NEW_FUNCTION(3, R.drawable.ic_asterisco),
	TASK(4, R.drawable.ic_clipboard),
	SUPPORT(5, R.drawable.ic_phone),
	EVENT(6, R.drawable.ic_phone);

	private int id;
	private int drawableId;

	TicketEnumType(int id, int drawableId) {
		this.id = id;
		this.drawableId = drawableId;
	}

	public int getId() {
		return id;
	}

	public int getDrawableId() {
		return drawableId;
	}

	/**
	 * Returns null for any id outside 0 to 6, and MyTicketAdapter then shows no type icon.
	 */
	public static TicketEnumType getWithId(int id) {
		for (TicketEnumType type : TicketEnumType.values()) {
			if (type.id == id) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Returns a new list holding all seven types in declaration order.
	 */
	public static ArrayList<TicketEnumType> getTypeArray() {
		ArrayList<TicketEnumType> arr = new ArrayList<>();
		Collections.addAll(arr, TicketEnumType.values());
		return arr;
	}
}
