/*
 * Holds one invoice record parsed from a server JSON object and passed between Android components
 * as a Parcelable. getInstance reads each key by the field's own name. getTotal and getPending run
 * the stored strings through MyApp.removeHtml on each read. writeToParcel and the Parcel
 * constructor move the raw fields as a string array followed by an int array.
 */
package com.pelmevex.intranet.dom;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmevex.intranet.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

public class Invoice implements Parcelable {
    public int id;
    public int status;
    public String pdf_link;
    public String number;
    public String issue_date;
    public String due_date;
    public String pending;
    public String total;
    public String status_name;

    public Invoice(int id, int status, String pdf_link, String number, String issue_date, String due_date, String pending, String total, String status_name) {
        this.id = id;
        this.status = status;
        this.pdf_link = pdf_link;
        this.number = number;
        this.issue_date = issue_date;
        this.due_date = due_date;
        this.pending = pending;
        this.total = total;
        this.status_name = status_name;
    }

    /**
     * A missing key, or an id or status that can't be read as an int, throws JSONException; the
     * strings are stored unchanged.
     */
    public static Invoice getInstance(JSONObject o) throws JSONException {
        return new Invoice(o.getInt("id"),
                o.getInt("status"),
                o.getString("pdf_link"),
                o.getString("number"),
                o.getString("issue_date"),
                o.getString("due_date"),
                o.getString("pending"),
                o.getString("total"),
                o.getString("status_name"));
    }

    public String getTotal() {
        return MyApp.removeHtml(total);
    }

    public String getPending() {
        return MyApp.removeHtml(pending);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Seven strings with total and pending last, then id and status. The Parcel constructor
        // reads both arrays back at these same positions, so reordering one side alone swaps
        // fields.
        out.writeStringArray(new String[]{
                pdf_link,
                number,
                issue_date,
                due_date,
                status_name,
                total,
                pending
        });
        out.writeIntArray(new int[]{
                id,
                status
        });
    }

    public static final Parcelable.Creator<Invoice> CREATOR = new Parcelable.Creator<Invoice>() {
        public Invoice createFromParcel(Parcel in) {
            return new Invoice(in);
        }

        public Invoice[] newArray(int size) {
            return new Invoice[size];
        }
    };

    private Invoice(Parcel in) {
        // Sized to the seven strings written; index 5 is total and index 6 is pending.
        String[] data = new String[7];
        in.readStringArray(data);
        pdf_link = data[0];
        number = data[1];
        issue_date = data[2];
        due_date = data[3];
        status_name = data[4];
        total = data[5];
        pending = data[6];
        int[] i = new int[2];
        in.readIntArray(i);
        id = i[0];
        status = i[1];
    }

}
