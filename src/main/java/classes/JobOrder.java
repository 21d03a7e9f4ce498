/*
 * Builds one order and its children from JSON in a single pass: each "job_steps" entry becomes a
 * JobSteps and each "order_details" entry an OrderDetails, each reading its own keys. Afterwards
 * only isDelivery and selected change through setters, and the list getters return the live lists,
 * so a caller that edits them edits the order. Serializing the order for an Intent carries the
 * child lists along, which needs every child type to be Serializable too.
 */
package classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order (job) as the job list, GET /api/orders/{id} and the batch update reply give it. Its
 * job steps come from "job_steps" and its item lines from "order_details". Missing or null keys
 * give 0 or "", and empty lists.
 */
public class JobOrder implements Serializable {

    /**
     * Read from the "id" key, not "order_id".
     */
    private int orderId;
    private String orderNumber;
    private int orderStatusId;
    private String itemTrackingNumber;
    private String description;
    private String companyName;
    private String dropOffDate;
    private String dropOffTime;
    private String dropOffTimeEnd;
    private int dropOffWorkerId;
    private int wmsOrderId;
    private String dropOffTo;
    private String dropOffDesc;
    // Set by the job list for acknowledged and completed jobs, never read from JSON.
    private boolean isDelivery = true;
    /**
     * Not in the JSON; every new order starts unselected.
     */
    private boolean selected;
    /**
     * Created with the object, so a missing or null array leaves an empty list, never null.
     */
    private List<JobSteps> jobStepsArrayList = new ArrayList<>();
    private List<OrderDetails> orderDetailsArrayList = new ArrayList<>();

    public JobOrder(JSONObject object) throws JSONException {

        // For example, {"id": 42} gives orderId 42, and {"id": null} gives 0.
        orderId = !object.has("id") || object.isNull("id") ? 0 : object.getInt("id");
        orderNumber = !object.has("order_number") || object.isNull("order_number") ? "" : object.getString("order_number");
        orderStatusId = !object.has("order_status_id") || object.isNull("order_status_id") ? 0 : object.getInt("order_status_id");
        itemTrackingNumber = !object.has("item_tracking_number") || object.isNull("item_tracking_number") ? "" : object.getString("item_tracking_number");
        description = !object.has("description") || object.isNull("description") ? "" : object.getString("description");
        companyName = !object.has("company_name") || object.isNull("company_name") ? "" : object.getString("company_name");
        // Dates and times stay as the server's text; nothing here parses them.
        dropOffDate = !object.has("drop_off_date") || object.isNull("drop_off_date") ? "" : object.getString("drop_off_date");
        dropOffTime = !object.has("drop_off_time") || object.isNull("drop_off_time") ? "" : object.getString("drop_off_time");
        dropOffTimeEnd = !object.has("drop_off_time_end") || object.isNull("drop_off_time_end") ? "" : object.getString("drop_off_time_end");
        dropOffWorkerId = !object.has("drop_off_worker_id") || object.isNull("drop_off_worker_id") ? 0 : object.getInt("drop_off_worker_id");
        wmsOrderId = !object.has("wms_order_id") || object.isNull("wms_order_id") ? 0 : object.getInt("wms_order_id");
        dropOffTo = !object.has("drop_off_to") || object.isNull("drop_off_to") ? "" : object.getString("drop_off_to");
        dropOffDesc = !object.has("drop_off_description") || object.isNull("drop_off_description") ? "" : object.getString("drop_off_description");

        // A missing or null "job_steps" leaves the list empty; an entry that is not an object
        // makes getJSONObject throw, and the whole order fails with it.
        if (object.has("job_steps") && !object.isNull("job_steps")) {
            JSONArray steps = object.getJSONArray("job_steps");
            // Steps keep the array's order; nothing sorts them by order_sequence.
            for (int i = 0; i < steps.length(); i++) {
                jobStepsArrayList.add(new JobSteps(steps.getJSONObject(i)));
            }
        }
        if (object.has("order_details") && !object.isNull("order_details")) {
            JSONArray details = object.getJSONArray("order_details");
            // Same handling as the steps: one OrderDetails per entry, in array order.
            for (int i = 0; i < details.length(); i++) {
                orderDetailsArrayList.add(new OrderDetails(details.getJSONObject(i)));
            }
        }
    }

    public int getOrderId() {
        return orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public int getOrderStatusId() {
        return orderStatusId;
    }

    public String getItemTrackingNumber() {
        return itemTrackingNumber;
    }

    public String getDescription() {
        return description;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDropOffDate() {
        return dropOffDate;
    }

    public String getDropOffTime() {
        return dropOffTime;
    }

    public String getDropOffTimeEnd() {
        return dropOffTimeEnd;
    }

    public int getDropOffWorkerId() {
        return dropOffWorkerId;
    }

    public int getWmsOrderId() {
        return wmsOrderId;
    }

    public String getDropOffTo() {
        return dropOffTo;
    }

    public String getDropOffDesc() {
        return dropOffDesc;
    }

    public boolean isDelivery() {
        return isDelivery;
    }

    public void setIsDelivery(boolean isDelivery) {
        this.isDelivery = isDelivery;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * A plain field, so it travels with the rest of the order when serialized.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<JobSteps> getJobStepsArrayList() {
        return jobStepsArrayList;
    }

    public List<OrderDetails> getOrderDetailsArrayList() {
        return orderDetailsArrayList;
    }
}
