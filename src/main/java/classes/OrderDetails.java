/*
 * Reads one item line from JSON once, at construction, into fields with getters only; each key is
 * checked for presence and null before it is read.
 */
package classes;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item line of an order, read from the order's "order_details" under the keys the app posts
 * back in a batch update. Missing or null keys give 0 or "".
 */
public class OrderDetails implements Serializable {

    private int orderDetailsId;
    private String orderDescription;
    private int quantity;
    private double weight;
    private String remarks;
    private String updated_at;

    public OrderDetails(JSONObject object) throws JSONException {

        // The key is "order_detail_id", singular, unlike the field name.
        orderDetailsId = !object.has("order_detail_id") || object.isNull("order_detail_id") ? 0 : object.getInt("order_detail_id");
        // Read from the line's own "description" key.
        orderDescription = !object.has("description") || object.isNull("description") ? "" : object.getString("description");
        quantity = !object.has("quantity") || object.isNull("quantity") ? 0 : object.getInt("quantity");
        // getDouble takes numbers or numeric text, so 2 gives 2.0 and "2.5" gives 2.5; a missing
        // key gives 0.
        weight = !object.has("weight") || object.isNull("weight") ? 0 : object.getDouble("weight");
        remarks = !object.has("remarks") || object.isNull("remarks") ? "" : object.getString("remarks");
        // Kept as text; nothing here parses the timestamp.
        updated_at = !object.has("updated_at") || object.isNull("updated_at") ? "" : object.getString("updated_at");
    }

    public int getOrderDetailsId() {
        return orderDetailsId;
    }

    public String getOrderDescription() {
        return orderDescription;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getWeight() {
        return weight;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
