/*
 * Copies one order line out of JSON once, at construction, into fields that only have getters.
 * Each key is checked for presence and null before it is read, so only a value that cannot be
 * taken as the field's type throws JSONException.
 */
package classes;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of a warehouse delivery order, from the "order_details" of GET
 * /worker/api/scan/do_out. It travels in Intents as a Serializable, so it keeps no JSON fields.
 * Missing or null keys give 0 or "".
 */
public class DeliveryOrderDetails implements Serializable {

    private int quantity;
    /**
     * Taken as sent: balance is read from its own key, not worked out from quantity and
     * quantity_scanned.
     */
    private int quantity_scanned;
    private int balance;
    private String part_no;
    private String lot_no;
    private String serial_no;
    private String location;
    private String remarks;

    public DeliveryOrderDetails(JSONObject object) throws JSONException {

        // For example, "quantity": null gives 0 and "quantity": "5" gives 5, since getInt also
        // accepts numeric text.
        quantity = !object.has("quantity") || object.isNull("quantity") ? 0 : object.getInt("quantity");
        quantity_scanned = !object.has("quantity_scanned") || object.isNull("quantity_scanned") ? 0 : object.getInt("quantity_scanned");
        balance = !object.has("balance") || object.isNull("balance") ? 0 : object.getInt("balance");
        // getString turns other values into text, so a part_no of 1234 arrives as "1234".
        part_no = !object.has("part_no") || object.isNull("part_no") ? "" : object.getString("part_no");
        lot_no = !object.has("lot_no") || object.isNull("lot_no") ? "" : object.getString("lot_no");
        serial_no = !object.has("serial_no") || object.isNull("serial_no") ? "" : object.getString("serial_no");
        location = !object.has("location") || object.isNull("location") ? "" : object.getString("location");
        remarks = !object.has("remarks") || object.isNull("remarks") ? "" : object.getString("remarks");
    }

    public int getQuantity() {
        return quantity;
    }

    public int getQuantity_scanned() {
        return quantity_scanned;
    }

    public int getBalance() {
        return balance;
    }

    public String getPart_no() {
        return part_no;
    }

    public String getLot_no() {
        return lot_no;
    }

    public String getSerial_no() {
        return serial_no;
    }

    public String getLocation() {
        return location;
    }

    public String getRemarks() {
        return remarks;
    }
}
