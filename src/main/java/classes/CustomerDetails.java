/*
 * Holds a customer parsed from a JSONObject: its id, company name, reference number and, when
 * present, the id and name of a nested scan setting. The constructor logs the raw input and reads
 * each key only when it exists and is not JSON null. The getters and setters then expose the
 * values.
 */
package classes;

import android.util.Log;

import com.zennorix.mobileprinter.Utils.LogCustom;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetails implements Serializable {

    private String company_name;
    private int idScanSetting;
    private String nameScanSetting;
    private int customer_id;

    public String getReference_no() {
        return reference_no;
    }

    public void setReference_no(String reference_no) {
        this.reference_no = reference_no;
    }

    private String reference_no;

    /**
     * Keeps the nested "scan_setting" object as it was read, and stays null when that key is
     * absent or null.
     */
    JSONObject scan_settingJSON;

    public CustomerDetails() {

    }

    /**
     * Missing or null keys leave different defaults: customer_id becomes 0 and company_name
     * becomes "", while reference_no stays null.
     */
    public CustomerDetails(JSONObject object) throws JSONException {
        Log.i("","Delivery order:"+object);
        if (!object.has("id") || object.isNull("id")) {
            customer_id = 0;
        } else {
            customer_id = object.getInt("id");
        }

        if (!object.has("company_name") || object.isNull("company_name")) {
            LogCustom.i("CustomerName","is : "+company_name);
            company_name = "";
        } else {
            company_name = object.getString("company_name");
        }
        if (!object.has("reference_no") || object.isNull("reference_no")) {

        } else {
            reference_no = object.getString("reference_no");

        }
        // The scan setting is optional: without it idScanSetting stays 0 and nameScanSetting stays
        // null. Each inner key is also checked on its own, so {"scan_setting":{"id":3}} gives id 3
        // and a null name.
        if (!object.has("scan_setting") || object.isNull("scan_setting")) {

        } else {
            scan_settingJSON =object.getJSONObject("scan_setting");

            if (!scan_settingJSON.has("id") || scan_settingJSON.isNull("id")) {

            } else {
                idScanSetting = scan_settingJSON.getInt("id");
            }
            if (!scan_settingJSON.has("name") || scan_settingJSON.isNull("name")) {

            } else {
                nameScanSetting = scan_settingJSON.getString("name");
            }


        }

    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public int getIdScanSetting() {
        return idScanSetting;
    }

    public void setIdScanSetting(int idScanSetting) {
        this.idScanSetting = idScanSetting;
    }

    public String getNameScanSetting() {
        return nameScanSetting;
    }

    public void setNameScanSetting(String nameScanSetting) {
        this.nameScanSetting = nameScanSetting;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

}
