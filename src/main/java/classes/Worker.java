/*
 * Copies the worker's contact and profile fields out of JSON at construction into read-only
 * fields. Unlike the other models, a missing or null key gives null rather than "", so every
 * getter may return null.
 */
package classes;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A worker as the "worker" object of GET /api/workers/{id} gives it. Missing or null keys leave
 * the field null.
 */
public class Worker implements Serializable {

    private String firstName;
    private String lastName;
    private String contactNo;
    private String email;
    private String profileImageUrlMedium;

    public Worker(JSONObject object) throws JSONException {

        // For example, with no last_name, firstName + " " + lastName ends in the word "null".
        firstName = !object.has("first_name") || object.isNull("first_name") ? null : object.getString("first_name");
        lastName = !object.has("last_name") || object.isNull("last_name") ? null : object.getString("last_name");
        contactNo = !object.has("contact_no") || object.isNull("contact_no") ? null : object.getString("contact_no");
        email = !object.has("email") || object.isNull("email") ? null : object.getString("email");
        // getString turns a non-string value into text; only a JSON null or a missing key gives
        // null.
        profileImageUrlMedium = !object.has("profile_image_url_medium") || object.isNull("profile_image_url_medium") ? null : object.getString("profile_image_url_medium");
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getEmail() {
        return email;
    }

    public String getProfileImageUrlMedium() {
        return profileImageUrlMedium;
    }
}
