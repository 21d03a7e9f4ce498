/*
 * Holds one image of an order attempt: a URL, Base64 text, a description, signature and remove
 * flags, and an id. Each constructor fills a different subset: values parsed from JSON, a new
 * upload from a URL or a Base64 string, or an edit entry with id and remove flag. OrderAttempt's
 * serializers then read whichever fields their request shape needs.
 */
package classes;

import com.zennorix.mobileprinter.Utils.LogCustom;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAttemptImage implements Serializable {

    String mUrl;
    String mBase64;

    String mNote;
    boolean isSignature;
    boolean isRemove;
    int id;


    /**
     * Reads each key only when it is present and not null, and otherwise leaves the field at its
     * default. Base64 and isRemove are never set here. Any Throwable, such as a wrongly typed
     * value, is logged and keeps the fields read before it.
     */
    public OrderAttemptImage(JSONObject image) {
        try {
            if (!image.has("image_url") || image.isNull("image_url")) {

            } else {
                mUrl = image.getString("image_url");
            }

            if (!image.has("description") || image.isNull("description")) {

            } else {
                mNote = image.getString("description");
            }

            if (!image.has("is_signature") || image.isNull("is_signature")) {

            } else {
                isSignature = image.getBoolean("is_signature");
            }

            if (!image.has("id") || image.isNull("id")) {

            } else {
                id = image.getInt("id");
            }


        } catch (Throwable e) {
            LogCustom.e(e);
        }
    }


    public OrderAttemptImage(String mUrl, String mNote) {
        this.mUrl = mUrl;
        this.mNote = mNote;
        this.mBase64 = "";


    }


    public OrderAttemptImage(String mBase64) {
        this.mUrl = "";
        this.mNote = "";
        this.mBase64 = mBase64;

    }

    /**
     * The URL argument is stored as the Base64 text too, so getBase64 returns the same string as
     * getUrl.
     */
    public OrderAttemptImage(String mUrl, String mNote, boolean isSignature) {
        this.mUrl = mUrl;
        this.mNote = mNote;
        this.mBase64 = mUrl;

        this.isSignature = isSignature;
    }

    /**
     * URL and Base64 stay null here; this form carries only the id, flags and note that
     * getJSONObjectEditRemove writes.
     */
    public OrderAttemptImage(String mNote, int id, boolean isRemove, boolean isSignature) {

        this.mNote = mNote;
        this.id = id;
        this.isRemove = isRemove;

        this.isSignature = isSignature;
    }


    public String getBase64() {
        return mBase64;
    }

    public String getNote() {
        return mNote;
    }

    public void setBase64(String base64) {
        this.mBase64 = base64;
    }

    public void setNote(String mNote) {
        this.mNote = mNote;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public boolean isSignature() {
        return isSignature;
    }

    public void setSignature(boolean signature) {
        isSignature = signature;
    }

    public boolean isRemove() {
        return isRemove;
    }

    public void setRemove(boolean remove) {
        isRemove = remove;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Writes only the URL, description and signature flag. A null URL or description is left out,
     * because org.json drops null values.
     */
    public JSONObject getJSONObject() {
        JSONObject object = new JSONObject();

        try {
            object.put("image_url", this.mUrl);
            object.put("description", this.mNote);
            object.put("is_signature", this.isSignature);
        } catch (JSONException e) {

        }

        return object;
    }


}
