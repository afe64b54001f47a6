/*
 * Holds one budget record parsed from a server JSON object and passed between Android components
 * as a Parcelable. getInstance reads each key by the field's own name. getTotal runs the stored
 * total through MyApp.removeHtml on each read. writeToParcel and the Parcel constructor move the
 * raw fields as one string array followed by one int array.
 */
package com.pelmevex.intranet.dom;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmevex.intranet.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

public class Budget implements Parcelable {
    public int id;
    public int status;
    public String pdf_link;
    public String name;
    public String issue_date;
    public String due_date;
    public String acceptance_date;
    public String total;
    public String status_name;

    public Budget(int id, int status, String pdf_link, String name, String issue_date, String due_date, String acceptance_date, String total, String status_name) {
        this.id = id;
        this.status = status;
        this.pdf_link = pdf_link;
        this.name = name;
        this.issue_date = issue_date;
        this.due_date = due_date;
        this.acceptance_date = acceptance_date;
        this.total = total;
        this.status_name = status_name;
    }

    /**
     * Keys match the field names. A missing key, or an id or status that can't be read as an int,
     * throws JSONException; the strings are kept unchanged.
     */
    public static Budget getInstance(JSONObject o) throws JSONException {
        return new Budget(o.getInt("id"),
                o.getInt("status"),
                o.getString("pdf_link"),
                o.getString("name"),
                o.getString("issue_date"),
                o.getString("due_date"),
                o.getString("acceptance_date"),
                o.getString("total"),
                o.getString("status_name"));
    }

    public String getTotal() {
        return MyApp.removeHtml(total);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Seven strings with total last, then id and status as an int array. The Parcel
        // constructor must read both arrays in this order and at these positions.
        out.writeStringArray(new String[]{
                pdf_link,
                name,
                issue_date,
                due_date,
                acceptance_date,
                status_name,
                total
        });
        out.writeIntArray(new int[]{
                id,
                status
        });
    }

    public static final Parcelable.Creator<Budget> CREATOR = new Parcelable.Creator<Budget>() {
        public Budget createFromParcel(Parcel in) {
            return new Budget(in);
        }

        public Budget[] newArray(int size) {
            return new Budget[size];
        }
    };

    private Budget(Parcel in) {
        // Sized to the seven strings written; index 5 is status_name and index 6 is total.
        String[] data = new String[7];
        in.readStringArray(data);
        pdf_link = data[0];
        name = data[1];
        issue_date = data[2];
        due_date = data[3];
        acceptance_date = data[4];
        status_name = data[5];
        total = data[6];
        int[] i = new int[2];
        in.readIntArray(i);
        id = i[0];
        status = i[1];
    }

}
