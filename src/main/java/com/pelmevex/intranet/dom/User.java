/*
 * Holds a user profile and token. It is built from a JSON object or its text, and toString turns
 * it back into JSON text. toString writes the same keys that getInstance(JSONObject) reads.
 */
package com.pelmevex.intranet.dom;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String first_name;
    public String last_name;
    public String email;
    public String phone;
    public String image_profile;
    public String organization_name;
    public String initials;
    public String color;
    public String token;

    public User() {

    }

    public User(String first_name, String last_name, String email, String phone, String image_profile, String organization_name, String initials, String color, String token) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.phone = phone;
        this.image_profile = image_profile;
        this.organization_name = organization_name;
        this.initials = initials;
        this.color = color;
        this.token = token;
    }

    public static User getInstance(JSONObject o) throws JSONException {
        return new User(o.getString("first_name"),
                o.getString("last_name"),
                o.getString("email"),
                o.getString("phone"),
                o.getString("image_profile"),
                o.getString("organization_name"),
                o.getString("initials"),
                o.getString("color"),
                o.getString("token"));
    }

    public static User getInstance(String o) throws JSONException {
        // A null string gives a User whose fields are all null, with no exception. Malformed text
        // still throws JSONException from the JSONObject constructor.
        if(o == null) return new User();
        return getInstance(new JSONObject(o));
    }

    public String getPhone() {
        // A null field and the text "null", which getString returns for a JSON null, both become
        // an empty string.
        return (phone != null && !phone.equals("null")) ? phone : "";
    }

    @Override
    public String toString() {
        // org.json drops a key whose value is null, so this text round-trips through
        // getInstance(String) only while every field is non-null. On a JSONException the partly
        // filled object is still returned as text.
        JSONObject o = new JSONObject();
        try {
            o.put("first_name", first_name);
            o.put("last_name", last_name);
            o.put("email", email);
            o.put("phone", phone);
            o.put("image_profile", image_profile);
            o.put("organization_name", organization_name);
            o.put("initials", initials);
            o.put("color", color);
            o.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }
}
