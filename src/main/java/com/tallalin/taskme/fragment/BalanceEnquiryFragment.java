/*
 * Lets the user pick a customer from a list fetched from the web service, then asks for that
 * customer's balance enquiry and opens BalanceEnquiryActivity with the answer. Tapping the company
 * row shows a progress dialog and runs runnableGetCompanyName, whose own callback fills parallel
 * name and id lists and shows them in a picker. A pick stores the id in customerDetails. The
 * search button sends getListBalanceEnquiry only once a nonzero id is chosen, and its response
 * reaches onRESTResult. Each request assigns the shared progressDialog and each result path
 * dismisses it, so a dialog must be shown before every send.
 */
package com.tallalin.taskme.fragment;

import android.app.Activity;
import android.app.AlertDialog;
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
import classes.DeliveryOrderOutDetails;
import classes.WebServiceWMS;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.zennorix.mobileprinter.Utils.AndroidOp;
import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Activity.HomeActivity.DrawerActivity;
import com.tallalin.taskme.Activity.WMSActivity.BalanceEnquiryActivity;
import com.tallalin.taskme.Constants;
import com.tallalin.taskme.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BalanceEnquiryFragment extends Fragment implements OnRESTResultCallback,
        OnHttpEventListener {

    /**
     * Set in onAttach and used as the context for the REST manager, preferences, adapters and the
     * picker dialog, so onAttach must run before onCreateView.
     */
    private Activity mActivity;
    private RestManager restManager;     // Network framework
    /**
     * Rebuilt on every enquiry in getListBalanceEnquiry.
     */
    HttpConnection connection;

    Button btnSearchOrder;
    /**
     * Shared by both requests: showProgressDialog replaces it, and the result callbacks or a
     * failed send dismiss it.
     */
    SweetAlertDialog progressDialog;
    /**
     * Read once in onCreateView and sent as a Bearer token on both requests.
     */
    String accessToken;
    Pair<String, String> pairHeader;
    SharedPreferences settings;

    AlertDialog alertCompanyName;
    ArrayAdapter <String> adpCompanyName;
    ListView lvCompanyName;

    /**
     * Filled in step with companyIdArray, so index i of both comes from the same JSON entry and a
     * picker position maps straight to an id.
     */
    ArrayList <String> companyNameArray;
    ArrayList <Integer> companyIdArray;

    Runnable runnableGetCompanyName;
    /**
     * selectCompanyName stays empty until a pick and drives the row colours. textEmptyData and
     * textErrorMessage are read when a dialog is built, so they must be set before the matching
     * show call.
     */
    String selectCompanyName, textEmptyData = "", textErrorMessage = "";

    TextView txt_companyName;
    LinearLayout layout_companyName;

    /**
     * Null until a company is picked; the search button checks this before sending.
     */
    CustomerDetails customerDetails;
    DeliveryOrderDetails deliveryOrderDetails;
    DeliveryOrderOutDetails deliveryOrderOutDetails;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((DrawerActivity)getActivity()).getSupportActionBar().setTitle("Search Balance Enquiry");

        final View view = inflater.inflate(R.layout.fragment_balance_enquiry, container, false);

        // This fragment is passed as the HTTP event listener, so onRequestInit and onRequestFinish
        // belong to that listener.
        restManager = RestManagerFactory.createRestManagerWithHttpEventListener(mActivity, this);

        settings = PreferenceManager.getDefaultSharedPreferences(mActivity);

        // An empty token is used when none is stored, giving a header of just "Bearer ".
        accessToken = settings.getString("access_token", "");


        btnSearchOrder = (Button) view.findViewById(R.id.btnSearchOrder);

        layout_companyName = (LinearLayout) view.findViewById(R.id.layout_companyName);
        txt_companyName = (TextView) view.findViewById(R.id.txt_companyName);

        // Builds a callback for the company list and sends the request through callWebService. The
        // layout click posts it to the main thread.
        runnableGetCompanyName = new Runnable() {


            @Override
            public void run() {

                OnRESTResultCallback resultCompanyName = new OnRESTResultCallback() {
                    @Override
                    public void onRESTResult(int requestType, int resultCode, String result) {
                        LogCustom.i(result, "resultCompanyName");
                        LogCustom.i(result, "result");

                        // Dismissed first, so no branch below leaves the spinner up.
                        progressDialog.dismiss();

                        if (resultCode == Constants.STATUS_RESPONSE_SUCCESS) {

                            // A successful but empty body counts as no customers and shows the
                            // empty-data warning.
                            if (result.equalsIgnoreCase("")) {
                                textEmptyData = "No Result for Customer. Please try again";

                                showEmptyDataDialog().show();

                            } else {

                                // New lists on each fetch, so entries from an earlier fetch never
                                // mix with new ones.
                                companyNameArray = new ArrayList<>();
                                companyIdArray = new ArrayList<>();
                                try {
                                    JSONObject jo = new JSONObject(result);
                                    // The body must be an object holding a "result" array. A
                                    // missing key or bad JSON throws and ends in the generic error
                                    // dialog.
                                    JSONArray jsonArray = jo.getJSONArray("result");

                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        JSONObject jsonBoday = (JSONObject) jsonArray.get(i);
                                        // A listed customer only becomes the searched one when it
                                        // is picked below.
                                        CustomerDetails customerDetails = new CustomerDetails(jsonBoday);



                                        companyNameArray.add(customerDetails.getCompany_name());
                                        companyIdArray.add(customerDetails.getCustomer_id());

                                        Log.i("companyName", customerDetails.getCompany_name() + "");
                                        Log.i("companyId", customerDetails.getCustomer_id() + "");
                                    }
                                    // Reset so a new picker is painted as having no selection yet.
                                    selectCompanyName = "";

                                    adpCompanyName = new ArrayAdapter<String>(mActivity,
                                            android.R.layout.simple_list_item_1, companyNameArray) {
                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            View view = super.getView(position, convertView, parent);
                                            TextView mTV = (TextView) view.findViewById(android.R.id.text1);
                                            // With no selection only row 0 is drawn red. After a
                                            // pick every row is drawn green.
                                            if (selectCompanyName.equalsIgnoreCase("")) {
                                                if (position == 0) {
                                                    mTV.setTextColor(Color.RED);
                                                }
                                            } else if (!selectCompanyName.equalsIgnoreCase("")) {
                                                mTV.setTextColor(Color.GREEN);
                                            }
                                            return view;

                                        }
                                    };

                                    lvCompanyName = new ListView(mActivity);
                                    lvCompanyName.setAdapter(adpCompanyName);
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);

                                    lvCompanyName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        public void onItemClick(AdapterView<?> parent, View view,
                                                                int position, long id) {
                                            // The clicked position indexes both parallel lists.
                                            selectCompanyName = companyNameArray.get(position);

                                            // A new CustomerDetails that holds only the id
                                            // replaces any earlier choice.
                                            customerDetails = new CustomerDetails();
                                            customerDetails.setCustomer_id(companyIdArray.get(position));
                                            txt_companyName.setText(selectCompanyName);
                                            Log.i("companyNameSelect", selectCompanyName);
                                            Log.i("companyIdSelect", customerDetails.getCustomer_id() + "");

                                            // Recolours the search button now that the label shows
                                            // a company name.
                                            checkedAllInserted();


                                            alertCompanyName.dismiss();
                                        }
                                    });
                                    alertDialogBuilder.setView(lvCompanyName);

                                    alertDialogBuilder.setTitle("Name of Company");

                                    // Cancel closes the picker and keeps any earlier selection.
                                    alertDialogBuilder.setNegativeButton("Cancel", null);

                                    alertCompanyName = alertDialogBuilder.create();

                                    alertCompanyName.show();


                                } catch (Exception e) {
                                    // Parsing failures show the generic message from resources.
                                    textErrorMessage = getString(R.string.globalErrorMessageContent);
                                    showErrorDialog();
                                }


                            }
                        }else{
                            // A non-success body is parsed for its "error" field. If that parse
                            // fails, the failure is only logged and no dialog appears.
                            try{
                                JSONObject resultOBJ     = new JSONObject(result);
                                textErrorMessage = resultOBJ.getString("error");

                                showErrorDialog().show();
                            }catch (Exception e){
                                LogCustom.e(e);
                            }

                        }


                    }
                };
                // This request reports to resultCompanyName, not to the fragment's onRESTResult.
                callWebService(Constants.WEB_SERVICE_GET_COMPANY_NAME, resultCompanyName);


            }
        };


        btnSearchOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of 0 counts the same as no selection.
                if (customerDetails == null || customerDetails.getCustomer_id() == 0) {
                    Toast.makeText(getActivity(), "Please select customer first", Toast.LENGTH_SHORT)
                            .show();
                } else {

                    getListBalanceEnquiry();
                }

            }
        });

        layout_companyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the request is queued so the result callback has a dialog to
                // dismiss.
                progressDialog = showProgressDialog();
                AndroidOp.runOnMainThread(mActivity, runnableGetCompanyName);
            }
        });

        return view;


    }

    /**
     * Greys the search button while the trimmed company label still equals the placeholder string
     * R.string.txtStringCompanyName, and turns it green otherwise.
     */
    void checkedAllInserted(){

        if((txt_companyName.getText().toString().trim()).equals(getActivity().getResources().getString(R.string.txtStringCompanyName))){
            btnSearchOrder.setBackgroundColor(getActivity().getResources().getColor(R.color.greyLight));
        }else{
            btnSearchOrder.setBackgroundColor(getActivity().getResources().getColor(R.color.green));
        }
    }
    /**
     * Adds a Bearer Authorization header, then passes through a background task back to the main
     * thread, where the request is built from webService with resultCallback and sent. Any
     * throwable there is logged, closes the progress dialog and shows its message as an error.
     */
    void callWebService( final WebServiceWMS webService, final OnRESTResultCallback resultCallback) {
        LogCustom.i(webService, "webService");

        // The shared pairHeader field is overwritten on each call with the current token.
        pairHeader               = Pair.create("Authorization", "Bearer "+accessToken);
        final List<Pair<String, String>> header = new ArrayList<>();
        header.add(pairHeader);

        AndroidOp.runInBackground(mActivity, new Runnable() {
            @Override
            public void run() {
                AndroidOp.runOnMainThread(mActivity, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            restManager.sendRequest(webService.getHttpConnection(header, "", resultCallback, ""));
                        }
                        catch (Throwable e) {
                            LogCustom.e(e);
                            Log.i("", "msgNetworkError 22");
                            // No request is under way, so no result callback closes the dialog.
                            progressDialog.dismiss();
                            // The error text shown is the throwable's own message.
                            textErrorMessage = e.getMessage();
                            showErrorDialog();
                        }
                    }
                });
            }
        });
    }


    /**
     * Keeps the activity for later use as a context. onCreateView relies on it already being set.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = activity;
    }


    /**
     * Nothing happens when a request starts; the progress dialog is managed by the callers.
     */
    @Override
    public void onRequestInit()
    {
    }

    @Override
    public void onRequestFinish()
    {

    }


    /**
     * Handles the balance enquiry response, sent with request type 1 by getListBalanceEnquiry.
     */
    @Override
    public void onRESTResult(int requestType, int resultCode, String result)
    {

        LogCustom.i(result, "resultBalanceEnquiry");
        LogCustom.i(resultCode, "code");
        // The earlier stored result is read only to be logged.
        String jsonArray = settings.getString("resultData", "");
        Log.i("jsonArray", "Have" + jsonArray);


        progressDialog.dismiss();

        if(resultCode == Constants.STATUS_RESPONSE_SUCCESS){

            try {
                // On success only request type 1 is handled; other types are ignored.
                if(requestType == 1) {
                    JSONObject jObject = new JSONObject(result);
                    JSONArray jArray = jObject.getJSONArray("result");

                    // A result needs a non-empty "result" array. If "status" is present and true,
                    // the activity opens. If "status" is present but false, nothing is shown. If
                    // it is missing or null, the empty warning appears. For example,
                    // {"status":true,"result":[{...}]} opens the activity and {"result":[]} shows
                    // the warning.
                    if(jArray.length() > 0){
                        if(jObject.has("status") && !jObject.isNull("status")){
                            if(jObject.getBoolean("status")){

                                Intent goScanDO = new Intent(mActivity,
                                        BalanceEnquiryActivity.class);

                                // commit writes the raw body under "resultData" synchronously,
                                // before the activity is started.
                                settings.edit().putString("resultData", result).commit();
                                startActivity(goScanDO);
                                LogCustom.i("in11", "in11");

                            }
                        }else{
                            textEmptyData = "No Result. Please try again";
                            showEmptyDataDialog().show();
                        }

                    }else{
                        textEmptyData = "No Result. Please try again";
                        showEmptyDataDialog().show();

                    }

                }

            }catch (Exception e){
                // Parse failures show no dialog. They are logged and reported to Crashlytics along
                // with the request type and the raw body.
                LogCustom.e(e);
                Crashlytics.log(requestType, "getListBalanceEnquiryResult", result);
                Crashlytics.logException(e);
            }

        }else{
            // Failures follow the company-list path: the "error" field is shown, or the parse
            // error is only logged.
            try{
                JSONObject resultOBJ     = new JSONObject(result);
                textErrorMessage = resultOBJ.getString("error");
                showErrorDialog().show();
            }catch (Exception e){
                LogCustom.e(e);
            }
        }
    }

    /**
     * Requires customerDetails to be non-null, which the search button ensures. The customer id
     * goes into the query string, so id 42 gives "?customer_id=42&enquiry=true", and the request
     * is sent with an empty JSON body and this fragment as the callback.
     */
    public void getListBalanceEnquiry(){

        progressDialog = showProgressDialog();


        Log.i("companyIdget", customerDetails.getCustomer_id() + "");

        try {
            JSONObject jsonObjectSubmit         = new JSONObject();


            connection = new HttpConnection("https://wms-api.warehouse.example/worker/api/order_details" +
                    "?customer_id="+customerDetails.getCustomer_id()+"&enquiry=true",
                    1, jsonObjectSubmit, this);

            List<Pair<String, String>> headerCompanyName      = new ArrayList<>();
            headerCompanyName.add(Pair.create("Authorization", "Bearer "+accessToken));

            connection.setHeaders(headerCompanyName);
            Log.i("connectBalanceEnquiry", " " + connection.toString());
            // The 1 here is the request type that onRESTResult checks.
            restManager.sendRequestWithReturn(1, connection);

        } catch (Exception e) {
            // A failed send closes the dialog and shows why. A missing internet connection is not
            // reported to Crashlytics. Any failure inside the reporter is swallowed.
            progressDialog.dismiss();
            textErrorMessage = e.getMessage();
            showErrorDialog();
            if(!(e instanceof NoInternetConnectionException)) {
                try {
                    Crashlytics.logException(e);
                } catch (Throwable t) { }

            }
        }
    }

    /**
     * Shows the dialog and returns it so the caller can keep it for a later dismiss.
     */
    SweetAlertDialog showProgressDialog(){
        SweetAlertDialog progressDialog = getProgressDialog();
        progressDialog.show();
        return progressDialog;
    }

    /**
     * A spinner with the processing message and an empty title.
     */
    SweetAlertDialog getProgressDialog()
    {
        SweetAlertDialog progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                .setContentText(getString(R.string.msgProcessingProcessing))
                .setTitleText("");
        // Not cancelable, so only the result callbacks or a failed send close it.
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Builds an error dialog from the current textErrorMessage, shows it and returns it.
     */
    SweetAlertDialog showErrorDialog()
    {
        SweetAlertDialog errorDialog = getErrorDialog();
        errorDialog.show();

        return errorDialog;
    }
    /**
     * OK is the only way out, because the dialog cannot be cancelled, and it dismisses with an
     * animation.
     */
    SweetAlertDialog getErrorDialog(){
        SweetAlertDialog errorDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                .setContentText(textErrorMessage)
                .setTitleText("ERROR")
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                });

        errorDialog.setCancelable(false);
        return errorDialog;
    }

    /**
     * Builds a warning from the current textEmptyData, shows it and returns it.
     */
    SweetAlertDialog showEmptyDataDialog()
    {
        SweetAlertDialog emptyDataDialog = getEmptyDataDialog();
        emptyDataDialog.show();
        return emptyDataDialog;
    }
    SweetAlertDialog getEmptyDataDialog()
    {
        // Titled "EMPTY"; like the error dialog, only OK closes it.
        SweetAlertDialog emptyDataDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setContentText(textEmptyData)
                .setTitleText("EMPTY")
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                });
        emptyDataDialog.setCancelable(false);

        return emptyDataDialog;
    }
}
