/*
 * Lets a user pick a company, then one of that company's outbound delivery orders, then fetches
 * that order's details and opens them in DeliveryOrderDetailActivity. Tapping the company row runs
 * runnableGetCompanyName, whose inline callback fills a company picker; picking one stores its id,
 * saves its scan setting and enables the order row. The order row and the search button call
 * getReferenceNumber and getDetailListDO, whose replies both reach onRESTResult and are told apart
 * by request code 1 or 2. The steps share state through fields: the chosen company and order, the
 * current progressDialog, and the texts read when an error or empty dialog is built.
 */
package com.tallalin.taskme.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.daldeto.httpService.RestManagerFactory;
import app.daldeto.httpService.exceptions.NoInternetConnectionException;
import app.daldeto.httpService.listeners.OnHttpEventListener;
import app.daldeto.httpService.listeners.OnRESTResultCallback;
import app.daldeto.httpService.model.HttpConnection;
import app.daldeto.httpService.services.RestManager;

import classes.CustomerDetails;
import classes.DeliveryOrderDetails;
import classes.WebServiceWMS;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.zennorix.mobileprinter.Utils.AndroidOp;
import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Activity.HomeActivity.DrawerActivity;
import com.tallalin.taskme.Activity.WMSActivity.DeliveryOrderDetailActivity;
import com.tallalin.taskme.Constants;
import com.tallalin.taskme.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the callback and HTTP event listener for its own rest manager, so order-list and
 * order-detail replies come back to onRESTResult here.
 */
public class ScanDoFragment extends Fragment implements OnRESTResultCallback, OnHttpEventListener{

    /**
     * Set in onAttach, which runs before onCreateView; the rest manager, preferences, adapters and
     * pickers are all built with it as their Context.
     */
    private Activity mActivity;
    private RestManager restManager;
    /**
     * Holds the last connection built by getReferenceNumber or getDetailListDO; each call replaces
     * it.
     */
    HttpConnection connection;

    /**
     * Named preferences where the chosen company's scan setting is written under
     * name_scan_setting; the access token is read from the default preferences instead.
     */
    SharedPreferences settings;
    String accessToken, selectCompanyName, selectReferenceNumber, selectOutDate;
    /**
     * Id of the chosen company; it stays 0 until a company is picked, and both order requests put
     * it in the customer_id query value.
     */
    int companyId;
    Pair<String, String> pairHeader;

    Button btnSearchOrder;
    ListView lvReferenceNumber, lvCompanyName;
    AlertDialog alertReferenceNumber, alertCompanyName;
    TextView txt_companyName, txt_deliveryOrder, txt_dateOutDO;

    /**
     * Parallel lists filled row by row from each reply: index j of companyNameArray,
     * companyIdArray and nameScanSettingArray describes one company, and index j of
     * referenceNumberArray and outDateArray one order, so a picker position can be looked up in
     * each list.
     */
    ArrayList<String> referenceNumberArray, outDateArray, companyNameArray, nameScanSettingArray;
    ArrayAdapter<String> adpReferenceNumber, adpCompanyName;
    ArrayList<Integer> companyIdArray;

    /**
     * progressDialog points at the most recently shown progress dialog, and the result handlers
     * dismiss whatever it points at, so a second request started before the first one answers
     * takes over that reference.
     */
    SweetAlertDialog progressDialog,emptyDialog, errorDialog;
    /**
     * Read by getEmptyDataDialog and getErrorDialog when a dialog is built, so callers assign the
     * text before building it.
     */
    String textEmptyData = "", textErrorMessage = "";
    LinearLayout layout_companyName, layout_deliveryOrder;

    DeliveryOrderDetails deliveryOrderDetails;
    CustomerDetails customerDetails;

    /**
     * Assigned later in onCreateView than the click listener that runs it; this works because the
     * listener reads the field only when the row is tapped.
     */
    Runnable runnableGetCompanyName;

    /**
     * Requires the host to be a DrawerActivity, since the action bar title is set through that
     * cast; any other host would throw a ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((DrawerActivity) getActivity()).getSupportActionBar().setTitle("Search " + "Delivery Order Out");
        View view = inflater.inflate(R.layout.fragment_scando, container, false);

        // Registers this fragment as the event listener for every request sent through
        // restManager.
        restManager = RestManagerFactory.createRestManagerWithHttpEventListener(mActivity, this);

        settings = mActivity.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        // Read once per view creation, so a token stored later is only picked up when the view is
        // created again.
        accessToken = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("access_token", "");

        btnSearchOrder = (Button)view.findViewById(R.id.btnSearchOrder);
        layout_companyName = (LinearLayout)view.findViewById(R.id.layout_companyName);
        layout_deliveryOrder = (LinearLayout)view.findViewById(R.id.layout_deliveryOrder);

        txt_companyName = (TextView)view.findViewById(R.id.txt_companyName);
        txt_deliveryOrder = (TextView)view.findViewById(R.id.txt_deliveryOrder);
        txt_dateOutDO = (TextView)view.findViewById(R.id.txt_dateOutDO);

        // The order row starts disabled so orders cannot be requested before a company is chosen;
        // picking a company enables it.
        enabledDeliveryOrder(false);

        btnSearchOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click always sends the request; checkedAllInserted only changes the button
                // colour, so a search without a chosen order still goes out.
                getDetailListDO();
            }
        });

        layout_companyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the field so the company callback can dismiss it when the reply
                // arrives.
                progressDialog = showProgressDialog();
                // Runs the company request from the main thread; callWebService then hops to a
                // background thread and back before sending.
                AndroidOp.runOnMainThread(mActivity, runnableGetCompanyName);
            }
        });

        layout_deliveryOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("companyIDDO", "" + companyId);
                // Uses the id stored when a company was picked; the row stays disabled until then.
                getReferenceNumber(companyId);
            }
        });

        runnableGetCompanyName = new Runnable() {
            @Override
            public void run() {
                // A dedicated callback, so the company reply is handled here rather than in the
                // fragment's onRESTResult.
                OnRESTResultCallback onRESTResultCallback = new OnRESTResultCallback() {
                    @Override
                    public void onRESTResult(int i, int resultCode, String result) {
                        LogCustom.i(result, "resultCompanyName");
                        progressDialog.dismiss();
                        // A non-success reply is expected to carry a JSON body with an error
                        // field; if that fails to parse, the exception is only logged and no
                        // dialog follows the closed progress dialog.
                        if (resultCode != Constants.STATUS_RESPONSE_SUCCESS) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                textErrorMessage = jsonObject.getString("error");
                                showErrorDialog().show();

                            } catch (Exception e) {
                                LogCustom.e(e);
                            }

                        } else {
                            //result success with no include value

                            if(result.equalsIgnoreCase("")){
                                // A success with an empty body means the list has no customers,
                                // and a warning dialog says so.
                                textEmptyData = "No Result for Customer. Please try again";
                                showEmptyDataDialog().show();
                            }
                            //result success with include value
                            else if(!result.equalsIgnoreCase("")){
                                // Fresh lists on each load, so the picker shows only the latest
                                // reply and no rows from an earlier one.
                                companyNameArray = new ArrayList<String>();
                                companyIdArray = new ArrayList<Integer>();
                                nameScanSettingArray = new ArrayList<String>();

                                JSONObject jsonObject = null;
                                try{
                                    jsonObject = new JSONObject(result);
                                    // Expects an object with a result array; a missing array, or a
                                    // row without company_name or id, jumps to the catch below,
                                    // which reports it and skips the picker.
                                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        jsonObject = (JSONObject) jsonArray.get(j);
                                        // After the loop customerDetails refers to the object
                                        // built from the last row; the item click later overwrites
                                        // its id and scan setting with the picked company's
                                        // values.
                                        customerDetails = new CustomerDetails(jsonObject);

                                        String companyName = jsonObject.getString("company_name");
                                        // This local companyId shadows the field, so loading the
                                        // list does not change the currently chosen company.
                                        int companyId = jsonObject.getInt("id");
                                        companyNameArray.add(companyName);
                                        companyIdArray.add(companyId);
                                        nameScanSettingArray.add(customerDetails.getNameScanSetting());

                                        Log.i("companyName", "" + companyName);
                                        Log.i("companyId", "" + companyId);
                                    }

                                    // Logs every row's setting: customerDetails is still null
                                    // when the list is empty.
                                    Log.i("NameOfScanSetting", "" + nameScanSettingArray);

                                    // Cleared on each load so the new adapter draws the first row
                                    // red until a company is picked.
                                    selectCompanyName = "";
                                    adpCompanyName = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, companyNameArray){
                                        @Override
                                        public View getView (int position, View convertView, ViewGroup parent){
                                            View view =super.getView(position, convertView, parent);
                                            TextView textView=(TextView) view.findViewById(android.R.id.text1);

                                            // While nothing has been picked since the list was
                                            // loaded, only position 0 is coloured red; once
                                            // selectCompanyName is set, every row drawn afterwards
                                            // is green.
                                            if(selectCompanyName.equalsIgnoreCase("")){
                                                if(position==0){
                                                    textView.setTextColor(Color.RED);
                                                }
                                            }else{
                                                textView.setTextColor(Color.GREEN);
                                            }
                                            return view;
                                        }
                                    };

                                    lvCompanyName = new ListView(mActivity);
                                    lvCompanyName.setAdapter(adpCompanyName);
                                    AlertDialog.Builder alertBuilder1 = new AlertDialog.Builder(mActivity);

                                    lvCompanyName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                                            // Picking a company puts the order number and date
                                            // back to their placeholder texts and forgets the
                                            // order picked for the previous company, so
                                            // checkedAllInserted below greys the search button
                                            // until an order is chosen again.
                                            txt_deliveryOrder.setText(R.string.txtStringDONumber);
                                            txt_dateOutDO.setText(R.string.txtStringDateOut);
                                            selectReferenceNumber = null;

                                            // Position indexes the parallel lists, e.g. tapping
                                            // the third row reads companyNameArray.get(2) and
                                            // companyIdArray.get(2), which came from the same JSON
                                            // row.
                                            selectCompanyName = companyNameArray.get(position);
                                            companyId = companyIdArray.get(position);
                                            txt_companyName.setText(selectCompanyName);

                                            Log.i("companyNameSelect", selectCompanyName);
                                            Log.i("companyIdSelect", "" + companyId);

                                            customerDetails.setCustomer_id(companyId);
                                            customerDetails.setNameScanSetting(nameScanSettingArray.get(position));
                                            // commit writes synchronously, so the scan setting is
                                            // stored before the picker closes.
                                            settings.edit().putString("name_scan_setting", customerDetails.getNameScanSetting()).commit();

                                            // Enabling the order row here is what lets
                                            // getReferenceNumber run for this company.
                                            enabledDeliveryOrder(true);
                                            checkedAllInserted();
                                            alertCompanyName.dismiss();
                                        }
                                    });

                                    alertBuilder1.setView(lvCompanyName);
                                    alertBuilder1.setTitle("Name of Company");
                                    // Cancel closes the picker and leaves the previous selection
                                    // as it was.
                                    alertBuilder1.setNegativeButton("Cancel", null);

                                    alertCompanyName = alertBuilder1.create();
                                    alertCompanyName.show();

                                }catch (Exception e){
                                    LogCustom.e(e);

                                    //Crashlytics
                                    Log.i("crash", "crash");
                                    // Sends the raw reply along with the exception so the body
                                    // that failed can be seen in the crash report.
                                    Crashlytics.log(i, "getCompanyNameResult", result);
                                    Crashlytics.logException(e);
                                    textErrorMessage = getString(R.string.globalErrorMessageContent);
                                    showErrorDialog();
                                }
                            }
                        }
                    }
                };
                // Passes the company-name service description with the inline callback;
                // callWebService builds the connection from both.
                callWebService(Constants.WEB_SERVICE_GET_COMPANY_NAME, onRESTResultCallback);
            }
        };

        return view;
    }

    /**
     * Only the order row is affected; the company row and search button keep their state.
     */
    public void enabledDeliveryOrder(boolean status){
        if(status == true){
            layout_deliveryOrder.setEnabled(true);
        }else{
            layout_deliveryOrder.setEnabled(false);
        }
    }

    /**
     * Decides readiness from the visible labels: if the company label or the order label still
     * equals its placeholder string, the button turns grey, otherwise green. After a company pick
     * resets the order label to its placeholder, the button stays grey until an order is picked.
     */
    void checkedAllInserted(){
        String companyName = txt_companyName.getText().toString().trim();
        String deliveryOrder = txt_deliveryOrder.getText().toString().trim();

        if(companyName.equals(getActivity().getResources().getString(R.string.txtStringCompanyName))||
                deliveryOrder.equals(getActivity().getResources().getString(R.string.txtStringDONumber))){

            btnSearchOrder.setBackgroundColor(getActivity().getResources().getColor(R.color.greyLight));
        }else{
            btnSearchOrder.setBackgroundColor(getActivity().getResources().getColor(R.color.green));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Start and finish events are not used; progress is shown before each request and dismissed in
     * the result handlers.
     */
    @Override
    public void onRequestInit() {

    }

    @Override
    public void onRequestFinish() {

    }

    @Override
    public void onRESTResult(int i, int resultCode, String result) {
        // Dismissed first, before any branch, so the blocking dialog closes for every reply that
        // reaches this method.
        progressDialog.dismiss();
        LogCustom.i(result, "resultgetReference");
        LogCustom.i(resultCode, "code");

        // Error replies from both requests share this path: the error field of the JSON body is
        // shown, and a body that does not parse is only logged.
        if (resultCode != Constants.STATUS_RESPONSE_SUCCESS) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                textErrorMessage = jsonObject.getString("error");
                showErrorDialog().show();

            } catch (Exception e) {
                LogCustom.e(e);
            }

        } else {

            // Request code 1, from getReferenceNumber: expects a true status and an order array
            // whose rows carry reference_no and handling_out_date.
            if(i == 1){ //getReferenceNumber
                try{
                    JSONObject jsonObject = new JSONObject(result);

                    // A missing or null status shows nothing, because the progress dialog is
                    // already closed and neither branch below runs.
                    if(jsonObject.has("status")&&!jsonObject.isNull("status")){
                        if(jsonObject.getBoolean("status")==true){
                            //<--Delivery Order Number-->
                            referenceNumberArray = new ArrayList<String>();
                            outDateArray = new ArrayList<String>();

                            JSONObject jsonObject1 = null;
                            try{
                                JSONArray jsonArray = jsonObject.getJSONArray("order");
                                for (int j = 0; j < jsonArray.length(); j++) {

                                    jsonObject1 = (JSONObject) jsonArray.get(j);
                                    String referenceNumber = jsonObject1.getString("reference_no");
                                    String handlingOutDate = jsonObject1.getString("handling_out_date");

                                    referenceNumberArray.add(referenceNumber);
                                    outDateArray.add(handlingOutDate);

                                    Log.i("referenceNumber","" + referenceNumber);
                                    Log.i("handlingOutDate" ,""+ handlingOutDate);
                                }

                                // Cleared so the new picker draws its first row red until an order
                                // is picked.
                                selectReferenceNumber = "";
                                adpReferenceNumber = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, referenceNumberArray){
                                    @Override
                                    public View getView (int position, View convertView, ViewGroup parent){
                                        View view =super.getView(position, convertView, parent);
                                        TextView textView=(TextView) view.findViewById(android.R.id.text1);

                                        // Same colouring as the company picker: a red first row
                                        // while no order has been picked since this load, green
                                        // rows after a pick.
                                        if(selectReferenceNumber.equalsIgnoreCase("")){
                                            if(position==0){
                                                textView.setTextColor(Color.RED);
                                            }
                                        }else{
                                            textView.setTextColor(Color.GREEN);
                                        }
                                        return view;
                                    }
                                };

                                lvReferenceNumber = new ListView(mActivity);
                                lvReferenceNumber.setAdapter(adpReferenceNumber);
                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);

                                lvReferenceNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                                        // Takes the number and its date from the same position,
                                        // since both lists were filled row by row in the loop
                                        // above.
                                        selectReferenceNumber = referenceNumberArray.get(position);
                                        selectOutDate = outDateArray.get(position);

                                        txt_deliveryOrder.setText(selectReferenceNumber);

                                        Log.i("referenceNumberSelect",selectReferenceNumber);
                                        Log.i("outDateSelect",selectOutDate);

                                        txt_dateOutDO.setText(selectOutDate);
                                        // With a company already chosen, the order label no longer
                                        // equals its placeholder, so the search button turns
                                        // green.
                                        checkedAllInserted();
                                        alertReferenceNumber.dismiss();
                                    }
                                });

                                alertBuilder.setView(lvReferenceNumber);
                                alertBuilder.setTitle("Delivery Order Number");
                                alertBuilder.setNegativeButton("Cancel", null);

                                alertReferenceNumber = alertBuilder.create();
                                alertReferenceNumber.show();

                            }catch (Exception e){
                                // A bad order array is only logged; the user gets no dialog, and
                                // unlike the outer catch nothing is sent to Crashlytics.
                                LogCustom.e(e);
                            }

                        }else {
                            // A false status shows the empty-data warning instead of a picker.
                            textEmptyData = "No Result for Delivery Order Number. Please try again";
                            showEmptyDataDialog().show();
                        }
                    }
                }catch (Exception e){
                    LogCustom.e(e);

                    //Crashlytics
                    Log.i("crash", "crash");
                    Crashlytics.log(i, "getReferenceNumberResult", result);
                    Crashlytics.logException(e);
                }
            }

            // Request code 2, from getDetailListDO: a true status opens the detail screen with the
            // whole reply.
            if(i == 2){ //getDetailListDO
                try{
                    JSONObject jsonObject = new JSONObject(result);

                    Log.i("yes11",result);

                    if(!result.equalsIgnoreCase("")||result.length() > 0){
                        if(jsonObject.has("status")&&!jsonObject.isNull("status")){
                            if(jsonObject.getBoolean("status")==true){
                                // Passes the company id, the chosen order number and the raw JSON
                                // body as extras named companyId, referenceNumber and
                                // resultIntent.
                                Intent intentScan = new Intent(getActivity(), DeliveryOrderDetailActivity.class);
                                Log.i("companyId", "" + companyId);
                                intentScan.putExtra("companyId", companyId);
                                intentScan.putExtra("referenceNumber", selectReferenceNumber);
                                intentScan.putExtra("resultIntent",result);
                                startActivity(intentScan);
                            }else {
                                // A false status keeps the user on this screen with a warning.
                                textEmptyData = "No Result for List Order Number. Please try again";
                                showEmptyDataDialog().show();
                            }
                        }
                    }
                }catch (Exception e){
                    LogCustom.e(e);

                    //Crashlytics
                    Log.i("crash", "crash");
                    Crashlytics.log(i, "getDetailListDOResult", result);
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Starts in the background, then immediately posts the send back to the main thread, so the
     * request itself is always started on the main thread. The Bearer header uses the token read
     * once in onCreateView. Errors while building or sending are logged, reported to Crashlytics
     * and shown, and they close the progress dialog that the company-row click showed.
     */
    void callWebService(final WebServiceWMS webService, final OnRESTResultCallback onRESTResultCallback) {
        LogCustom.i(webService, "webService");
        pairHeader = Pair.create("Authorization", "Bearer " + accessToken);
        // A fresh list each call holding only the Authorization pair; pairHeader is rebuilt every
        // time from the current accessToken.
        final List header = new ArrayList();
        header.add(pairHeader);

        AndroidOp.runInBackground(mActivity, new Runnable() {
            @Override
            public void run() {
                AndroidOp.runOnMainThread(mActivity, new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // The caller's callback goes into the connection built here, which is
                            // how the company reply reaches the inline callback.
                            restManager.sendRequest(webService.getHttpConnection(header, "", onRESTResultCallback, ""));
                        } catch (Throwable throwable) {
                            LogCustom.e(throwable);
                            Log.i("", "msgNetworkError " + 22);

                            //Crashlytics
                            Crashlytics.log("callWebService error");
                            Crashlytics.logException(throwable);
                            progressDialog.dismiss();
                            textErrorMessage = throwable.getMessage();
                            showErrorDialog();
                        }

                    }
                });
            }
        });
    }

    /**
     * Code 1 routes the response to the i == 1 branch of onRESTResult. A failed send closes the
     * progress dialog and shows why; a NoInternetConnectionException is not reported to Crashlytics.
     */
    public void getReferenceNumber(final int companyId){
        Log.i("companyIdget", ""+companyId);
        // Shown before the send and closed either in onRESTResult or in the catch below.
        progressDialog = showProgressDialog();

        try {
            JSONObject jsonObject = new JSONObject();
            // Appends the id as the customer_id query value, so a company with id 42 gives
            // customer_id=42; no other parameter is sent.
            connection = new HttpConnection("https://wms-api.example/worker/api/scan/do_out?customer_id="+companyId, 1, jsonObject, this);

            List headers = new ArrayList();
            headers.add(Pair.create("Authorization", "Bearer " + accessToken));
            // Same Bearer header as callWebService, built here directly instead of through a
            // service description.
            connection.setHeaders(headers);

            Log.i("connectGetReferenceNo", " "+connection.toString());
            restManager.sendRequestWithReturn(1, connection);

        }catch (Exception e){
            progressDialog.dismiss();
            textErrorMessage = e.getMessage();
            showErrorDialog();
            // Every failure closes the progress dialog and sets the error text; only failures
            // other than a missing connection are reported as crashes.
            if(!(e instanceof NoInternetConnectionException)) {
                Log.i("crash", "crash");
                Crashlytics.log("getReferenceNumber");
                Crashlytics.logException(e);
            }
        }
    }

    public void getDetailListDO(){
         // Shown before the send and closed either in onRESTResult or in the catch below.
         progressDialog = showProgressDialog();

        try {
            JSONObject jsonObject = new JSONObject();

            // The order number is URL-encoded as UTF-8, so DO 12/A is sent as DO+12%2FA;
            // String.valueOf turns a null selection, which a fresh company pick leaves behind,
            // into the text null.
            connection = new HttpConnection("https://wms-api.example/worker/api/scan/do_out?customer_id="+companyId+"&reference_no="+URLEncoder.encode(String.valueOf(selectReferenceNumber), "UTF-8"), 1, jsonObject, this);

            List headers = new ArrayList();
            headers.add(Pair.create("Authorization", "Bearer " + accessToken));
            connection.setHeaders(headers);

            Log.i("connectGetReferenceNo", " "+connection.toString());
            // Code 2 routes the reply to the detail branch of onRESTResult.
            restManager.sendRequestWithReturn(2, connection);

        }catch (Exception e){
            progressDialog.dismiss();
            textErrorMessage = e.getMessage();
            showErrorDialog();
            // Same reporting rule as getReferenceNumber: connection errors skip Crashlytics, other
            // failures are logged there.
            if(!(e instanceof NoInternetConnectionException)) {
                Log.i("crash", "crash");
                Crashlytics.log("getDetailListDO");
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Builds and shows a new progress dialog each time; callers keep the returned one in
     * progressDialog so it can be dismissed later.
     */
    SweetAlertDialog showProgressDialog() {
        SweetAlertDialog pDialog = getProgressDialog();
        pDialog.show();
        return pDialog;
    }

    SweetAlertDialog getProgressDialog() {
        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                .setContentText(getString(R.string.msgProcessingProcessing))
                .setTitleText("");
        // Not cancelable, so only an explicit dismiss in a result handler or a failed send closes it.
        pDialog.setCancelable(false);
        return pDialog;
    }

    /**
     * Each part is optional: the dialog is dismissed with animation only when it is non-null and
     * still showing, and a toast appears only when a message resource id is given, so null for
     * either skips that step.
     */
    void stopProgressDialogAndShowMsg(SweetAlertDialog pDialog, Integer msgId) {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismissWithAnimation();
        }

        if (msgId != null) {
            Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new error dialog from the current textErrorMessage and shows it; the returned
     * dialog is already visible.
     */
    SweetAlertDialog showErrorDialog() {
        SweetAlertDialog pDialog = getErrorDialog();
        pDialog.show();
        return pDialog;
    }

    /**
     * The text is captured when the dialog is built; changing textErrorMessage afterwards does not
     * alter a dialog already created.
     */
    SweetAlertDialog getErrorDialog() {
        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                .setContentText(textErrorMessage)
                .setTitleText("ERROR")
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                });
        // Not cancelable, so the OK button is the only way the user can close it.
        pDialog.setCancelable(false);
        return pDialog;
    }

    /**
     * Builds and shows a warning dialog carrying the current textEmptyData.
     */
    SweetAlertDialog showEmptyDataDialog() {
        SweetAlertDialog pDialog = getEmptyDataDialog();
        pDialog.show();
        return pDialog;
    }

    /**
     * The text is captured when the dialog is built; changing textEmptyData afterwards does not
     * alter a dialog already created.
     */
    SweetAlertDialog getEmptyDataDialog() {
        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setContentText(textEmptyData)
                .setTitleText("EMPTY")
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                });
        // Not cancelable, like the error dialog, so only OK closes it.
        pDialog.setCancelable(false);
        return pDialog;
    }
}
