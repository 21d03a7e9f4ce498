/*
 * Pairs a tracking number with a checked state, set by the two-argument constructor or the
 * setters. The JSON constructor reads nothing from its argument, leaving the number null and the
 * state false.
 */
package classes;

import android.os.Parcel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingOrderCheckBox implements Serializable {

    private boolean isChecked;
    private String trackingNumber;


    public TrackingOrderCheckBox(JSONObject json) throws JSONException {
    }

    public TrackingOrderCheckBox(){};
    public TrackingOrderCheckBox(String trackingNumber, boolean isChecked) {
        this.trackingNumber = trackingNumber;
        this.isChecked = isChecked;
    }

    /**
     * Reads a byte, where nonzero means checked, and then a string, so whatever wrote the Parcel
     * must write them in that same order.
     */
    protected TrackingOrderCheckBox(Parcel in) {
        isChecked = in.readByte() != 0;
        trackingNumber = in.readString();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

}
