/*
 * Reads one job step from JSON at construction, then nests an OrderAttempt per "order_attempts"
 * entry in array order. Fields only have getters, and the attempts getter hands out the live list,
 * so edits through it change the step.
 */
package classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One job step of an order, nested in the order's "job_steps" or alone in the "result" of
 * GET /api/job_steps/{id}. Its attempts come from "order_attempts". Missing or null keys give 0
 * or "".
 */
public class JobSteps implements Serializable {

    private int id;
    private String job_step_name;
    private int job_step_status_id;
    private String location;
    private int order_sequence;
    /**
     * From "order_id"; id itself comes from "id".
     */
    private int orderId;
    /**
     * Starts empty, so a step without attempts gives an empty list, never null.
     */
    private List<OrderAttempt> mOrderAttemptsList = new ArrayList<>();

    public JobSteps(JSONObject object) throws JSONException {

        id = !object.has("id") || object.isNull("id") ? 0 : object.getInt("id");
        job_step_name = !object.has("job_step_name") || object.isNull("job_step_name") ? "" : object.getString("job_step_name");
        // For example, "job_step_status_id": "3" gives 3, and a missing key gives 0.
        job_step_status_id = !object.has("job_step_status_id") || object.isNull("job_step_status_id") ? 0 : object.getInt("job_step_status_id");
        location = !object.has("location") || object.isNull("location") ? "" : object.getString("location");
        order_sequence = !object.has("order_sequence") || object.isNull("order_sequence") ? 0 : object.getInt("order_sequence");
        orderId = !object.has("order_id") || object.isNull("order_id") ? 0 : object.getInt("order_id");

        // A missing or null array leaves the list empty; an entry that is not an object makes the
        // constructor throw JSONException.
        if (object.has("order_attempts") && !object.isNull("order_attempts")) {
            JSONArray attempts = object.getJSONArray("order_attempts");
            for (int i = 0; i < attempts.length(); i++) {
                mOrderAttemptsList.add(new OrderAttempt(attempts.getJSONObject(i)));
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getJob_step_name() {
        return job_step_name;
    }

    public int getJob_step_status_id() {
        return job_step_status_id;
    }

    public String getLocation() {
        return location;
    }

    public int getOrder_sequence() {
        return order_sequence;
    }

    public int getOrderId() {
        return orderId;
    }

    /**
     * The live list, not a copy.
     */
    public List<OrderAttempt> getmOrderAttemptsList() {
        return mOrderAttemptsList;
    }
}
