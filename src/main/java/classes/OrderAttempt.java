/*
 * Models one order attempt (receiver, identity and serial fields, reason, note, submission time,
 * coordinates and a list of images) and turns it into several JSON request shapes. It can be
 * filled by Jackson through the @JsonProperty names, by the all-fields constructor, or by the
 * JSONObject constructor, which also builds OrderAttemptImage objects from a nested array. Each
 * getJSONObject* method builds a fresh JSONObject from the current fields and image list. They
 * differ in whether the id is included, whether images carry a URL, Base64 text or edit flags, and
 * under which key the array is written.
 */
package classes;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderAttempt implements Serializable {


    @JsonProperty("id")
    private int id;
    @JsonProperty("received_by")
    private String received_by;
    @JsonProperty("nric")
    private String nric;
    @JsonProperty("srno")
    private String srno;
    @JsonProperty("reason")
    private String reason;
    @JsonProperty("note")
    private String note;
    @JsonProperty("submitted_time")
    private String submitted_time;
    @JsonProperty("latitude")
    private Double latitude;
    @JsonProperty("longitude")
    private Double longitude;

    /**
     * Returns the list itself, so a caller that adds or removes images changes what every
     * serializer below writes.
     */
    public List<OrderAttemptImage> getmOrderAttemptImages() {
        return mOrderAttemptImages;
    }

    public void setmOrderAttemptImages(List<OrderAttemptImage> mOrderAttemptImages) {
        this.mOrderAttemptImages = mOrderAttemptImages;
    }

    /**
     * Starts as an empty list, so the serializers can loop over it when no images were parsed. It
     * must not be set to null, because every serializer calls size() on it.
     */
    @JsonProperty("order_attempt_image")
    private List<OrderAttemptImage> mOrderAttemptImages = new ArrayList<>();

    private  List<OrderAttemptImage>  mOrderAttemptImagesEditRemove = new ArrayList<>();

    public OrderAttempt() {

    }

    /**
     * Stores both lists as given, without copying, so later changes made by the caller show
     * through here.
     */
    public OrderAttempt(int id, String received_by, String nric, String srno, String reason, String note, String submitted_time, Double latitude, Double longitude
    ,List<OrderAttemptImage> mOrderAttemptImages,List<OrderAttemptImage>  mOrderAttemptImagesEditRemove) {
        this.id = id;
        this.received_by = received_by;
        this.nric = nric;
        this.srno = srno;
        this.reason = reason;
        this.note = note;
        this.submitted_time = submitted_time;
        this.latitude = latitude;
        this.longitude = longitude;

        this.mOrderAttemptImages =mOrderAttemptImages;
        this.mOrderAttemptImagesEditRemove =mOrderAttemptImagesEditRemove;
    }


    /**
     * String fields fall back to "" when missing or null, but submitted_time, latitude and
     * longitude fall back to null, which keeps an absent value apart from a real one. The id is
     * checked only for presence: a present JSON null id reaches getInt, which throws
     * JSONException.
     */
    public OrderAttempt(JSONObject object) throws JSONException {

        id = !object.has("id") ? 0 : object.getInt("id");
        received_by = !object.has("received_by") || object.isNull("received_by") ? "" : object.getString("received_by");
        nric = !object.has("nric") || object.isNull("nric") ? "" : object.getString("nric");
        srno = !object.has("srno") || object.isNull("srno") ? "" : object.getString("srno");
        reason = !object.has("reason") || object.isNull("reason") ? "" : object.getString("reason");
        note = !object.has("note") || object.isNull("note") ? "" : object.getString("note");
        submitted_time = !object.has("submitted_time") || object.isNull("submitted_time") ? null : object.getString("submitted_time");
        latitude = !object.has("latitude") || object.isNull("latitude") ? null : object.getDouble("latitude");
        longitude = !object.has("longitude") || object.isNull("longitude") ? null : object.getDouble("longitude");


        // Images are read from "order_attempts_images". Each element becomes an OrderAttemptImage
        // appended to the list initialised at the field, so an array of two objects gives two
        // images.
        if (!object.has("order_attempts_images") || object.isNull("order_attempts_images")) {

        } else {
            JSONArray itemarray = object.getJSONArray("order_attempts_images");
            Log.i("itemarray",""+itemarray);
            for (int i1 = 0; i1 < itemarray.length(); i1++) {
                mOrderAttemptImages.add(new OrderAttemptImage(itemarray.getJSONObject(i1)));
            }

        }



    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReceived_by() {
        return received_by;
    }

    public void setReceived_by(String received_by) {
        this.received_by = received_by;
    }

    public String getNric() {
        return nric;
    }

    public void setNric(String nric) {
        this.nric = nric;
    }

    public String getSrno() {
        return srno;
    }

    public void setSrno(String srno) {
        this.srno = srno;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSubmitted_time() {
        return submitted_time;
    }

    public void setSubmitted_time(String submitted_time) {
        this.submitted_time = submitted_time;
    }

    public Double getLatitude() {
        return latitude;
    }

    /**
     * Two overloads exist: a primitive argument picks this one and is boxed, while the Double
     * version below also accepts null.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }


    /**
     * Writes the attempt fields without the id. Each image is written as its URL under "image_url"
     * together with is_signature and description, all inside the "order_attempt_image" array. A
     * null latitude, longitude or submitted_time is not written, because org.json removes a key
     * when put is given null.
     */
    public JSONObject getJSONObjectJobSteps() {
        JSONObject object = new JSONObject();

        // Any JSONException ends the filling early and is swallowed, so the caller gets the keys
        // already put instead of an exception.
        try {
            object.put("received_by", this.received_by);
            object.put("srno", this.srno);
            object.put("nric", this.nric);
            object.put("reason", this.reason);
            object.put("note", this.note);
            object.put("submitted_time", this.submitted_time);

            object.put("latitude", this.latitude);
            object.put("longitude", this.longitude);
            JSONArray jsonArray = new JSONArray();
            JSONObject object1;
            for (int i = 0; i < getmOrderAttemptImages().size(); i++) {
                object1 = new JSONObject();
                object1.put("image_url", getmOrderAttemptImages().get(i).getUrl());
                object1.put("is_signature", getmOrderAttemptImages().get(i).isSignature());
                object1.put("description", getmOrderAttemptImages().get(i).getNote());
                jsonArray.put(object1);
            }
            object.put("order_attempt_image", jsonArray);

        } catch (JSONException e) {
        }


        return object;
    }


    /**
     * Writes the same fields as getJSONObjectJobSteps and no id, but each image is sent as its
     * Base64 text under "raw" and the array goes under "order_attempt_image_base64". An image
     * whose getBase64 is null loses its "raw" key.
     */
    public JSONObject getJSONObject() {
        JSONObject object = new JSONObject();

        try {
            object.put("received_by", this.received_by);
            object.put("srno", this.srno);
            object.put("nric", this.nric);
            object.put("reason", this.reason);
            object.put("note", this.note);
            object.put("submitted_time", this.submitted_time);

            object.put("latitude", this.latitude);
            object.put("longitude", this.longitude);
            JSONArray jsonArray = new JSONArray();
            JSONObject object1;
            for (int i = 0; i < getmOrderAttemptImages().size(); i++) {
                object1 = new JSONObject();
                object1.put("raw", getmOrderAttemptImages().get(i).getBase64());
                object1.put("is_signature", getmOrderAttemptImages().get(i).isSignature());
                object1.put("description", getmOrderAttemptImages().get(i).getNote());
                jsonArray.put(object1);
            }
            object.put("order_attempt_image_base64", jsonArray);

        } catch (JSONException e) {
        }


        return object;
    }

    /**
     * Includes the id as "order_attempt_id". Each image is given by its URL under "image_url".
     */
    public JSONObject getJSONObjectURLWithID() {
        JSONObject object = new JSONObject();

        try {
            // The id is written even when it is 0, which is the value left by a JSON input without
            // "id".
            object.put("order_attempt_id", this.id);
            object.put("received_by", this.received_by);
            object.put("srno", this.srno);
            object.put("nric", this.nric);
            object.put("reason", this.reason);
            object.put("note", this.note);
            object.put("submitted_time", this.submitted_time);
            object.put("latitude", this.latitude);
            object.put("longitude", this.longitude);
            JSONArray jsonArray = new JSONArray();
            JSONObject object1;
            for (int i = 0; i < getmOrderAttemptImages().size(); i++) {
                object1 = new JSONObject();
                object1.put("image_url", getmOrderAttemptImages().get(i).getUrl());
                object1.put("is_signature", getmOrderAttemptImages().get(i).isSignature());
                object1.put("description", getmOrderAttemptImages().get(i).getNote());
                jsonArray.put(object1);
            }
            object.put("order_attempt_image", jsonArray);

        } catch (JSONException e) {
        }


        return object;
    }

    /**
     * Base64 counterpart of getJSONObjectURLWithID: the id comes first as "order_attempt_id", and
     * the images go under "order_attempt_image_base64" with their text in "raw".
     */
    public JSONObject getJSONObjectWithID() {
        JSONObject object = new JSONObject();

        try {
            object.put("order_attempt_id", this.id);
            object.put("received_by", this.received_by);
            object.put("srno", this.srno);
            object.put("nric", this.nric);
            object.put("reason", this.reason);
            object.put("note", this.note);
            object.put("submitted_time", this.submitted_time);
            object.put("latitude", this.latitude);
            object.put("longitude", this.longitude);
            JSONArray jsonArray = new JSONArray();
            JSONObject object1;
            for (int i = 0; i < getmOrderAttemptImages().size(); i++) {
                object1 = new JSONObject();
                object1.put("raw", getmOrderAttemptImages().get(i).getBase64());
                object1.put("is_signature", getmOrderAttemptImages().get(i).isSignature());
                object1.put("description", getmOrderAttemptImages().get(i).getNote());
                jsonArray.put(object1);
            }
            object.put("order_attempt_image_base64", jsonArray);

        } catch (JSONException e) {
        }


        return object;
    }
    /**
     * Sends only the id and the Base64 images, leaving out all text and location fields. For id 12
     * and one image the result is
     * {"order_attempt_id":12,"order_attempt_image_base64":[{"raw":…,"is_signature":…,"description":…}]}.
     */
    public JSONObject getJSONObjectWithIDRepeatImage() {
        JSONObject object = new JSONObject();

        try {
            object.put("order_attempt_id", this.id);

            JSONArray jsonArray = new JSONArray();
            JSONObject object1;
            for (int i = 0; i < getmOrderAttemptImages().size(); i++) {
                object1 = new JSONObject();
                object1.put("raw", getmOrderAttemptImages().get(i).getBase64());
                object1.put("is_signature", getmOrderAttemptImages().get(i).isSignature());
                object1.put("description", getmOrderAttemptImages().get(i).getNote());
                jsonArray.put(object1);
            }
            object.put("order_attempt_image_base64", jsonArray);

        } catch (JSONException e) {
        }


        return object;
    }


    /**
     * Describes changes to images that are already stored, not new uploads. Each entry names the
     * image by its id under "attempt_image_id" and carries its remove flag, with no image data.
     * The array is still written under "order_attempt_image_base64", the same key the upload
     * methods use.
     */
    public JSONObject getJSONObjectEditRemove() {
        JSONObject object = new JSONObject();

        try {
            object.put("order_attempt_id", this.id);

            JSONArray jsonArray = new JSONArray();
            JSONObject object1;
            for (int i = 0; i < getmOrderAttemptImages().size(); i++) {
                object1 = new JSONObject();
                object1.put("attempt_image_id", getmOrderAttemptImages().get(i).getId());
                object1.put("remove", getmOrderAttemptImages().get(i).isRemove());
                object1.put("is_signature", getmOrderAttemptImages().get(i).isSignature());
                object1.put("description", getmOrderAttemptImages().get(i).getNote());
                jsonArray.put(object1);
            }
            object.put("order_attempt_image_base64", jsonArray);

        } catch (JSONException e) {
        }


        return object;
    }

    /**
     * Like getJSONObjectWithIDRepeatImage but without the id, so the object holds only the image
     * array.
     */
    public JSONObject getJSONObjectImageOnly() {
        JSONObject object = new JSONObject();

        try {

            JSONArray jsonArray = new JSONArray();
            JSONObject object1;
            for (int i = 0; i < getmOrderAttemptImages().size(); i++) {
                object1 = new JSONObject();
                object1.put("raw", getmOrderAttemptImages().get(i).getBase64());
                object1.put("is_signature", getmOrderAttemptImages().get(i).isSignature());
                object1.put("description", getmOrderAttemptImages().get(i).getNote());
                jsonArray.put(object1);
            }
            object.put("order_attempt_image_base64", jsonArray);

        } catch (JSONException e) {
        }


        return object;
    }
}
