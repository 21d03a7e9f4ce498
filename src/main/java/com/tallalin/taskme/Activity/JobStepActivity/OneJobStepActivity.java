/*
 * Shows one job step and turns each button press into one status change for the step and its
 * order. onCreate fills the views from the extras. When Completed and Failed are allowed and the
 * device is online, it also starts loadOrderAndReasons, which fills jobOrder and reasons in the
 * background. The Completed and Failed dialogs build an OrderAttempt through newAttempt and hand
 * it, with the step and order status, to updateJobStep. updateJobStep either posts the update or
 * stores it in dbUpdateJobs, and both paths end in showDoneDialog, whose OK finishes the screen.
 * The OrderId result is fixed before any of this, so it holds however the user leaves.
 */
package com.tallalin.taskme.Activity.JobStepActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.daldeto.httpService.RestManagerFactory;
import app.daldeto.httpService.listeners.OnHttpEventListener;
import app.daldeto.httpService.listeners.OnRESTResultCallback;

import classes.JobOrder;
import classes.JobSteps;
import classes.OrderAttempt;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zennorix.mobileprinter.Utils.AndroidOp;
import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Activity.ErrorHandling.ErrorHandlingResponseCode;
import com.tallalin.taskme.Activity.JobStepAttempt.ListJobStepsDetails;
import com.tallalin.taskme.Constants;
import com.tallalin.taskme.Database.DatabaseHandlerJobs;
import com.tallalin.taskme.GeneralActivity;
import com.tallalin.taskme.OkHttpRequest.OkHttpRequest;
import com.tallalin.taskme.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One job step of an order: its name, status, tracking number and company, with the buttons that
 * ManyJobStepsActivity allows. Start, Completed and Failed each send one batch update, or queue it
 * in the UpdatedJobs table when offline; Attempts lists the step's attempts. Every exit returns
 * the OrderId, on which ManyJobStepsActivity reloads.
 */
public class OneJobStepActivity extends AppCompatActivity implements OnHttpEventListener {

    /**
     * Both come from the launching intent and stay fixed for the life of the screen; orderDetailId
     * is the order's id both in the requests and in the returned result.
     */
    int jobStepId, orderDetailId;
    // The order, for its other steps, and the failure reasons are loaded while online, so that a
    // change made after the connection drops can still be queued.
    JobOrder jobOrder;
    /**
     * Starts empty so the Failed dialog can open before the reasons request returns, or without
     * it; the array is replaced whole, never edited, when the names arrive.
     */
    String[] reasons = new String[0];
    /**
     * Index into reasons of the picked item, reset to -1 each time the Failed dialog opens so an
     * earlier pick cannot carry over.
     */
    int chosenReason;
    /**
     * Local job store: maps order status names to ids and keeps updates made while offline.
     */
    DatabaseHandlerJobs dbUpdateJobs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_job_step);
        dbUpdateJobs = new DatabaseHandlerJobs(this);
        final Bundle extras = getIntent().getExtras();
        // getInt gives 0 when an extra is missing.
        jobStepId = extras.getInt("jobStepId");
        orderDetailId = extras.getInt("OrderId");
        // Set once here, so back, up and every finish below carry it.
        setResult(RESULT_OK, new Intent().putExtra("OrderId", orderDetailId));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(extras.getString("jobStepName"));

        ((TextView) findViewById(R.id.jobStepName)).setText(extras.getString("jobStepName"));
        ((TextView) findViewById(R.id.jobStepStatus)).setText(statusText(extras.getInt("jobStepStatusId")));
        ((TextView) findViewById(R.id.trackingNumber)).setText(extras.getString("trackingNumber"));
        ((TextView) findViewById(R.id.companyName)).setText(extras.getString("companyName"));
        // Which action buttons appear follows the flags that the caller set for this step.
        AndroidOp.setVisibleOrGone(extras.getBoolean("startJobStepsButton"), findViewById(R.id.btnStartJobStep));
        AndroidOp.setVisibleOrGone(extras.getBoolean("showCompletedFailedButton"),
                findViewById(R.id.btnCompletedJobStep), findViewById(R.id.btnFailedJobStep));

        findViewById(R.id.btnStartJobStep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start sends no attempt and moves the order to the in-progress status.
                updateJobStep(Constants.JOB_STEP_INPROGRESS, Constants.INPROGRESS_TEXT, null);
            }
        });
        findViewById(R.id.btnCompletedJobStep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCompletedDialog();
            }
        });
        findViewById(R.id.btnFailedJobStep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFailedDialog();
            }
        });
        findViewById(R.id.btnAttempts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jobStepId, OrderId, trackingNumber and the two button flags go on as they came.
                startActivityForResult(new Intent(getApplicationContext(), ListJobStepsDetails.class).putExtras(getIntent()),
                        Constants.INTENT_ACTIVITY_LIST_ORDER_ATTEMPT);
            }
        });

        // Skipped when offline; jobOrder then stays null and reasons stays empty, and both dialogs
        // handle those values.
        if (extras.getBoolean("showCompletedFailedButton") && new GeneralActivity().haveInternetConnected(getApplicationContext())) {
            loadOrderAndReasons();
        }
    }

    /**
     * Maps a status id to its label; an id matching none of the five constants gives an empty
     * string.
     */
    static String statusText(int jobStepStatusId) {
        switch (jobStepStatusId) {
            case Constants.JOB_STEP_PENDING:
                return Constants.JOB_STEP_PENDING_TEXT;
            case Constants.JOB_STEP_INPROGRESS:
                return Constants.JOB_STEP_INPROGRESS_TEXT;
            case Constants.JOB_STEP_COMPLETED:
                return Constants.JOB_STEP_COMPLETED_TEXT;
            case Constants.JOB_STEP_FAILED:
                return Constants.JOB_STEP_FAILED_TEXT;
            case Constants.JOB_STEP_CANCELLED:
                return Constants.JOB_STEP_CANCELLED_TEXT;
        }
        return "";
    }

    /**
     * Fires two independent requests with no order between them; a failure in either is only
     * logged and leaves that field at its earlier value.
     */
    void loadOrderAndReasons() {
        OkHttpRequest.getJobOrderDetails(getApplicationContext(), orderDetailId, new OkHttpRequest.OKHttpNetwork() {
            @Override
            public void onSuccess(final String body, int code) {
                // The parsed order is stored on the UI thread, where the Completed dialog reads
                // jobOrder.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // On a parse error jobOrder stays null, which the Completed dialog
                            // later treats as another step still open.
                            jobOrder = new JobOrder(new JSONObject(body));
                        } catch (JSONException e) {
                            LogCustom.e(e);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String message, boolean isConnectionError, int code) {
                LogCustom.i("getJobOrderDetails", message);
            }
        });

        List<Pair<String, String>> headers = new ArrayList<>();
        // The bearer token comes from default shared preferences under access_token; if none is
        // stored, the header carries only the prefix.
        headers.add(Pair.create("Authorization", "Bearer " + PreferenceManager.getDefaultSharedPreferences(this).getString("access_token", "")));
        try {
            RestManagerFactory.createRestManagerWithHttpEventListener(this, this).sendRequest(
                    Constants.WEB_SERVICE_GET_CANCEL_REASONS.getHttpConnection(headers, "", new OnRESTResultCallback() {
                        @Override
                        public void onRESTResult(int requestCode, int httpStatus, String body) {
                            try {
                                // Expects {"result":[{"name":...},...]}; the names keep server
                                // order, which is the order the Failed dialog lists and indexes.
                                JSONArray result = new JSONObject(body).getJSONArray("result");
                                String[] names = new String[result.length()];
                                for (int i = 0; i < result.length(); i++) {
                                    names[i] = result.getJSONObject(i).getString("name");
                                }
                                // Assigned only after every name has parsed, so a bad entry leaves
                                // the previous list whole.
                                reasons = names;
                            } catch (JSONException e) {
                                LogCustom.e(e);
                            }
                        }
                    }, ""));
        } catch (Throwable e) {
            // Any failure while building or sending the request is logged and leaves reasons
            // unchanged.
            LogCustom.e(e);
        }
    }

    void showCompletedDialog() {
        final View form = getLayoutInflater().inflate(R.layout.dialog_job_step_completed, null);
        new AlertDialog.Builder(this).setTitle("Completed").setView(form)
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String receivedBy = ((EditText) form.findViewById(R.id.editTextReceivedBy)).getText().toString().trim();
                        // The receiver's name is required; the note and NRIC may be blank.
                        if (receivedBy.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "Please fill in who received it", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        OrderAttempt attempt = newAttempt((EditText) form.findViewById(R.id.editTextNote));
                        attempt.setReceived_by(receivedBy);
                        attempt.setNric(((EditText) form.findViewById(R.id.editTextNric)).getText().toString());
                        // The order is done when it is known that no other step is pending or in progress.
                        boolean otherStepOpen = jobOrder == null;
                        if (jobOrder != null) {
                            for (JobSteps step : jobOrder.getJobStepsArrayList()) {
                                int status = step.getJob_step_status_id();
                                // |= keeps the flag true once any open step is found; this step is
                                // skipped by id because its own status is about to change.
                                otherStepOpen |= step.getId() != jobStepId && (status == Constants.JOB_STEP_PENDING || status == Constants.JOB_STEP_INPROGRESS);
                            }
                        }
                        // Example: completing step 12 while step 13 is pending gives true, so the
                        // order stays in progress; if step 13 is completed or failed it gives
                        // false and the order is marked completed.
                        updateJobStep(Constants.JOB_STEP_COMPLETED, otherStepOpen ? Constants.INPROGRESS_TEXT : Constants.COMPLETED_TEXT, attempt);
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    void showFailedDialog() {
        final EditText note = new EditText(this);
        note.setHint("Note");
        chosenReason = -1;
        new AlertDialog.Builder(this).setTitle("Reason").setView(note)
                .setSingleChoiceItems(reasons, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chosenReason = which;
                    }
                })
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (chosenReason < 0) {
                            Toast.makeText(getApplicationContext(), "Please choose a reason", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        OrderAttempt attempt = newAttempt(note);
                        // The reason is sent by its name, not by its index.
                        attempt.setReason(reasons[chosenReason]);
                        updateJobStep(Constants.JOB_STEP_FAILED, Constants.FAILED_TEXT, attempt);
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    /** An attempt with the note, the time now and the last known location, if any. */
    OrderAttempt newAttempt(EditText note) {
        OrderAttempt attempt = new OrderAttempt();
        attempt.setNote(note.getText().toString());
        // Formatted in the device's default time zone and locale, in the layout the server uses.
        attempt.setSubmitted_time(new SimpleDateFormat(Constants.TIME_FORMAT_FROM_WEB_SERVICE).format(new Date()));
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Only enabled providers are read; each provider that has a fix overwrites the
            // previous one, so the last one in the list wins.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    attempt.setLatitude(location.getLatitude());
                    attempt.setLongitude(location.getLongitude());
                }
            }
        } catch (SecurityException e) {
            // Without location permission the attempt is still returned, just without coordinates.
            LogCustom.e(e);
        }
        return attempt;
    }

    /**
     * Sends {"data":[{"id":["<OrderId>"],"order_status_id":<id of orderStatusName>,"job_steps":
     * [{"job_step_id","job_step_status_id","order_attempts":[<attempt>]}]}]}.
     */
    void updateJobStep(int jobStepStatusId, String orderStatusName, OrderAttempt attempt) {
        try {
            // The order id goes as a string inside an array, because the batch format can carry
            // several orders.
            JSONArray orderIds = new JSONArray().put(String.valueOf(orderDetailId));
            JSONObject step = new JSONObject().put("job_step_id", jobStepId).put("job_step_status_id", jobStepStatusId)
                    .put("order_attempts", attempt == null ? new JSONArray() : new JSONArray().put(attempt.getJSONObject()));
            JSONObject data = new JSONObject().put("id", orderIds)
                    .put("order_status_id", dbUpdateJobs.getOrderStatusIDbasedOnOrderStatusName(orderStatusName))
                    .put("job_steps", new JSONArray().put(step));
            JSONObject body = new JSONObject().put("data", new JSONArray().put(data));
            // Connectivity is checked only after the body is built, so the same JSON is either
            // queued or posted.
            if (!new GeneralActivity().haveInternetConnected(getApplicationContext())) {
                // Sent later by Refresh or MyService; the job row shows it as not synced.
                dbUpdateJobs.addOrder(orderIds, body);
                showDoneDialog(SweetAlertDialog.WARNING_TYPE, "No internet connection",
                        "The update is kept on this device and will be sent when you are online.");
                return;
            }
            // Both outcomes are posted to the UI thread before any dialog is shown.
            OkHttpRequest.batchUpdate(getApplicationContext(), body.toString(), new OkHttpRequest.OKHttpNetwork() {
                @Override
                public void onSuccess(String response, int code) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success ends in showDoneDialog, whose OK finishes the screen.
                            showDoneDialog(SweetAlertDialog.SUCCESS_TYPE, getString(R.string.titleSuccess), getString(R.string.contextJobStepSuccess));
                        }
                    });
                }

                @Override
                public void onFailure(final String message, final boolean isConnectionError, final int code) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the screen stays open so the button can be pressed again;
                            // the helper returns the title first and then the message.
                            String[] error = new ErrorHandlingResponseCode().errorHandlingFromResponseCode(message, isConnectionError, code, getResources());
                            new SweetAlertDialog(OneJobStepActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(error[0]).setContentText(error[1]).show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            // A JSON error here sends nothing, queues nothing and shows nothing.
            LogCustom.e(e);
        }
    }

    /** Its OK closes this screen, and the order screen reloads. */
    void showDoneDialog(int type, String title, String content) {
        SweetAlertDialog dialog = new SweetAlertDialog(this, type).setTitleText(title).setContentText(content)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        finish();
                    }
                });
        // Not cancelable, so back or a tap outside cannot close the dialog while leaving the
        // screen open; only OK closes it, and OK also finishes.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen just like back, returning the OrderId result set in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Required by the listener passed with the reasons request; no progress is shown.
     */
    @Override
    public void onRequestInit() {
    }

    @Override
    public void onRequestFinish() {
    }
}
