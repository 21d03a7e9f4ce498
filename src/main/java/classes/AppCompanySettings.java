/*
 * Holds one settings rule: an id, a rule text, an enabled flag, a pair of status ids and two flags
 * for man-power workers and required scanning. It is filled either by Jackson, which skips unknown
 * JSON properties, or by the JSONObject constructor. After that it is read and changed only
 * through plain getters and setters.
 */
package classes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppCompanySettings implements Serializable, Cloneable {

    private int id;
    private String rule;
    private boolean enable;
    private int currentStatus;
    private int toStatus;
    private boolean isManPowerWorker;

    public boolean isScanRequired() {
        return isScanRequired;
    }

    public void setScanRequired(boolean scanRequired) {
        isScanRequired = scanRequired;
    }

    /**
     * Filled from "is_scan_required" by the JSONObject constructor, and false when that key is
     * absent or null.
     */
    private boolean isScanRequired;

    public AppCompanySettings() {

    }

    /**
     * Every field follows the same rule: when the key is missing or holds JSON null a default is
     * used (0, "" or false), otherwise the typed getter reads it and throws JSONException if the
     * value cannot be converted. For example {"id":7,"enable":null} gives id 7, enable false, rule
     * "" and both statuses 0. The two statuses come from the keys current_status_general_id and
     * to_status_general_id.
     */
    public AppCompanySettings(JSONObject object) throws JSONException {

        id = !object.has("id") || object.isNull("id") ? 0 : object.getInt("id");
        rule = !object.has("rule") || object.isNull("rule") ? "" : object.getString("rule");
        enable = !object.has("enable") || object.isNull("enable") ? false : object.getBoolean("enable");
        currentStatus = !object.has("current_status_general_id") || object.isNull("current_status_general_id") ? 0 : object.getInt("current_status_general_id");
        toStatus = !object.has("to_status_general_id") || object.isNull("to_status_general_id") ? 0 : object.getInt("to_status_general_id");
        isManPowerWorker = !object.has("is_man_power_worker") || object.isNull("is_man_power_worker") ? false : object.getBoolean("is_man_power_worker");
        isScanRequired = !object.has("is_scan_required") || object.isNull("is_scan_required") ? false : object.getBoolean("is_scan_required");

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public int getToStatus() {
        return toStatus;
    }

    public void setToStatus(int toStatus) {
        this.toStatus = toStatus;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isManPowerWorker() {
        return isManPowerWorker;
    }

    public void setManPowerWorker(boolean manPowerWorker) {
        isManPowerWorker = manPowerWorker;
    }


}
