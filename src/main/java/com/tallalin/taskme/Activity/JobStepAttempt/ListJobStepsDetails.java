/*
 * Shows the recorded attempts of one job step as a tappable list, newest first, and reloads that
 * list after an attempt is viewed. onCreate reads the step and order identity from the intent,
 * checks connectivity and starts getJobStepDetails. That request's success callback parses the
 * reply into a JobSteps object, and displayData hands it to mLayoutJobStepsDetails, which rebuilds
 * the rows. A failed request goes to errorHandlingFromResponseCode, which picks an error dialog
 * from the status code and may set unauthorizedNeedToLoginPage, a flag that the dialog's confirm
 * button reads to log the user out. Tapping a row opens OrderAttemptDetails with request code 444;
 * its reply updates the fields and triggers a fresh load, and pressing back returns the same
 * fields to the caller.
 */
package com.tallalin.taskme.Activity.JobStepAttempt;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import classes.JobSteps;
import classes.OrderAttempt;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.zennorix.mobileprinter.Utils.JavaOp;
import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Activity.HomeActivity.LoginActivity;
import com.tallalin.taskme.Activity.Tracking.LocationService;
import com.tallalin.taskme.Constants;
import com.tallalin.taskme.GeneralActivity;
import com.tallalin.taskme.OkHttpRequest.OkHttpRequest;
import com.tallalin.taskme.R;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the job step id, order id, tracking number and two button flags that come in through the
 * intent, so they can be forwarded to the attempt detail screen and handed back to the caller
 * unchanged or as updated by that screen.
 */
public class ListJobStepsDetails extends AppCompatActivity {

    /**
     * Container for one inflated row per attempt; looked up in initialize and emptied and refilled
     * by mLayoutJobStepsDetails on every load.
     */
    LinearLayout mLayoutListJobSteps;

    /**
     * Default shared preferences; the error dialog's confirm handler removes "isOnline" and blanks
     * "user_name" here on logout.
     */
    SharedPreferences settings;
    /**
     * Non-cancelable progress dialog shown before the first load; each request callback dismisses
     * it if it is still showing.
     */
    Dialog pdProcess;

    /**
     * Step id sent to the server; onActivityResult may overwrite it with the value the detail
     * screen returns.
     */
    int jobStepId;
    /**
     * These flags are never read for logic here; they are only carried from the intent to
     * OrderAttemptDetails and back out in onBackPressed.
     */
    boolean showCompletedFailedButton, startJobStepsButton;
    String trackingNumber;
    int orderDetailId;

    /**
     * Text view inside the progress dialog, whose message is replaced before the dialog is shown.
     */
    TextView contextProgressDialog;

    /**
     * Last JobSteps object parsed from a successful reply; replaced on each reload.
     */
    JobSteps jobSteps;

    /**
     * Set true only by the 401 and 403 branches of error handling and reset at the start of each
     * call; the confirm button of an error dialog reads it at tap time to decide whether to log
     * out.
     */
    boolean unauthorizedNeedToLoginPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize must run after setContentView, because it looks up the list container in the
        // inflated layout.
        setContentView(R.layout.activity_list_job_steps_details);
        initialize();

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        unauthorizedNeedToLoginPage = false;

        // The progress dialog is built once here; its custom view has no title bar and a
        // transparent window background, so only the inflated layout is visible.
        pdProcess = new Dialog(this);
        final View pdProcessContentView = getLayoutInflater().inflate(R.layout.custom_progress_dialog_process, null);
        contextProgressDialog = (TextView) pdProcessContentView.findViewById(R.id.contextProgressDialog);
        contextProgressDialog.setText(getResources().getString(R.string.updateJobSteps));
        pdProcess.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pdProcess.setContentView(pdProcessContentView);
        pdProcess.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Not cancelable, so the user cannot dismiss it by pressing back; it stays until a request
        // callback closes it.
        pdProcess.setCancelable(false);


        // With no extras, the fields keep their defaults (0, null, false) and the request is sent
        // for step id 0. Note the order id arrives under the key "OrderId".
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            jobStepId = bd.getInt("jobStepId");
            orderDetailId = bd.getInt("OrderId");
            trackingNumber = bd.getString("trackingNumber");
            showCompletedFailedButton = bd.getBoolean("showCompletedFailedButton");
            startJobStepsButton = bd.getBoolean("startJobStepsButton");
        }


        // The toolbar serves as the action bar, and the up button is enabled so
        // onOptionsItemSelected can route it to onBackPressed.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Attempt in this step");

        // The action bar is styled again through a null-checked reference, with a fixed color
        // parsed from its hex string.
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF4C84BF")));
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // When offline, a settings dialog is shown and no request is made, so the progress dialog
        // is never shown on that path.
        try {
            if (!(new GeneralActivity()).haveInternetConnected(ListJobStepsDetails.this.getApplicationContext())) {
                Log.i("internetConnection", "no");
                showErrorInternetDialog().show();
            } else {

                // The message is set before show so the dialog reads as loading attempts rather
                // than updating steps.
                contextProgressDialog.setText(getResources().getString(R.string.loadingListOrderAttempt));
                pdProcess.show();

                // Returns at once; the list is filled later in the request callback on the UI
                // thread.
                getJobStepDetails();


            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Packs the current field values, which onActivityResult may have updated, into the result
     * under the same keys they arrived with, and returns them with result code 222.
     */
    @Override
    public void onBackPressed() {

        Intent i = new Intent();
        i.putExtra("OrderId", orderDetailId);
        i.putExtra("jobStepId", jobStepId);
        i.putExtra("trackingNumber", trackingNumber);
        i.putExtra("showCompletedFailedButton", showCompletedFailedButton);
        i.putExtra("startJobStepsButton", startJobStepsButton);


        setResult(222, i);
        ListJobStepsDetails.this.finish();

        super.onBackPressed();
    }

    /**
     * Entry point for rendering a parsed step; it hands the object straight to the row builder.
     */
    public void displayData(JobSteps jobSteps) {

        mLayoutJobStepsDetails(jobSteps);

    }


    /**
     * Rebuilds the attempt list from scratch. Clearing the container first keeps a reload after
     * onActivityResult from adding a second copy of every row.
     */
    public void mLayoutJobStepsDetails(final JobSteps jobSteps) {
        mLayoutListJobSteps.removeAllViews();

        try {

            // Sorts in place in descending order of the submitted time text: comparing b to a puts
            // "b" before "a". Order follows string comparison, not a parsed time. A null attempt
            // sorts before any non-null one.
            Collections.sort(jobSteps.getmOrderAttemptsList(), new Comparator<OrderAttempt>() {
                @Override
                public int compare(OrderAttempt a, OrderAttempt b) {
                    if (a == null && b == null) {
                        return 0;
                    }
                    if (a == null) {
                        return -1;
                    }
                    if (b == null) {
                        return 1;
                    }
                    return b.getSubmitted_time().compareTo(a.getSubmitted_time());
                }
            });
        } catch (Throwable e) {
            // Any exception thrown while sorting, for example from a null submitted time, is
            // logged, and rows are then built from the list as it stands.
            LogCustom.e(e);
        }

        if (jobSteps.getmOrderAttemptsList().size() > 0) {
            // Counts only attempts that get a row, so numbering has no gaps: for a sorted list
            // [null, x, y] the rows read Attempts #1 and Attempts #2.
            int displayOrderAttemptsPosition = 0;
            for (int a = 0; a < jobSteps.getmOrderAttemptsList().size(); a++) {
                final OrderAttempt orderAttempt = jobSteps.getmOrderAttemptsList().get(a);
                // Entries for which JavaOp.ifNullThenLog returns true get no row and do not
                // advance the counter.
                if (!JavaOp.ifNullThenLog(orderAttempt)) {

                    // Inflated without a parent, then added to the container so the row joins the
                    // list.
                    View sampleView = View.inflate(this, R.layout.view_job_step_attempt_details, null);
                    mLayoutListJobSteps.addView(sampleView);
                    LinearLayout layoutJobStepAttempt = (LinearLayout) sampleView.findViewById(R.id.layoutJobStepAttempt);
                    TextView bilJobStepAttempt = (TextView) sampleView.findViewById(R.id.bilJobStepAttempt);
                    TextView dateJobStepAttempt = (TextView) sampleView.findViewById(R.id.dateJobStepAttempt);

                    displayOrderAttemptsPosition++;

                    bilJobStepAttempt.setText("Attempts #" + displayOrderAttemptsPosition);
                    dateJobStepAttempt.setText(orderAttempt.getSubmitted_time());

                    // Each listener captures its own final orderAttempt, so a tap opens the
                    // attempt of that row and not the last one in the loop.
                    layoutJobStepAttempt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The attempt object itself travels as an extra, together with the
                            // step's id, status id and order id from the parsed JobSteps and the
                            // forwarded fields.
                            Intent intent = new Intent(getApplicationContext(), OrderAttemptDetails.class);
                            intent.putExtra("jobStepId", jobSteps.getId());
                            intent.putExtra("jobStepStatusId", jobSteps.getJob_step_status_id());
                            intent.putExtra("OrderAttemptImageSend", orderAttempt);
                            intent.putExtra("OrderId", jobSteps.getOrderId());
                            intent.putExtra("trackingNumber", trackingNumber);
                            intent.putExtra("showCompletedFailedButton", showCompletedFailedButton);
                            intent.putExtra("startJobStepsButton", startJobStepsButton);
                            // Request code 444 is the one onActivityResult checks to read the
                            // returned values and reload the list.
                            startActivityForResult(intent, 444);

                        }
                    });

                }
            }


        }

    }

    /**
     * Chooses and shows an error dialog on the UI thread. When onFailure is false the server
     * replied, and the body is parsed for details. For a 400 status, a body of
     * {"error":{"error":"X"}} or {"error":"X"} shows X, and a body with no "error" field shows the
     * pleaseContactAdmin text. When onFailure is true, only the code is used.
     */
    public void errorHandlingFromResponseCode(final String body, final boolean onFailure,
                                              final int errorCode) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                // Reset at the start of each call so a logout request from an earlier error does
                // not carry over into this one.
                unauthorizedNeedToLoginPage = false;
                if (!onFailure) //only the body contain json data can use like getting the error detail
                {
                    try {

                        JSONObject json = null;

                        String error_message = "";
                        // A null or empty body skips all code-specific handling and shows the
                        // generic dialog in the else branch below.
                        if (body != null && !body.equalsIgnoreCase("")) {

                            try {
                                // If the body is not valid JSON, a generic dialog is shown here
                                // and the code-specific branch still runs on an empty object, so
                                // it can show a second dialog.
                                json = new JSONObject(body);
                            } catch (Exception ex) {
                                String textErrorTitle = getResources().getString(R.string.globalErrorMessageTitle);
                                String textErrorMessage = getResources().getString(R.string.globalErrorMessageContent);
                                showErrorDialog(textErrorTitle, textErrorMessage).show();
                                // The code below then reads the body as one with no fields.
                                json = new JSONObject();

                            }

                            // For 400, reading the nested form throws when "error" is a plain
                            // string, and the catch then reads that string directly.
                            if (errorCode == Constants.STATUS_RESPONSE_BAD_REQUEST) {
                                if (json.has("error") && !json.isNull("error")) {
                                    try {
                                        // The "error" field is read from a nested object shaped
                                        // like {"error": {"error": "..."}}. If that throws, it is
                                        // read as text.
                                        error_message = json.getJSONObject("error").getString("error");
                                    } catch (Exception ex) {
                                        error_message = json.getString("error");
                                    }
                                }
                                String textTitleError = getResources().getString(R.string.badRequestErrorTitle);
                                String textContentError = error_message;
                                if (textContentError.equalsIgnoreCase("")) {
                                    textContentError = getResources().getString(R.string.pleaseContactAdmin);
                                }
                                showErrorDialog(textTitleError, textContentError).show();
                            } else if (errorCode == Constants.STATUS_RESPONSE_UNAUTHORIZED) {
                                unauthorizedNeedToLoginPage = true;
                                if (json.has("device_not_found") && !json.isNull("device_not_found")) {

                                    if (json.getBoolean("device_not_found")) {
                                        String textDeviceNotFound = getResources().getString(R.string.deviceNotFoundTitle);
                                        String pleaseContactAdminText = getResources().getString(R.string.pleaseContactAdmin);
                                        showErrorDialog(textDeviceNotFound, pleaseContactAdminText).show();
                                    }
                                } else if (json.has("device_is_banned") && !json.isNull("device_is_banned")) {
                                    if (json.getBoolean("device_is_banned")) {
                                        String textDeviceBanned = getResources().getString(R.string.deviceBannedTitle);
                                        String pleaseContactAdminText = getResources().getString(R.string.pleaseContactAdmin);
                                        showErrorDialog(textDeviceBanned, pleaseContactAdminText).show();
                                    }
                                } else {
                                    String textErrorTitle = getResources().getString(R.string.errorLogin);
                                    String textContentError = getResources().getString(R.string.pleaseCheckPassword);
                                    showErrorDialog(textErrorTitle, textContentError).show();
                                }
                            } else if (errorCode == Constants.STATUS_RESPONSE_FORBIDDEN) {
                                unauthorizedNeedToLoginPage = true;
                                if (json.has("unpaid_subscription") && !json.isNull("unpaid_subscription")) {
                                    if (json.getBoolean("unpaid_subscription")) {
                                        String unpaid_subscriptionErrorTitle = getResources().getString(R.string.unpaidSubscriptionTitle);
                                        String unpaid_subscriptionContentError = getResources().getString(R.string.pleaseContactAdmin);
                                        showErrorDialog(unpaid_subscriptionErrorTitle, unpaid_subscriptionContentError).show();
                                    }

                                } else if (json.has("quota_reached") && !json.isNull("quota_reached")) {
                                    if (json.getBoolean("quota_reached")) {
                                        String quota_reachedErrorTitle = getResources().getString(R.string.quotaReachedTitle);
                                        String quota_reachedContentError = getResources().getString(R.string.pleaseContactAdmin);
                                        showErrorDialog(quota_reachedErrorTitle, quota_reachedContentError).show();
                                    }

                                } else if (json.has("blacklist") && !json.isNull("blacklist")) {
                                    if (json.getBoolean("blacklist")) {
                                        String blacklistErrorTitle = getResources().getString(R.string.blacklistTitle);
                                        String blacklistContentError = getResources().getString(R.string.pleaseContactAdmin);
                                        showErrorDialog(blacklistErrorTitle, blacklistContentError).show();
                                    }

                                } else {
                                    String textErrorTitle = getResources().getString(R.string.errorLogin);
                                    String textContentError = getResources().getString(R.string.pleaseCheckPassword);
                                    showErrorDialog(textErrorTitle, textContentError).show();
                                }
                            } else if (errorCode == Constants.STATUS_RESPONSE_NOT_FOUND) {
                                String textErrorTitle = getResources().getString(R.string.globalErrorMessageTitleSorry);
                                String textContentError = getResources().getString(R.string.globalErrorMessageContent);
                                showErrorDialog(textErrorTitle, textContentError).show();
                            } else if (errorCode == Constants.STATUS_RESPONSE_INTERNAL_SERVER_ERROR) {
                                String textErrorTitle = getResources().getString(R.string.globalErrorMessageTitleSorry);
                                String textContentError = getResources().getString(R.string.globalErrorMessageContent);
                                showErrorDialog(textErrorTitle, textContentError).show();
                            } else if (errorCode == Constants.STATUS_RESPONSE_SERVER_DOWN) {
                                String textErrorTitle = getResources().getString(R.string.globalErrorMessageTitleSorry);
                                String textContentError = getResources().getString(R.string.globalErrorMessageContent);
                                showErrorDialog(textErrorTitle, textContentError).show();
                            } else if (errorCode == Constants.STATUS_RESPONSE_SERVER_GATEWAY_TIMEOUT) {
                                String textErrorTitle = getResources().getString(R.string.globalErrorMessageTitleSorry);
                                String textContentError = getResources().getString(R.string.globalErrorTimeoutMessageContent);
                                showErrorDialog(textErrorTitle, textContentError).show();
                            }
                        } else {

                            String textErrorTitle = getResources().getString(R.string.globalErrorMessageTitle);
                            String textErrorMessage = getResources().getString(R.string.globalErrorMessageContent);
                            showErrorDialog(textErrorTitle, textErrorMessage).show();


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (errorCode == Constants.STATUS_RESPONSE_SERVER_DOWN) {
                    String textErrorTitle = getResources().getString(R.string.globalErrorMessageTitleSorry);
                    String textErrorMessage = getResources().getString(R.string.globalErrorMessageContent);

                    showErrorDialog(textErrorTitle, textErrorMessage).show();

                } else if (errorCode == Constants.CANNOT_RESOLVE_HOST) {
                    // request failed because there is no internet connection

                    showErrorNoInternetDialog().show();

                } else if (errorCode == Constants.STATUS_RESPONSE_SERVER_GATEWAY_TIMEOUT) {
                    String textErrorTitle = getResources().getString(R.string.globalErrorMessageTitleSorry);
                    String textErrorMessage = getResources().getString(R.string.globalErrorTimeoutMessageContent);

                    showErrorDialog(textErrorTitle, textErrorMessage).show();
                } else {
                    String textErrorTitle = getResources().getString(R.string.globalErrorMessageTitleSorry);
                    String textErrorMessage = getResources().getString(R.string.globalErrorMessageContent);

                    showErrorDialog(textErrorTitle, textErrorMessage).show();
                }
            }
        });
    }

    /**
     * Sends the step request asynchronously. Both callbacks post their work to the UI thread,
     * because they touch views and dialogs. The method declares IOException but catches every
     * exception thrown while starting the request.
     */
    public void getJobStepDetails() throws IOException {


        try {

            OkHttpRequest.getJobStepDetails(getApplicationContext(), jobStepId, new OkHttpRequest.OKHttpNetwork() {
                @Override
                public void onSuccess(final String body, final int responseCode) {
                    ListJobStepsDetails.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The check is needed because a reload from onActivityResult calls
                            // this without showing the dialog.
                            if (pdProcess != null && pdProcess.isShowing())
                                pdProcess.dismiss();

                            // An empty body leaves the current rows in place and shows no dialog.
                            if (body != null && !body.isEmpty()) {
                                try {

                                    JSONObject jsonObject = new JSONObject(body);

                                    LogCustom.i("dataaa", jsonObject.toString());


                                    // Only a reply whose "status" is true replaces the data; a
                                    // false or missing status leaves the rows as they are and
                                    // shows no dialog.
                                    if (jsonObject.has("status") && !jsonObject.isNull("status") && jsonObject.getBoolean("status")) {
                                        JSONObject result = jsonObject.getJSONObject("result");
                                        jobSteps = new JobSteps(result);
                                        displayData(jobSteps);
                                    }


                                } catch (JSONException e) {
                                    LogCustom.e(e);
                                    try {
                                        Crashlytics.log(responseCode, "batchUpdateDatabaseJob", body);
                                        Crashlytics.logException(e);
                                    } catch (Throwable ex) {
                                    }
                                }
                            }

                        }
                    });


                }

                @Override
                public void onFailure(final String body, final boolean onFailure, final int errorCode) {
                    ListJobStepsDetails.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pdProcess != null && pdProcess.isShowing())
                                pdProcess.dismiss();
                            // errorHandlingFromResponseCode posts to the UI thread again, so it
                            // can also be called from other threads.
                            errorHandlingFromResponseCode(body, onFailure, errorCode);

                        }
                    });


                }


            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Caches the list container; it must be called after setContentView, as onCreate does.
     */
    public void initialize() {

        mLayoutListJobSteps = (LinearLayout) findViewById(R.id.mLayoutListJobSteps);

    }

    /**
     * Handles only request 444 from OrderAttemptDetails. It reads back the step, order, tracking
     * number and flags, then reloads without showing the progress dialog. Other request codes,
     * including the settings screen opened from the no-internet dialog, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("onActivityResult", "on activity result:" + requestCode);

        if (requestCode == 444) {

            // Assumes the detail screen always returns an intent with these extras; if it does
            // not, the fields take the Bundle defaults for missing keys.
            showCompletedFailedButton = data.getExtras().getBoolean("showCompletedFailedButton");
            startJobStepsButton = data.getExtras().getBoolean("startJobStepsButton");
            trackingNumber = data.getExtras().getString("trackingNumber");
            jobStepId = data.getExtras().getInt("jobStepId");
            orderDetailId = data.getExtras().getInt("OrderId");

            try {
                getJobStepDetails();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.job_steps_details, menu);
        // Adds the job_steps_details menu; this screen handles no item from it other than the up
        // button.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; the Home/Up button acts as back.
        int id = item.getItemId();
        // The up button goes through onBackPressed, so it returns the same result code and extras
        // as the back key.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the dialog, shows it and returns it, so a caller can chain further calls on the same
     * instance.
     */
    SweetAlertDialog showErrorDialog(String errorTitle, String errorContent) {
        SweetAlertDialog sweetErrorDialog = getErrorDialog(errorTitle, errorContent);
        sweetErrorDialog.show();
        return sweetErrorDialog;
    }

    /**
     * The confirm button reads unauthorizedNeedToLoginPage when tapped, not when the dialog is
     * built, so any error dialog can trigger logout if the flag was set by the time of the tap.
     */
    SweetAlertDialog getErrorDialog(String errorTitle, String errorContent) {
        SweetAlertDialog sweetErrorDialog;
        sweetErrorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                                .setContentText(errorContent)
                                .setTitleText(errorTitle)
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                             @Override
                                                             public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                 sweetAlertDialog.dismissWithAnimation();
                                                                 if (unauthorizedNeedToLoginPage == true) {
                                                                     // On logout, the location service is stopped first,
                                                                     // but only if GeneralActivity reports it running.
                                                                     if ((new GeneralActivity()).isMyServiceLocationRunning(getApplicationContext())) {
                                                                         LogCustom.i("isMyServiceRunning", "true");
                                                                         Intent serviceLocationIntent = new Intent(getApplicationContext(), LocationService.class);
                                                                         stopService(serviceLocationIntent);
                                                                     }

                                                                     // The first edit is saved with apply, which writes
                                                                     // in the background, and the second with commit,
                                                                     // which writes before returning; both finish before
                                                                     // LoginActivity starts.
                                                                     settings.edit().remove("isOnline").apply();
                                                                     settings.edit().putString("user_name", "").commit();
                                                                     unauthorizedNeedToLoginPage = false;
                                                                     // The flags start LoginActivity in a new task, clear
                                                                     // the activities above it and keep it out of
                                                                     // history; the EXIT extra goes along with it.
                                                                     Intent sent = new Intent(getApplicationContext(), LoginActivity.class);
                                                                     sent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                     sent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                                     sent.putExtra("EXIT", true);
                                                                     startActivity(sent);
                                                                 }
                                                             }
                                                         }

                                );
        // Cancelable, so closing it with back skips the confirm handler and no logout happens.
        sweetErrorDialog.setCancelable(true);
        return sweetErrorDialog;
    }

    /**
     * Shown when a request fails because the host could not be resolved; it builds the dialog,
     * shows it and returns it.
     */
    SweetAlertDialog showErrorNoInternetDialog() {
        SweetAlertDialog sweetNoInternetDialog = getErrorNoInternetDialog();
        sweetNoInternetDialog.show();
        return sweetNoInternetDialog;
    }

    SweetAlertDialog getErrorNoInternetDialog() {
        SweetAlertDialog sweetNointernetDialog;
        // Confirm closes the dialog and opens the Wi-Fi settings with a request code.
        // onActivityResult does not handle that code, so returning from settings does not reload
        // the list.
        sweetNointernetDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                                    .setContentText("Your device not connect with internet. Please check your internet connection")
                                    .setTitleText("No internet connection")
                                    .setConfirmText("Open settings")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                 @Override
                                                                 public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                     sweetAlertDialog.dismissWithAnimation();
                                                                     sweetAlertDialog.dismiss();

                                                                     // Opens the Wi-Fi page of the system settings. The
                                                                     // new-task flag starts it outside this screen's task.
                                                                     Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                                                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                     startActivityForResult(intent, Constants.OPEN_INTERNET_CONNECTION);

                                                                 }
                                                             }
                                    )
                                    .setCancelText("Cancel")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    });

        // Not cancelable, so the user must choose a button to close it.
        sweetNointernetDialog.setCancelable(false);
        return sweetNointernetDialog;
    }

    /**
     * Shown at startup when the connection check in onCreate fails; it builds the dialog, shows it
     * and returns it.
     */
    SweetAlertDialog showErrorInternetDialog() {
        SweetAlertDialog sweetNoInternetDialog = getErrorInternetDialog();
        sweetNoInternetDialog.show();
        return sweetNoInternetDialog;
    }

    /**
     * Unlike the dialog above, confirm here opens the Wi-Fi settings without dismissing the
     * dialog, so the dialog is still up when the user comes back. Nothing retries the load after
     * that.
     */
    SweetAlertDialog getErrorInternetDialog() {
        SweetAlertDialog sweetNointernetDialog;
        sweetNointernetDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                                    .setContentText("Your device not connect with internet. Please check your internet connection")
                                    .setTitleText("No internet connection")
                                    .setConfirmText("Open settings")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                 @Override
                                                                 public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                     Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                                                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                     startActivity(intent);

                                                                 }
                                                             }
                                    )
                                    .setCancelText("Cancel")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    });

        // Not cancelable, so only Cancel closes it; confirm leaves it open.
        sweetNointernetDialog.setCancelable(false);
        return sweetNointernetDialog;
    }


}
