/*
 * Holds one hours-bag record built from a server JSON object and passed between Android components
 * as a Parcelable. getInstance maps the JSON keys onto the fields. The getters run the stored raw
 * strings through MyApp.removeHtml on every read. writeToParcel and the Parcel constructor carry
 * the raw values, so the string order written must match the indices read back.
 */
package com.pelmevex.intranet.dom;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmevex.intranet.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

public class BagHours implements Parcelable {
    public String name;
    public String date;
    public String saldo;
    public String condonadas;
    public String dedicadas;
    public String disponibles;
    public String recargadas;
    public String pdf_link;
    public boolean isSent;

    /**
     * Private, so instances come only from getInstance or CREATOR. The parameter order differs
     * from the field order: is_sent comes before recargadas and pdf_link.
     */
    private BagHours(String name, String date, String saldo, String condonadas, String dedicadas, String disponibles, boolean is_sent, String recargadas, String pdf_link) {
        this.name = name;
        this.date = date;
        this.saldo = saldo;
        this.condonadas = condonadas;
        this.dedicadas = dedicadas;
        this.disponibles = disponibles;
        this.isSent = is_sent;
        this.recargadas = recargadas;
        this.pdf_link = pdf_link;
    }

    /**
     * Maps hours_before to saldo, condoned_hours to condonadas, billable_hours to dedicadas,
     * rest_hours to disponibles and recharge_hours to recargadas. A missing key, or an is_sent
     * that can't be read as a boolean, throws JSONException.
     */
    public static BagHours getInstance(JSONObject o) throws JSONException {
        return new BagHours(o.getString("name"),
                o.getString("date"),
                o.getString("hours_before"),
                o.getString("condoned_hours"),
                o.getString("billable_hours"),
                o.getString("rest_hours"),
                o.getBoolean("is_sent"),
                o.getString("recharge_hours"),
                o.getString("pdf_link"));
    }

    public String getSaldo() {
        return removeHtml(saldo);
    }

    public String getCondonadas() {
        return removeHtml(condonadas);
    }

    public String getDedicadas() {
        return removeHtml(dedicadas);
    }

    public String getDisponibles() {
        return removeHtml(disponibles);
    }

    public String getRecargadas() {
        return removeHtml(recargadas);
    }

    private String removeHtml(String html) {
        return MyApp.removeHtml(html);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Eight strings in this order, with pdf_link ahead of recargadas. The Parcel constructor
        // reads indices 0 to 7 in this same order, so reordering one side alone swaps fields.
        out.writeStringArray(new String[]{
                name,
                date,
                saldo,
                condonadas,
                dedicadas,
                disponibles,
                pdf_link,
                recargadas,
        });
        // A one-element array, matching the one-slot array that readBooleanArray fills in the
        // Parcel constructor.
        out.writeBooleanArray(new boolean[]{isSent});

    }
    public static final Parcelable.Creator<BagHours> CREATOR = new Parcelable.Creator<BagHours>() {
        public BagHours createFromParcel(Parcel in) {
            return new BagHours(in);
        }

        public BagHours[] newArray(int size) {
            return new BagHours[size];
        }
    };

    private BagHours(Parcel in) {
        // readStringArray fills a presized array, so its length must equal the eight strings
        // written.
        String[] data = new String[8];
        in.readStringArray(data);
        name = data[0];
        date = data[1];
        saldo = data[2];
        condonadas = data[3];
        dedicadas = data[4];
        disponibles = data[5];
        pdf_link = data[6];
        recargadas = data[7];
        boolean[] b = new boolean[1];
        in.readBooleanArray(b);
        isSent = b[0];
    }
}
