/*
 * Holds one ticket summary read from a server JSON object. getInstance fills every field from the
 * key of the same name, with two exceptions: estimated_time may be JSON null, and is_approved may
 * be absent. The class has no Parcel support, and getTicketId returns the id as text.
 */
package com.pelmevex.intranet.dom;

import org.json.JSONException;
import org.json.JSONObject;

public class Ticket {
    public int id;
    public int type;
    public int task_status;
    public int priority;
    public int estimated_time;
    public String subject;
    public String last_interaction_time;
    public String last_interaction_photo;
    public String last_interaction_initials;
    public String last_interaction_color;
    public String contact_name;
    public String project_name;
    public boolean to_bill;
    public boolean is_archived;
    public boolean is_approved;

    public Ticket(int id, int type, int task_status, int priority, int estimated_time, String subject, String last_interaction_time, String last_interaction_photo, String last_interaction_initials, String last_interaction_color, String contact_name, String project_name, boolean to_bill, boolean is_archived, boolean is_approved) {
        this.id = id;
        this.type = type;
        this.task_status = task_status;
        this.priority = priority;
        this.estimated_time = estimated_time;
        this.subject = subject;
        this.last_interaction_time = last_interaction_time;
        this.last_interaction_photo = last_interaction_photo;
        this.last_interaction_initials = last_interaction_initials;
        this.last_interaction_color = last_interaction_color;
        this.contact_name = contact_name;
        this.project_name = project_name;
        this.to_bill = to_bill;
        this.is_archived = is_archived;
        this.is_approved = is_approved;
    }

    /**
     * String.valueOf of the int id, so id 1203 gives "1203".
     */
    public String getTicketId() {
        return String.valueOf(this.id);
    }

    public static Ticket getInstance(JSONObject obj) throws JSONException {
        return new Ticket(obj.getInt("id"),
                obj.getInt("type"),
                obj.getInt("task_status"),
                obj.getInt("priority"),
                obj.get("estimated_time") != JSONObject.NULL ? obj.getInt("estimated_time") : 0,
                obj.getString("subject"),
                obj.getString("last_interaction_time"),
                obj.getString("last_interaction_photo"),
                obj.getString("last_interaction_initials"),
                obj.getString("last_interaction_color"),
                obj.getString("contact_name"),
                obj.getString("project_name"),
                obj.getBoolean("to_bill"),
                obj.getBoolean("is_archived"),
                !obj.has("is_approved") || obj.getBoolean("is_approved"));
    }
}
