/*
 * Shows one job order fetched from the server: its item count, tracking number, description, an
 * overall status banner and a vertical timeline of its job steps. onCreate reads the order id from
 * the intent and, when online and the id is nonzero, getJobStepDetails sends the request. A
 * successful response is parsed into a JobOrder, kept in the jobOrder field and passed to
 * displayData, which fills the header, calls mLayoutJobStepsDetails to rebuild the step rows and
 * colours the banner using status ids read from the local database. Failures go to
 * errorHandlingFromResponseCode, whose unauthorized and forbidden dialogs log the user out when OK
 * is pressed. Tapping a step opens OneJobStepActivity for a result, and that result triggers a
 * fresh fetch; in-progress steps blink through one Handler that navigation and onDestroy cancel.
 */
package com.tallalin.taskme.Activity.JobStepActivity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import classes.JobOrder;
import classes.JobSteps;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.zennorix.mobileprinter.Utils.JavaOp;
import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Activity.HomeActivity.LoginActivity;
import com.tallalin.taskme.Activity.OrderItem.ItemsOrderDetails;
import com.tallalin.taskme.Activity.Tracking.LocationService;
import com.tallalin.taskme.Constants;
import com.tallalin.taskme.Database.DatabaseHandlerJobs;
import com.tallalin.taskme.GeneralActivity;
import com.tallalin.taskme.OkHttpRequest.OkHttpRequest;
import com.tallalin.taskme.R;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import lucifer.org.snackbartest.Icon;
import lucifer.org.snackbartest.MySnack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between the network callbacks, the row builder and the click listeners; the
 * network callbacks switch to the UI thread with runOnUiThread before they read or write any of
 * them.
 */
public class ManyJobStepsActivity extends AppCompatActivity {

    /**
     * The status id fields stay 0 until displayData reloads them from the database on each
     * successful fetch. The step click listener later reads the assigned, acknowledged and
     * in-progress ids to decide whether completion buttons are offered. noBil counts the rows
     * built in the current rebuild.
     */
    int orderDetailId,ackowledgedOrderStatusIDFromDB,assignedOrderStatusIDFromDB,inprogressOrderStatusIDFromDB,
            completedOrderStatusIDFromDB,failedOrderStatusIDFromDB,cancelledOrderStatusIDFromDB,noBil,selfcollectOrderStatusIDFromDB;
    /**
     * Assigned in onCreate before the first fetch is started, so displayData can always use it
     * when a response arrives.
     */
    DatabaseHandlerJobs dbUpdateJobs;
    String order_number;
    LinearLayout layoutItemOrderDetails;
    TextView trackingNumberOrderDetails,descriptionOrderDetails,totalItemOrderDetails,contextProgressDialog;
    /**
     * Last successfully parsed order. It stays null when the fetch fails or returns an empty body,
     * and it is replaced on every successful refetch.
     */
    JobOrder jobOrder;
    /**
     * Non-cancelable progress dialog, shown for the length of each fetch and dismissed in both the
     * success and the failure callback.
     */
    Dialog pdProcess;
    boolean showAddOrderItemIcon;
    /**
     * One counter shared by every blink runnable and never reset; each tick of any runnable
     * increments it, and its parity picks the colour set for the row whose runnable just ran.
     */
    int indexTotal = 0;
    /**
     * Holds only the most recently created blink task, so removeCallbacks(runnable) cannot reach
     * tasks created for earlier in-progress steps.
     */
    Runnable runnable;
    /**
     * Created lazily by the first in-progress step and reused afterwards, so every blink task is
     * posted to this one handler.
     */
    Handler handler;
    LinearLayout mLayoutJobSteps,layoutJobStatus;
    TextView orderstatusdetail;
    SharedPreferences settings;
    /**
     * Set by errorHandlingFromResponseCode for unauthorized and forbidden responses. The error
     * dialog's OK button reads it, logs the user out and then clears it.
     */
    boolean unauthorizedNeedToLoginPage = false;
    Date selectedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_many_job_steps);

        // initialize must run after setContentView, because its findViewById calls look up views
        // in this layout and would return null before it.
        initialize();
        dbUpdateJobs = new DatabaseHandlerJobs(ManyJobStepsActivity.this);
        // Without extras, orderDetailId stays 0, so the zero check below shows the order-detail
        // error instead of fetching. An extras bundle that lacks "OrderId" also yields 0 from
        // getInt.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            orderDetailId = extras.getInt("OrderId");
            order_number = extras.getString("order_number");
            showAddOrderItemIcon = extras.getBoolean("showAddOrderItemIcon");
            // Read straight from the intent; the Date travels as a Serializable extra and is cast
            // back here.
            selectedDate = (Date) getIntent().getSerializableExtra("SelectedDate");
        }

        unauthorizedNeedToLoginPage = false;
        // Default preferences; the error dialog removes the online state and blanks the user name
        // here on logout.
        settings = PreferenceManager.getDefaultSharedPreferences(ManyJobStepsActivity.this);

        //initialize layout and widget
        pdProcess = new Dialog(ManyJobStepsActivity.this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.custom_progress_dialog_process, null);
        // The message TextView is kept in a field so that getJobStepDetails can replace the text
        // before each fetch.
        contextProgressDialog = (TextView) dialogView.findViewById(R.id.contextProgressDialog);
        contextProgressDialog.setText(getResources().getString(R.string.updateJobSteps));

        // requestWindowFeature has to come before setContentView on the dialog; the framework
        // throws if a window feature is requested after content is added.
        pdProcess.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pdProcess.setContentView(dialogView);
        pdProcess.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back cannot close it, so only the fetch callbacks dismiss it.
        pdProcess.setCancelable(false);

        //*************************ToolBar****************************//
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title is the order number passed in the intent.
        getSupportActionBar().setTitle(order_number);

        //Customize the Action Bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF4C84BF")));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //*************************End of ToolBar****************************//

        try {
            // Fetch only when connected and the order id is nonzero. The same sequence of checks
            // runs again in onActivityResult after a step screen returns. The IOException comes
            // from the throws clause of getJobStepDetails.
            if (!new GeneralActivity().haveInternetConnected(getApplicationContext())) {
                Log.i("internetConnection", "no");
                showErrorInternetDialog().show();
            } else {
                //getJobStepData
                if (orderDetailId != 0) {
                    getJobStepDetails();
                } else {
                    showErrorDialog(getResources().getString(R.string.orderDetailErrorTitle), getResources().getString(R.string.orderDetailError)).show();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Attached whatever the fetch outcome, so its null check on jobOrder covers taps that come
        // before any response.
        layoutItemOrderDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jobOrder is assigned only after a successful fetch; until then it counts as no
                // items. The item list opens only when it has at least one entry; otherwise a
                // one-second snackbar is shown.
                if(jobOrder != null && jobOrder.getOrderDetailsArrayList().size()>0){
                    if (!new GeneralActivity().haveInternetConnected(getApplicationContext())) {
                        Log.i("internetConnection", "no");
                        showErrorInternetDialog().show();
                    } else {
                        // The item screen receives the order id and the current order status. The
                        // latest blink task is removed before the screen is left.
                        Intent orderDetail = new Intent(getApplicationContext(), ItemsOrderDetails.class);
                        orderDetail.putExtra("OrderId", orderDetailId);
                        orderDetail.putExtra("orderDetailStatusId", jobOrder.getOrderStatusId());
                        if(handler != null)
                            handler.removeCallbacks(runnable);
                        startActivity(orderDetail);
                    }

                }else{
                    new MySnack.SnackBuilder(findViewById(R.id.mainPage))
                            .setText("No items")
                            .setTextColor("#ffffff")
                            .setTextSize(15)
                            .setBgColor("#C1272D")
                            .setIcon(Icon.ERROR)
                            .setDurationInSeconds(1)
                            .build();
                }

            }
        });

    }

    /**
     * Turns a failed request into at most one error dialog, posting itself to the UI thread so it
     * may be called from any thread. When requestCallBackError is true, the body is ignored and
     * only the response code picks the dialog. Otherwise the body is parsed as JSON, the code
     * selects the branch, and flags in the body refine the unauthorized and forbidden cases.
     */
    public void errorHandlingFromResponseCode(final String bodyErrorResponse, final boolean requestCallBackError, final int responseCode){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset first so that a flag left over from an earlier call cannot cause a logout
                // from an unrelated dialog.
                unauthorizedNeedToLoginPage = false;
                if(!requestCallBackError){
                    JSONObject jsonObj = null;
                    String errorMessage = "";
                    try {
                        //handling different error response
                        if(bodyErrorResponse != null && !bodyErrorResponse.equalsIgnoreCase("")) {
                            try {
                                // A body that is not JSON leaves jsonObj null; the code branches
                                // below still run, and each guards its key lookups on null and
                                // falls back to its default message.
                                jsonObj = new JSONObject(bodyErrorResponse);
                            }catch (Exception ex){
                                showErrorDialog(getResources().getString(R.string.globalErrorMessageTitle), getResources().getString(R.string.globalErrorMessageContent)).show();
                            }
                            if(responseCode == Constants.STATUS_RESPONSE_BAD_REQUEST) {

                                if (jsonObj != null && jsonObj.has("error") && !jsonObj.isNull("error")) {
                                    // A 400 body carries "error" either as a plain string or as an
                                    // object holding its own "error" string. The first read fails
                                    // for the string form, so the catch reads it as text.
                                    try {
                                        JSONObject errorObj = jsonObj.getJSONObject("error");
                                        errorMessage = errorObj.getString("error");
                                    } catch (Exception ee) {
                                        errorMessage = jsonObj.getString("error");
                                    }
                                }
                                // Examples: {"error":"Invalid id"} gives "Invalid id";
                                // {"error":{"error":"Expired"}} gives "Expired"; a body without
                                // "error" leaves the message empty, and the contact-admin text
                                // replaces it.
                                if (errorMessage.equalsIgnoreCase(""))
                                    errorMessage = getResources().getString(R.string.pleaseContactAdmin);
                                showErrorDialog(getResources().getString(R.string.badRequestErrorTitle), errorMessage).show();

                            }else if(responseCode == Constants.STATUS_RESPONSE_UNAUTHORIZED) {
                                // Set before the flags are examined, so the next OK press logs out
                                // whichever message appears. Only the first key that is present
                                // and non-null is used; if its value is false, no dialog is shown
                                // at all.
                                unauthorizedNeedToLoginPage = true;
                                //show credential error
                                if (jsonObj != null && jsonObj.has("device_not_found") && !jsonObj.isNull("device_not_found")){
                                        if(jsonObj.getBoolean("device_not_found")){
                                            showErrorDialog(getResources().getString(R.string.deviceNotFoundTitle), getResources().getString(R.string.pleaseContactAdmin)).show();

                                        }
                                }else if ((jsonObj != null && jsonObj.has("device_is_banned") && !jsonObj.isNull("device_is_banned"))){
                                    if(jsonObj.getBoolean("device_is_banned")){
                                        showErrorDialog(getResources().getString(R.string.deviceBannedTitle), getResources().getString(R.string.pleaseContactAdmin)).show();

                                    }
                                }else{
                                    String pleaseCheckPasswordMessage = getResources().getString(R.string.pleaseCheckPassword);
                                    showErrorDialog(getResources().getString(R.string.errorLogin), pleaseCheckPasswordMessage).show();
                                }

                            }else if(responseCode == Constants.STATUS_RESPONSE_FORBIDDEN){
                                unauthorizedNeedToLoginPage = true;
                                //show account restriction error
                                if (jsonObj != null && jsonObj.has("unpaid_subscription") && !jsonObj.isNull("unpaid_subscription")){
                                    if(jsonObj.getBoolean("unpaid_subscription")){
                                        showErrorDialog(getResources().getString(R.string.unpaidSubscriptionTitle), getResources().getString(R.string.pleaseContactAdmin)).show();

                                    }
                                }else if ((jsonObj != null && jsonObj.has("quota_reached") && !jsonObj.isNull("quota_reached"))){
                                    if(jsonObj.getBoolean("quota_reached")){
                                        showErrorDialog(getResources().getString(R.string.quotaReachedTitle), getResources().getString(R.string.pleaseContactAdmin)).show();

                                    }
                                }else if ((jsonObj != null && jsonObj.has("blacklist") && !jsonObj.isNull("blacklist"))){
                                    if(jsonObj.getBoolean("blacklist")){
                                        showErrorDialog(getResources().getString(R.string.blacklistTitle), getResources().getString(R.string.pleaseContactAdmin)).show();

                                    }
                                }else{
                                    String pleaseCheckPasswordMessage = getResources().getString(R.string.pleaseCheckPassword);
                                    showErrorDialog(getResources().getString(R.string.errorLogin), pleaseCheckPasswordMessage).show();
                                }

                            }else if(responseCode == Constants.STATUS_RESPONSE_NOT_FOUND){

                                // Not found, internal error, server down and gateway timeout share
                                // the sorry title, and only the timeout uses the timeout message.
                                // Any other code with a non-empty body shows no dialog.
                                showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry), getResources().getString(R.string.globalErrorMessageContent)).show();

                            }else if(responseCode == Constants.STATUS_RESPONSE_INTERNAL_SERVER_ERROR){

                                showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry), getResources().getString(R.string.globalErrorMessageContent)).show();

                            }
                            else if(responseCode == Constants.STATUS_RESPONSE_SERVER_DOWN){

                                showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry), getResources().getString(R.string.globalErrorMessageContent)).show();

                            }
                            else if(responseCode == Constants.STATUS_RESPONSE_SERVER_GATEWAY_TIMEOUT){

                                showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry), getResources().getString(R.string.globalErrorTimeoutMessageContent)).show();

                            }
                            } else {
                            showErrorDialog(getResources().getString(R.string.globalErrorMessageTitle), getResources().getString(R.string.globalErrorMessageContent)).show();
                        }
                    } catch (JSONException e) {
                        // A flag value that cannot be read as a boolean, or an "error" value that
                        // getString cannot read, throws here and ends handling without a dialog.
                        e.printStackTrace();
                    }
                }else{
                    // Errors reported by the request callback: an unresolvable host reuses the
                    // no-internet dialog, a timeout gets the timeout text, and every other code
                    // gets the generic sorry message.
                    if(responseCode == Constants.STATUS_RESPONSE_SERVER_DOWN){

                        showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry), getResources().getString(R.string.globalErrorMessageContent)).show();

                    }else if(responseCode == Constants.CANNOT_RESOLVE_HOST){
                        showErrorInternetDialog().show();
                    }else if(responseCode == Constants.STATUS_RESPONSE_SERVER_GATEWAY_TIMEOUT){
                        showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry), getResources().getString(R.string.globalErrorTimeoutMessageContent)).show();
                    }else{
                        showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry), getResources().getString(R.string.globalErrorMessageContent)).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Removes only the last-created blink task before the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(handler != null)
                handler.removeCallbacks(runnable);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // No blink outlives the screen.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Binds the layout views to fields. It must run after setContentView and before any listener
     * or displayData touches these fields.
     */
    public void initialize(){
        mLayoutJobSteps = (LinearLayout) findViewById(R.id.mLayoutJobSteps);
        layoutJobStatus = (LinearLayout) findViewById(R.id.layoutJobStatus);
        orderstatusdetail = (TextView) findViewById(R.id.orderstatusdetail);
        layoutItemOrderDetails = (LinearLayout) findViewById(R.id.layoutItemOrderDetails);
        trackingNumberOrderDetails = (TextView) findViewById(R.id.trackingNumberOrderDetails);
        descriptionOrderDetails = (TextView) findViewById(R.id.descriptionOrderDetails);
        totalItemOrderDetails = (TextView) findViewById(R.id.totalItemOrderDetails);
    }

    /**
     * Fills the header texts, rebuilds the step rows, then reloads the status ids and colours the
     * banner. The rows are built before the ids are reloaded, but their click listeners read the
     * ids only when tapped, by which time the ids are set. The tracking number and the description
     * must not be null, because equalsIgnoreCase is called on them.
     */
    public void displayData(final JobOrder jobOrder1){

        //set job order items
        totalItemOrderDetails.setText(jobOrder1.getOrderDetailsArrayList().size()+" type of items");
        //set tracking number
        if(jobOrder1.getItemTrackingNumber().equalsIgnoreCase(""))
            trackingNumberOrderDetails.setText("Tracking Number does not exist");
        else
            trackingNumberOrderDetails.setText(jobOrder1.getItemTrackingNumber());
        //set description
        if(jobOrder1.getDescription().equalsIgnoreCase("")){
            descriptionOrderDetails.setVisibility(View.GONE);
        }else{
            descriptionOrderDetails.setText(jobOrder1.getDescription());
        }

        //set job steps data
        mLayoutJobStepsDetails(jobOrder1);

        //DataBase
        assignedOrderStatusIDFromDB = dbUpdateJobs.getOrderStatusIDbasedOnOrderStatusName("Assigned");
        ackowledgedOrderStatusIDFromDB = dbUpdateJobs.getOrderStatusIDbasedOnOrderStatusName("Acknowledged");
        inprogressOrderStatusIDFromDB= dbUpdateJobs.getOrderStatusIDbasedOnOrderStatusName("In Progress");
        completedOrderStatusIDFromDB = dbUpdateJobs.getOrderStatusIDbasedOnOrderStatusName("Completed");
       failedOrderStatusIDFromDB = dbUpdateJobs.getOrderStatusIDbasedOnOrderStatusName("Failed");
       cancelledOrderStatusIDFromDB = dbUpdateJobs.getOrderStatusIDbasedOnOrderStatusName("Cancelled");
        selfcollectOrderStatusIDFromDB = dbUpdateJobs.getOrderStatusIDbasedOnOrderStatusName("Self Collect");

        if(jobOrder1.getOrderStatusId()==assignedOrderStatusIDFromDB){
            orderstatusdetail.setText(getResources().getText(R.string.assignedCapital));
            layoutJobStatus.setBackgroundColor(getResources().getColor(R.color.assignedColor));
        }else if(jobOrder1.getOrderStatusId()==ackowledgedOrderStatusIDFromDB){
            orderstatusdetail.setText(getResources().getText(R.string.acknowledgedCapital));
            layoutJobStatus.setBackgroundColor(getResources().getColor(R.color.acknowledgedColor));
        }else if(jobOrder1.getOrderStatusId()==inprogressOrderStatusIDFromDB){
            orderstatusdetail.setText(getResources().getText(R.string.inProgressCapital));
            layoutJobStatus.setBackgroundColor(getResources().getColor(R.color.inProgressColor));
        }else if(jobOrder1.getOrderStatusId()==completedOrderStatusIDFromDB){
            orderstatusdetail.setText(getResources().getText(R.string.completedCapital));
            layoutJobStatus.setBackgroundColor(getResources().getColor(R.color.completedColor));
        }else if(jobOrder1.getOrderStatusId()==failedOrderStatusIDFromDB){
            orderstatusdetail.setText(getResources().getText(R.string.failedCapital));
            layoutJobStatus.setBackgroundColor(getResources().getColor(R.color.failedColor));
        }else if(jobOrder1.getOrderStatusId()==cancelledOrderStatusIDFromDB){
            orderstatusdetail.setText(getResources().getText(R.string.cancelledCapital));
            layoutJobStatus.setBackgroundColor(getResources().getColor(R.color.cancelledColor));
        }
        else if(jobOrder1.getOrderStatusId()==selfcollectOrderStatusIDFromDB){
            orderstatusdetail.setText(getResources().getText(R.string.selfCollectCapital));
            layoutJobStatus.setBackgroundColor(getResources().getColor(R.color.selfCollectColor));
        }
    }

    /**
     * Rebuilds the step timeline. It clears the rows, stops every blink and sorts the steps by
     * sequence. It then inflates one row per non-null step, with its number, name and address, a
     * top line and circle coloured by its own status, and a bottom line coloured by the next
     * step's status. Each row gets a click listener that decides which buttons the step screen
     * offers.
     */
    public void mLayoutJobStepsDetails(final JobOrder jobOrder1){
        mLayoutJobSteps.removeAllViews();
        // noBil restarts at 0 and goes up once per built row, so it is the 1-based number shown in
        // the circle and, when it equals the list size, it marks the last row.
        noBil = 0;
        // The blink of every row removed above stops with it.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
        ///////// step value
        try {
            // Sorting happens in place on the order's own list, so every index lookup below (i +
            // 1, sequence - 1) refers to this ascending order. Collections.sort is stable,
            // so steps with equal sequences keep their incoming order.
            Collections.sort(jobOrder1.getJobStepsArrayList(),
                    new Comparator<JobSteps>() {
                        @Override
                        public int compare(final JobSteps object1, final JobSteps object2) {

                            // Nulls sort before every step; for example [seq 2, null, seq 1]
                            // becomes [null, seq 1, seq 2].
                            if (object1 == null && object2 == null) {
                                return 0;
                            } else {

                                if (object1 == null) {
                                    return -1;

                                } else if (object2 == null) {
                                    return 1;
                                } else {
                                    int i1 = 0;
                                    int i2 = 0;

                                    // ascending order by step sequence
                                    i1 = object1.getOrder_sequence();
                                    i2 = object2.getOrder_sequence();
                                    if (i1 > i2) {
                                        return 1;
                                    } else if (i1 < i2) {
                                        return -1;
                                    } else {
                                        return 0;
                                    }

                                }

                            }
                        }
                    });
        } catch (Throwable e) {
            // A failure while sorting is only logged, and the rows are then built in whatever
            // order the list has.
            LogCustom.e(e);
        }
        // An empty step list hides the whole step container, and no row or blink is created.
        if(jobOrder1.getJobStepsArrayList().size()>0){


            for(int i =0;i<jobOrder1.getJobStepsArrayList().size();i++){

                final JobSteps jobSteps = jobOrder1.getJobStepsArrayList().get(i);
                if (!JavaOp.ifNullThenLog(jobSteps)) {
                    noBil++;


                    final View inflateView = View.inflate(ManyJobStepsActivity.this, R.layout.view_job_step_items, null);
                    mLayoutJobSteps.addView(inflateView);


                    final LinearLayout layoutSteps = (LinearLayout) inflateView.findViewById(R.id.layoutSteps);
                    final LinearLayout layoutNumber = (LinearLayout) inflateView.findViewById(R.id.layoutNumber);
                    final View topLine = inflateView.findViewById(R.id.topLine);
                    final View bottomLine = inflateView.findViewById(R.id.bottomLine);
                    final Button stepNumber = (Button) inflateView.findViewById(R.id.stepNumber);
                    final TextView stepsName = (TextView) inflateView.findViewById(R.id.stepsName);
                    final TextView stepsAddress = (TextView) inflateView.findViewById(R.id.stepsAddress);

                    // Every row except the last colours its bottom connector from the next step.
                    // With 3 steps, rows 1 and 2 take the colours of steps 2 and 3, and row 3
                    // hides its bottom line further down.
                    if(noBil!=jobOrder1.getJobStepsArrayList().size()){
                        JobSteps nextjobSteps = jobOrder1.getJobStepsArrayList().get(i+1);
                        if(nextjobSteps.getJob_step_status_id()==Constants.JOB_STEP_PENDING){
                            bottomLine.setBackgroundColor(getResources().getColor(R.color.pendingJobStepColor));
                        }else if(nextjobSteps.getJob_step_status_id()==Constants.JOB_STEP_INPROGRESS){
                            bottomLine.setBackgroundColor(getResources().getColor(R.color.inProgressJobStepColor));
                        }
                        else if(nextjobSteps.getJob_step_status_id()==Constants.JOB_STEP_COMPLETED){
                            bottomLine.setBackgroundColor(getResources().getColor(R.color.completedJobStepColor));
                        }
                        else if(nextjobSteps.getJob_step_status_id()==Constants.JOB_STEP_CANCELLED){
                            bottomLine.setBackgroundColor(getResources().getColor(R.color.cancelledJobStepColor));
                        } else if(nextjobSteps.getJob_step_status_id()==Constants.JOB_STEP_FAILED){
                            bottomLine.setBackgroundColor(getResources().getColor(R.color.failedJobStepColor));
                        }
                    }

                    // The top connector and the circle show this step's own status. A status
                    // outside the five constants keeps the layout's default look.
                    if(jobSteps.getJob_step_status_id()==Constants.JOB_STEP_PENDING){
                        topLine.setBackgroundColor(getResources().getColor(R.color.pendingJobStepColor));
                        stepNumber.setBackgroundResource(R.drawable.pending_steps_circle_view);
                    }
                    else if(jobSteps.getJob_step_status_id()==Constants.JOB_STEP_INPROGRESS){
                        topLine.setBackgroundColor(getResources().getColor(R.color.inProgressJobStepColor));
                        stepNumber.setBackgroundResource(R.drawable.inprogress_steps_circle_view);
                        // Each in-progress step replaces the runnable field, so removeCallbacks
                        // can reach only the last one created. All of them post through one
                        // handler, whose removeCallbacksAndMessages stops them all.
                        if(handler == null)
                            handler = new Handler();
                        // A final copy of the next index, because the anonymous runnable cannot
                        // read the loop variable i.
                        final int nextIndex = i + 1;
                        // Each tick switches this row's top line, circle and bottom line between
                        // the first and second colour sets, then reposts itself one second later,
                        // so it keeps running until it is removed from the handler. Example:
                        // indexTotal 1 gives the second set, 2 gives the first.
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                indexTotal++;
                                LogCustom.i("indexTotal",""+indexTotal);
                                if(indexTotal%2==0){
                                    topLine.setBackgroundColor(getResources().getColor(R.color.inProgressJobStepColor));
                                    stepNumber.setBackgroundResource(R.drawable.inprogress_steps_circle_view);

                                    // The bottom line takes the colour of the following step, if any.
                                    if(nextIndex!=jobOrder1.getJobStepsArrayList().size()){
                                        JobSteps nextjobSteps = jobOrder1.getJobStepsArrayList().get(nextIndex);
                                        if(nextjobSteps.getJob_step_status_id()==Constants.JOB_STEP_PENDING){
                                            bottomLine.setBackgroundColor(getResources().getColor(R.color.pendingJobStepColor));
                                        }else if(nextjobSteps.getJob_step_status_id()==Constants.JOB_STEP_INPROGRESS){
                                            bottomLine.setBackgroundColor(getResources().getColor(R.color.inProgressJobStepColor));
                                        }
                                        else if(nextjobSteps.getJob_step_status_id()==Constants.JOB_STEP_COMPLETED){
                                            bottomLine.setBackgroundColor(getResources().getColor(R.color.completedJobStepColor));
                                        }
                                        else if(nextjobSteps.getJob_step_status_id()==Constants.JOB_STEP_CANCELLED){
                                            bottomLine.setBackgroundColor(getResources().getColor(R.color.cancelledJobStepColor));
                                        }else if(nextjobSteps.getJob_step_status_id()==Constants.JOB_STEP_FAILED){
                                            bottomLine.setBackgroundColor(getResources().getColor(R.color.failedJobStepColor));
                                        }
                                    }

                                }else{
                                    topLine.setBackgroundColor(getResources().getColor(R.color.inProgressJobStepColorSecond));
                                    stepNumber.setBackgroundResource(R.drawable.inprogress_steps_circle_view_second_color);

                                    if(nextIndex!=jobOrder1.getJobStepsArrayList().size()){
                                        JobSteps nextjobSteps = jobOrder1.getJobStepsArrayList().get(nextIndex);
                                        if(nextjobSteps.getJob_step_status_id()==Constants.JOB_STEP_PENDING){
                                            bottomLine.setBackgroundColor(getResources().getColor(R.color.pendingJobStepColorSecond));
                                        }else if(nextjobSteps.getJob_step_status_id()==Constants.JOB_STEP_INPROGRESS){
                                            bottomLine.setBackgroundColor(getResources().getColor(R.color.inProgressJobStepColorSecond));
                                        }
                                        else if(nextjobSteps.getJob_step_status_id()==Constants.JOB_STEP_COMPLETED){
                                            bottomLine.setBackgroundColor(getResources().getColor(R.color.completedJobStepColorSecond));
                                        }
                                        else if(nextjobSteps.getJob_step_status_id()==Constants.JOB_STEP_CANCELLED){
                                            bottomLine.setBackgroundColor(getResources().getColor(R.color.cancelledJobStepColorSecond));
                                        }else if(nextjobSteps.getJob_step_status_id()==Constants.JOB_STEP_FAILED){
                                            bottomLine.setBackgroundColor(getResources().getColor(R.color.failedJobStepColorSecond));
                                        }
                                    }

                                }
                                // Asks the circle button to redraw with its new background.
                                stepNumber.invalidate();
                                handler.postDelayed(this, 1000);
                            }
                        };

// Start the initial runnable task by posting through the handler
                        handler.postDelayed(runnable, 1000);

                    }
                    else if(jobSteps.getJob_step_status_id()==Constants.JOB_STEP_COMPLETED){
                        topLine.setBackgroundColor(getResources().getColor(R.color.completedJobStepColor));
                        stepNumber.setBackgroundResource(R.drawable.completed_steps_circle_view);

                    }
                    else if(jobSteps.getJob_step_status_id()==Constants.JOB_STEP_CANCELLED){
                        topLine.setBackgroundColor(getResources().getColor(R.color.cancelledJobStepColor));
                        stepNumber.setBackgroundResource(R.drawable.cancelled_steps_circle_view);
                    }else if(jobSteps.getJob_step_status_id()==Constants.JOB_STEP_FAILED){
                        topLine.setBackgroundColor(getResources().getColor(R.color.failedJobStepColor));
                        stepNumber.setBackgroundResource(R.drawable.failed_step_circle_view);
                    }

                    // The last built row hides its bottom connector and gets 15 px of bottom
                    // padding to close the timeline.
                    if(noBil==jobOrder1.getJobStepsArrayList().size()){
                        bottomLine.setVisibility(View.GONE);
                        layoutNumber.setPadding(0, 0, 0, 15);
                    }

                    // The number shown is the row count, not the step's order_sequence.
                    stepNumber.setText(noBil+"");
                    stepsName.setText(jobSteps.getJob_step_name());

                    // getLocation must not be null; an empty location shows " - ".
                    if (jobSteps.getLocation().equalsIgnoreCase("")) {
                        stepsAddress.setText(" - ");
                    } else {
                        stepsAddress.setText(jobSteps.getLocation());
                    }
                    layoutSteps.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!new GeneralActivity().haveInternetConnected(getApplicationContext())) {
                                Log.i("internetConnection", "no");
                                showErrorInternetDialog().show();
                            } else {
                                // The step screen receives the step's id, name and status, along
                                // with the order's id, tracking number, company name and status.
                                final Intent oneJobStep = new Intent(getApplicationContext(), OneJobStepActivity.class);
                                oneJobStep.putExtra("jobStepId", jobSteps.getId());
                                oneJobStep.putExtra("jobStepName", jobSteps.getJob_step_name());
                                oneJobStep.putExtra("OrderId", orderDetailId);
                                oneJobStep.putExtra("jobStepStatusId", jobSteps.getJob_step_status_id());
                                oneJobStep.putExtra("trackingNumber", jobOrder1.getItemTrackingNumber());
                                oneJobStep.putExtra("companyName", jobOrder1.getCompanyName());
                                oneJobStep.putExtra("OrderStatusId", jobOrder1.getOrderStatusId());

                                LogCustom.i("job", "jobStepStatusId" + jobSteps.getJob_step_status_id());
                                LogCustom.i("jobName", "getCompanyName" + jobOrder1.getCompanyName());

                                // Defaults are: no start button, completion buttons shown, and
                                // opening allowed.
                                boolean startJobStepsButton = false;
                                boolean showCompletedFailedButton = true;
                                boolean startNextJobStepsButton = false;
                                // A one-step order: pending offers start, in progress offers only
                                // the completion buttons, and any other status offers neither.
                                if (jobOrder1.getJobStepsArrayList().size() == 1) {

                                    if (jobSteps.getJob_step_status_id() == Constants.JOB_STEP_PENDING) {
                                        LogCustom.i("in11", "in11");
                                        startJobStepsButton = true;
                                    } else if (jobSteps.getJob_step_status_id() == Constants.JOB_STEP_INPROGRESS) {
                                        LogCustom.i("in22", "in22");
                                        startJobStepsButton = false;
                                    } else {
                                        showCompletedFailedButton = false;
                                        LogCustom.i("in33", "in33");
                                    }

                                }else if (jobOrder1.getJobStepsArrayList().size() > 0) {
                                    // For sequence N above 1, the previous step is read at list
                                    // index N-2, which matches the sorted list when sequences run
                                    // 1, 2, 3 without gaps; sequence 3 reads index 1. If that step
                                    // is not completed, no action buttons are offered.
                                    if (jobSteps.getOrder_sequence() > 1) {
                                        LogCustom.i("in3333", "in3333" + jobSteps.getOrder_sequence());
                                        int previousSequenceValue = jobSteps.getOrder_sequence() - 1;
                                        LogCustom.i("in3333", "in333333" + previousSequenceValue);
                                        JobSteps previousJobSteps = jobOrder1.getJobStepsArrayList().get(previousSequenceValue - 1);
                                        // the previous step must be completed
                                        if (previousJobSteps.getJob_step_status_id() == Constants.JOB_STEP_COMPLETED) {
                                            if (jobSteps.getJob_step_status_id() == Constants.JOB_STEP_PENDING) {
                                                LogCustom.i("in44", "in44");
                                                startJobStepsButton = true;
                                            } else if (jobSteps.getJob_step_status_id() == Constants.JOB_STEP_INPROGRESS) {
                                                LogCustom.i("in55", "in55");
                                                startJobStepsButton = false;
                                            } else {
                                                showCompletedFailedButton = false;
                                                LogCustom.i("in66", "in66");
                                            }
                                        } else {
                                            showCompletedFailedButton = false;
                                            LogCustom.i("in77", "in77");
                                        }
                                    } else if (jobSteps.getOrder_sequence() == 1) {
                                        if (jobSteps.getJob_step_status_id() == Constants.JOB_STEP_PENDING) {
                                            LogCustom.i("in88", "in88");
                                            startJobStepsButton = true;
                                        } else if (jobSteps.getJob_step_status_id() == Constants.JOB_STEP_INPROGRESS) {
                                            LogCustom.i("in99", "in99");
                                            startJobStepsButton = false;
                                        } else {
                                            showCompletedFailedButton = false;
                                            LogCustom.i("in10", "in10");
                                        }
                                    } else {
                                        // A sequence of 0 or below offers the start button.
                                        startJobStepsButton = true;
                                    }

                                } else if (jobOrder1.getJobStepsArrayList().size() < 1) {
                                    startJobStepsButton = true;
                                    startNextJobStepsButton = true;
                                }
                                // Completion buttons are offered only while the order itself is
                                // assigned, acknowledged or in progress, whatever the step rules
                                // above decided.
                                if(!(jobOrder1.getOrderStatusId()==assignedOrderStatusIDFromDB ||jobOrder1.getOrderStatusId()==ackowledgedOrderStatusIDFromDB || jobOrder1.getOrderStatusId()==inprogressOrderStatusIDFromDB)){
                                    showCompletedFailedButton = false;
                                }
                                oneJobStep.putExtra("startJobStepsButton", startJobStepsButton);
                                oneJobStep.putExtra("showCompletedFailedButton", showCompletedFailedButton);

                                // startNextJobStepsButton becomes true only in the empty-list
                                // branch. In every other case the step screen opens for a result,
                                // which onActivityResult handles.
                                if (!startNextJobStepsButton) {

                                    if(handler != null)
                                        handler.removeCallbacks(runnable);
                                    startActivityForResult(oneJobStep, Constants.INTENT_ACTIVITY_ONE_JOB_STEPS);
                                } else {
                                    LogCustom.i("cannot start", "cannot start");
                                }

                            }
                        }
                    });


                }
            }
        }else{
            mLayoutJobSteps.setVisibility(View.GONE);
        }
    }


    /**
     * Builds the no-internet dialog, shows it and returns it.
     */
    SweetAlertDialog showErrorInternetDialog() {
        SweetAlertDialog dialog = getErrorInternetDialog();
        dialog.show();
        return dialog;
    }
    /**
     * Not cancelable, so only its buttons close it. The settings button opens Wi-Fi settings
     * without dismissing the dialog.
     */
    SweetAlertDialog getErrorInternetDialog() {
        final SweetAlertDialog dialog = new SweetAlertDialog(ManyJobStepsActivity.this, SweetAlertDialog.ERROR_TYPE)
                .setContentText("Your device not connect with internet. Please check your internet connection")
                .setTitleText("No internet connection")
                .setConfirmText("Open settings")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Opens the Wi-Fi settings screen, as a new task.
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .setCancelText("Cancel")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });

        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Builds the generic error dialog with the given title and content, shows it and returns it.
     */
    SweetAlertDialog showErrorDialog(String title, String content) {
        SweetAlertDialog dialog = getErrorDialog(title, content);
        dialog.show();
        return dialog;
    }
    /**
     * OK dismisses the dialog. When the last handled error was unauthorized or forbidden, it also
     * logs out: it stops the location service if it is running, clears the online state and the
     * user name, and opens the login screen with EXIT set.
     */
    SweetAlertDialog getErrorDialog(String title, String content) {
        final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setContentText(content)
                .setTitleText(title)
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        if (unauthorizedNeedToLoginPage) {
                            // stop the location service if it is running
                            if (new GeneralActivity().isMyServiceLocationRunning(getApplicationContext())) {
                                LogCustom.i("isMyServiceRunning", "true");
                                Intent locationServiceIntent = new Intent(getApplicationContext(), LocationService.class);
                                stopService(locationServiceIntent);
                            }

                            // apply writes in the background and commit writes before returning;
                            // both edits change the same default preferences.
                            settings.edit().remove("isOnline").apply();
                            settings.edit().putString("user_name", "").commit();
                            unauthorizedNeedToLoginPage = false;

                            // NEW_TASK with CLEAR_TOP brings the login screen forward and removes
                            // activities above it; NO_HISTORY keeps it off the back stack once the
                            // user leaves it.
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i.putExtra("EXIT", true);
                            startActivity(i);
                        }
                    }
                });

        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Refetches the order after a step screen returns, so the timeline and banner show any status
     * change. It reads the returned intent's extras directly, so that screen must send back data
     * with extras.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("onActivityResult", "on activity result:" + requestCode);
        switch(requestCode) {
            case Constants.INTENT_ACTIVITY_ONE_JOB_STEPS:

                // The returned id replaces the one from the launching intent. A result without
                // "OrderId" gives 0, which leads to the order-detail error instead of a fetch.
                orderDetailId = data.getExtras().getInt("OrderId");
                LogCustom.i("onActivity", "Result: "+orderDetailId);

                try {
                    if (!new GeneralActivity().haveInternetConnected(getApplicationContext())) {
                        Log.i("internetConnection", "no");
                        showErrorInternetDialog().show();
                    } else {
                        //getJobStepData
                        if (orderDetailId != 0) {
                            getJobStepDetails();
                        } else {
                            showErrorDialog(getResources().getString(R.string.orderDetailErrorTitle), getResources().getString(R.string.orderDetailError)).show();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Starts an asynchronous fetch of the order. The callbacks may arrive off the UI thread, so
     * each switches to it with runOnUiThread before touching the dialog or the views.
     */
    public void getJobStepDetails() throws IOException {

        contextProgressDialog.setText(getResources().getString(R.string.loadingupdateJobDetails));
        pdProcess.show();

        try {
            OkHttpRequest.getJobOrderDetails(getApplicationContext(),orderDetailId,new OkHttpRequest.OKHttpNetwork() {
                @Override
                public void onSuccess(final String body, final int responseCode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checks isShowing so a dialog that is already closed is left alone.
                            if(pdProcess!= null && pdProcess.isShowing())
                                pdProcess.dismiss();

                            // A success with a null or empty body leaves the screen and jobOrder
                            // unchanged.
                            if(body!= null && !body.isEmpty()){
                                JSONObject jobOrderDetails = null;
                                try {
                                    jobOrderDetails = new JSONObject(body);
                                    LogCustom.i("dataaa", jobOrderDetails.toString());
                                    // jobOrder is assigned only after the constructor succeeds, so
                                    // a parse failure keeps the previous order on screen.
                                    jobOrder = new JobOrder(jobOrderDetails);
                                    LogCustom.i("dataaaaaa", jobOrder.getItemTrackingNumber() + "");

                                    displayData(jobOrder);

                                } catch (final JSONException e) {
                                    LogCustom.e(e);

                                    // Crash reporting is wrapped so that its own failures are
                                    // ignored and cannot break the UI callback.
                                    try {
                                        Crashlytics.log(responseCode, "getJobOrderDetails", body);
                                        Crashlytics.logException(e);
                                    } catch (Throwable ex) {

                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final String body, final boolean requestCallBackError, final int responseCode) {

                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            if(pdProcess!= null && pdProcess.isShowing())
                                pdProcess.dismiss();

                            //error handling come here
                            errorHandlingFromResponseCode(body, requestCallBackError, responseCode);
                        }
                    });
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.job_many_steps, menu);

        // A menu item with a custom action view does not reach onOptionsItemSelected on its own,
        // so this listener forwards clicks to it. The menu must give this item an action view, or
        // getActionView returns null.
        final MenuItem menuItemAdd = menu.findItem(R.id.menuItemAdd);
        menuItemAdd.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onOptionsItemSelected(menuItemAdd);
            }
        });

        // The inflated menu is kept as the activity's options menu.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home removes the latest blink task and goes back. The add item only consumes the event.
        int id = item.getItemId();


        switch (id) {
            case android.R.id.home:
                if(handler != null)
                    handler.removeCallbacks(runnable);
                onBackPressed();

                return true;

            case R.id.menuItemAdd:
                return true;

        }

        return super.onOptionsItemSelected(item);
    }
}
