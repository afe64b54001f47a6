/*
 * Holds one interaction entry read from a server JSON object. getInstance fills every field from
 * the key of the same name. Unlike the Parcelable records here, this class has no Parcel support.
 */
package com.pelmevex.intranet.dom;

import android.text.Html;
import android.text.Spanned;

import org.json.JSONException;
import org.json.JSONObject;

public class Interaction {
    public int id;
    public String author_name;
    public String author_photo;
    public String elapsed_time;
    public String description;
    public String author_initials;
    public String author_color;
    public boolean is_employee;

    public Interaction(int id, String author_name, String author_photo, String elapsed_time, String description, String author_initials, String author_color, boolean is_employee) {
        this.id = id;
        this.author_name = author_name;
        this.author_photo = author_photo;
        this.elapsed_time = elapsed_time;
        this.description = description;
        this.author_initials = author_initials;
        this.author_color = author_color;
        this.is_employee = is_employee;
    }

    /**
     * Parses the stored description as HTML again on every call and returns styled text; the field
     * keeps the raw markup.
     */
    public Spanned getDescriptionHtml() {
        return Html.fromHtml(this.description);
    }

    /**
     * Any missing key throws JSONException.
     */
    public static Interaction getInstance(JSONObject obj) throws JSONException {
        // is_employee must be a JSON boolean or the text "true" or "false", and id must be
        // readable as an int.
        return new Interaction(obj.getInt("id"),
                obj.getString("author_name"),
                obj.getString("author_photo"),
                obj.getString("elapsed_time"),
                obj.getString("description"),
                obj.getString("author_initials"),
                obj.getString("author_color"),
                obj.getBoolean("is_employee"));
    }
}
