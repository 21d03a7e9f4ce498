/*
 * Copies one status entry out of JSON at construction into read-only fields; LoginActivity builds
 * one per "order_statuses" entry of the company settings reply. Each key is checked for presence
 * and null first.
 */
package classes;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order status of the company ("Assigned", "In Progress", ...), as the company settings call
 * gives it and the OrderStatus table keeps it. Missing or null keys give 0, "" or false.
 */
public class OrderStatus implements Serializable {

    private int orderStatusId;
    private String orderStatusName;
    private int orderGeneralId;
    private boolean orderIsActive;
    private String orderViewName;

    public OrderStatus(JSONObject object) throws JSONException {

        // For example, "order_status_id": null gives 0, like a missing key.
        orderStatusId = !object.has("order_status_id") || object.isNull("order_status_id") ? 0 : object.getInt("order_status_id");
        orderStatusName = !object.has("order_status_name") || object.isNull("order_status_name") ? "" : object.getString("order_status_name");
        orderGeneralId = !object.has("order_general_id") || object.isNull("order_general_id") ? 0 : object.getInt("order_general_id");
        // getBoolean takes true, false or their text forms, so "true" gives true, while a number
        // such as 1 throws JSONException.
        orderIsActive = !object.has("order_is_active") || object.isNull("order_is_active") ? false : object.getBoolean("order_is_active");
        orderViewName = !object.has("order_view_name") || object.isNull("order_view_name") ? "" : object.getString("order_view_name");
    }

    public int getOrderStatusId() {
        return orderStatusId;
    }

    public String getOrderStatusName() {
        return orderStatusName;
    }

    public int getOrderGeneralId() {
        return orderGeneralId;
    }

    public boolean isOrderIsActive() {
        return orderIsActive;
    }

    public String getOrderViewName() {
        return orderViewName;
    }
}
