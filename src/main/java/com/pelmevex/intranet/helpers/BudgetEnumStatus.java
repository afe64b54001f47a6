/*
 * Maps the numeric budget status ids 1 to 3 to a label string resource and a color resource, with
 * a lookup by id.
 */
package com.pelmevex.intranet.helpers;

import com.pelmevex.intranet.R;

import java.util.ArrayList;
import java.util.Collections;

public enum BudgetEnumStatus {
    APPROVED(1, R.string.approved, R.color.green_light),
    PENDING(2, R.string.pending, R.color.blue_dark),
    DENIED(3, R.string.denied, R.color.red);

    private int id, string, color;

    private BudgetEnumStatus(int id, int string, int color) {
        this.id = id;
        this.string = string;
        this.color = color;
    }

    public int getId() { return id; }
    public int getStringId() { return string; }
    public int getColor() { return color; }

    /**
     * Scans the three values in turn; any other id, such as 0, returns null, so callers need a
     * fallback.
     */
    public static BudgetEnumStatus getWithId(int id) {
        for (BudgetEnumStatus status : values())
            if (status.id == id)
                return status;

        return null;
    }

    /**
     * Returns a new list in declaration order: APPROVED, PENDING, DENIED.
     */
    public static ArrayList<BudgetEnumStatus> getStatusArray() {
        ArrayList<BudgetEnumStatus> arr = new ArrayList<>();
        Collections.addAll(arr, BudgetEnumStatus.values());
        return arr;
    }
}
