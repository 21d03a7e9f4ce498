/*
 * Holds an order image's URL and note, read from the keys "order_image_url" and "note" of a
 * JSONObject and afterwards changed only through setters.
 */
package classes;

import com.zennorix.mobileprinter.Utils.LogCustom;

import java.io.Serializable;

import org.json.JSONObject;

public class OrderImage implements Serializable {

    String mUrl;
    String mNote;


    /**
     * A missing or null key leaves that field null, and any thrown error is logged instead of
     * passed on.
     */
    public OrderImage(JSONObject image) {
        try {
            if (!image.has("order_image_url") || image.isNull("order_image_url")) {

            } else {
                mUrl = image.getString("order_image_url");
            }

            if (!image.has("note") || image.isNull("note")) {

            } else {
                mNote = image.getString("note");
            }


        } catch (Throwable e) {
            LogCustom.e(e);
        }
    }


    public String getNote() {
        return mNote;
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


}
