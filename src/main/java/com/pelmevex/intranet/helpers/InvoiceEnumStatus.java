/*
 * Maps the numeric invoice status ids 0 to 3 to a label and a color resource; DRAFT and CLOSED
 * share the same color.
 */
package com.pelmevex.intranet.helpers;

import com.pelmevex.intranet.R;

import java.util.ArrayList;

public enum InvoiceEnumStatus {
    DRAFT(0, R.string.draft, R.color.blue_light),
    CLOSED(1, R.string.closed, R.color.blue_light),
    OPEN(2, R.string.open, R.color.orange),
    OVERDUE(3, R.string.overdue, R.color.blue_dark);

    private int id, string, color;

    private InvoiceEnumStatus(int id, int string, int color) {
        this.id = id;
        this.string = string;
        this.color = color;
    }

    public int getId() { return id; }
    public int getColor() { return color; }
    public int getStringId() { return string; }

    public static InvoiceEnumStatus getWithId(int id) {
        for (InvoiceEnumStatus status : values())
            if (status.id == id)
                return status;

        return null;
    }

    /**
     * Leaves DRAFT out, so the list holds CLOSED, OPEN and OVERDUE in that order.
     */
    public static ArrayList<InvoiceEnumStatus> getStatusArray() {
        ArrayList<InvoiceEnumStatus> arr = new ArrayList<>();

        for (InvoiceEnumStatus s : InvoiceEnumStatus.values())
            if (s != DRAFT)
                arr.add(s);

        return arr;
    }

    @Override
    public String toString() {
        return String.valueOf(getId());
    }
}
