/*
 * Shows the items of one job order: on creation it fetches the order from the server by the id
 * passed in the intent, sorts its item list with the most recently updated first, and draws one
 * row per item, each opening a read-only details dialog. Network results arrive through
 * OkHttpRequest callbacks and are posted to the UI thread, where the shared jobOrder field is
 * replaced and the list is redrawn. jsonStructure builds a batch-update body from jobOrder and
 * hands it to updateBatchOrder, so it needs a successful fetch first. Failures go through
 * errorHandlingFromResponseCode, which picks an error dialog by response code. For the
 * unauthorized and forbidden codes it sets unauthorizedNeedToLoginPage, so confirming the dialog
 * signs the user out and opens the login screen.
 */
package com.tallalin.taskme.Activity.OrderItem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import classes.JobOrder;
import classes.OrderDetails;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.zennorix.mobileprinter.Utils.JavaOp;
import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Activity.HomeActivity.LoginActivity;
import com.tallalin.taskme.Activity.Tracking.LocationService;
import com.tallalin.taskme.Constants;
import com.tallalin.taskme.Database.DatabaseHandlerJobs;
import com.tallalin.taskme.GeneralActivity;
import com.tallalin.taskme.OkHttpRequest.OkHttpRequest;
import com.tallalin.taskme.R;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one order's state across the fetch, display and update steps. Every callback posts its
 * work with runOnUiThread before it touches views or that shared state.
 */
public class ItemsOrderDetails extends AppCompatActivity {

    /**
     * Message view inside pdProcess. Its text is set before each show, for example to the loading
     * text in getJobOrderDetails.
     */
    TextView contextProgressDialog;
    DatabaseHandlerJobs dbUpdateJobs;
    SharedPreferences settings;
    /**
     * Status ids looked up by name once in onCreate. onPrepareOptionsMenu compares
     * orderDetailStatusId against all three.
     */
    int ackowledgedOrderStatusIDFromDB, selfcollectOrderStatusIDFromDB, inprogressOrderStatusIDFromDB;
    /**
     * Values for a new item. jsonStructure sends them only when isAddItem is true and the
     * description is non-empty.
     */
    String descriptionUpdateItem;
    int quantityUpdateItem;
    double weightUpdateItem;
    String remarksUpdateItem;
    /**
     * Container that mLayoutListItemDetails clears and refills with one row per item.
     */
    LinearLayout mLayoutListItem;
    /**
     * Non-cancelable progress dialog built in onCreate. getJobOrderDetails shows it and both of
     * its callbacks dismiss it.
     */
    Dialog pdProcess;
    /**
     * Read from the "OrderId" extra. It is the id used to fetch the order and the single id in the
     * batch-update body, and it stays 0 when the intent has no extras.
     */
    int orderDetailId;
    /**
     * Status passed in by the caller. onPrepareOptionsMenu uses it to decide whether the add item
     * is visible.
     */
    int orderDetailStatusId;
    /**
     * Last order received. Each successful fetch or batch update replaces it and jsonStructure
     * reads it, so it is null until the first fetch succeeds.
     */
    JobOrder jobOrder;
    /**
     * Set by the unauthorized and forbidden branches. It is read when an error dialog's OK is
     * tapped, not when the dialog is built.
     */
    boolean unauthorizedNeedToLoginPage;
    /**
     * Selects add mode in updateItemLayout and jsonStructure. updateItemLayout sets it back to
     * false after building its dialog.
     */
    boolean isAddItem = false;
    boolean isDoneUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_order_details);
        // Must be created before the three status lookups below, which query it.
        dbUpdateJobs = new DatabaseHandlerJobs(this);
        unauthorizedNeedToLoginPage = false;
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Each lookup matches the status name text, so these strings must match the names stored
        // in the jobs database.
        ackowledgedOrderStatusIDFromDB = dbUpdateJobs.getOrderStatusIDbasedOnOrderStatusName("Acknowledged");
        inprogressOrderStatusIDFromDB = dbUpdateJobs.getOrderStatusIDbasedOnOrderStatusName("In Progress");
        selfcollectOrderStatusIDFromDB = dbUpdateJobs.getOrderStatusIDbasedOnOrderStatusName("Self Collect");
        // Binds mLayoutListItem before any data can be drawn into it.
        initialize();
        // The progress dialog is assembled before the fetch at the end of onCreate, because
        // getJobOrderDetails sets its text and shows it.
        pdProcess = new Dialog(ItemsOrderDetails.this);
        View parentCustomDialogProgress = getLayoutInflater().inflate(R.layout.custom_progress_dialog_process, null);

        contextProgressDialog = (TextView) parentCustomDialogProgress.findViewById(R.id.contextProgressDialog);
        contextProgressDialog.setText(getResources().getString(R.string.updateJobSteps));
        pdProcess.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pdProcess.setContentView(parentCustomDialogProgress);
        pdProcess.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Not cancelable, so the user cannot close it before a callback does.
        pdProcess.setCancelable(false);
        final Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // Bundle.getInt returns 0 for a missing key, so a missing extra also gives 0 rather
            // than an error.
            orderDetailId = extras.getInt("OrderId");
            orderDetailStatusId = extras.getInt("orderDetailStatusId");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Items in this order");

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF4C84BF")));
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        //check connection to internet
        try {
            // The order is fetched only when the device reports a connection. Otherwise the
            // internet dialog offers Wi-Fi settings and the list stays empty.
            GeneralActivity ga = new GeneralActivity();
            boolean isConnectedToInternet = ga.haveInternetConnected(getApplicationContext());
            if (!isConnectedToInternet) {
                Log.i("internetConnection", "no");
                showErrorInternetDialog().show();
            } else {
                getJobOrderDetails();
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    public void initialize() {
        mLayoutListItem = (LinearLayout) findViewById(R.id.mLayoutListItem);
    }

    public void displayData(JobOrder jobOrder)
    {
        mLayoutListItemDetails(jobOrder);
    }

    /**
     * Shows the progress dialog with the loading text, then requests the order for orderDetailId.
     * Each callback dismisses the dialog on the UI thread before doing anything else.
     */
    public void getJobOrderDetails() throws IOException {
        contextProgressDialog.setText(getResources().getString(R.string.loadingItemJobDetails));
        pdProcess.show();
        try {
            OkHttpRequest.getJobOrderDetails(getApplicationContext(), orderDetailId, new OkHttpRequest.OKHttpNetwork() {
                @Override
                public void onSuccess(final String body, int responseCode) {
                    //Success get data from server
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed before parsing, so a parse failure cannot
                            // leave the non-cancelable dialog on screen.
                            if (pdProcess != null) {
                                if (pdProcess.isShowing()) {
                                    pdProcess.dismiss();
                                }

                            }
                            // A null or empty body leaves the previous list and jobOrder untouched
                            // and shows no message.
                            if (body != null) {
                                if (!body.isEmpty()) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(body);
                                        LogCustom.i("dataaa", jsonObject.toString());
                                        // Replaces the shared order. invalidateOptionsMenu then
                                        // reruns onPrepareOptionsMenu, and displayData redraws
                                        // every row from the new order.
                                        jobOrder = new JobOrder(jsonObject);
                                        LogCustom.i("dataaaaaa", "" + jobOrder.getItemTrackingNumber());
                                        invalidateOptionsMenu();
                                        displayData(jobOrder);
                                    } catch (JSONException jsone) {
                                        LogCustom.e(jsone);
                                        try {
                                            Crashlytics.log(responseCode, "getJobOrderDetails", body);
                                            Crashlytics.logException(jsone);
                                        } catch (Throwable t) {

                                        }
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final String body, final boolean requestCallBackError, final int responseCode) {
                    //Failed to get data
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pdProcess != null) {
                                if (pdProcess.isShowing()) {
                                    pdProcess.dismiss();
                                }

                            }
                            // The dialog is closed first, then the shared handler picks the
                            // message from the code and body.
                            errorHandlingFromResponseCode(body, requestCallBackError, responseCode);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // An exception while starting the request is only printed, and no error dialog is
            // shown for it.
            e.printStackTrace();
        }

    }

    /**
     * requestCallBackError splits two cases. When it is false, a response came back and its body
     * is read as JSON. When it is true, the request itself failed and only responseCode picks the
     * dialog.
     */
    public void errorHandlingFromResponseCode(final String body, final boolean requestCallBackError, final int responseCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared on every error, so a 401 or 403 from an earlier call cannot
                // force a logout on a later, unrelated error.
                unauthorizedNeedToLoginPage = false;
                if (!requestCallBackError) {
                    try {
                        JSONObject jsonobject = null;
                        String errorJSON = "";
                        String errorMessageContent, errorMessageTitle;
                        // With a null or empty body only the generic dialog is shown, whatever the
                        // code.
                        if (body == null || body.equalsIgnoreCase("")) {
                            showErrorDialog(getResources().getString(R.string.globalErrorMessageTitle),
                                    getResources().getString(R.string.globalErrorMessageContent)).show();
                        } else {
                            try {
                                jsonobject = new JSONObject(body);
                            } catch (Exception e) {
                                showErrorDialog(getResources().getString(R.string.globalErrorMessageTitle),
                                        getResources().getString(R.string.globalErrorMessageContent)).show();
                                // The code below then reads the body as one with no fields.
                                jsonobject = new JSONObject();
                            }
                            // With a non-JSON body the generic dialog is already showing, and a
                            // matched code below adds a second dialog. For example, the
                            // internal-server-error code with a non-JSON body shows two dialogs.
                            if (responseCode == Constants.STATUS_RESPONSE_BAD_REQUEST) {
                                // The server may send "error" as a plain string or as an object
                                // holding its own "error" string; the nested form is tried first,
                                // since getString would turn an object into its JSON text, and
                                // getString is the fallback. With no usable text, the content asks
                                // the user to contact the admin.
                                if (jsonobject.has("error") && !jsonobject.isNull("error")) {
                                    try {
                                        errorJSON = jsonobject.getJSONObject("error").getString("error");
                                    } catch (Exception e) {
                                        errorJSON = jsonobject.getString("error");
                                    }
                                }

                                errorMessageContent = "";
                                // Example: {"error":{"error":"Bad qty"}} shows Bad qty, and
                                // {"error":"Bad qty"} reaches the same text through the fallback.
                                // An empty object or a missing key shows the contact-admin text
                                // instead.
                                if (errorJSON.equalsIgnoreCase("")) {
                                    errorMessageContent = getResources().getString(R.string.pleaseContactAdmin);
                                } else {
                                    errorMessageContent = errorJSON;
                                }
                                errorMessageTitle = getResources().getString(R.string.badRequestErrorTitle);
                                showErrorDialog(errorMessageTitle, errorMessageContent).show();
                            } else if (responseCode == Constants.STATUS_RESPONSE_UNAUTHORIZED) {

                                // The flag is set before the checks, so whichever dialog follows
                                // signs the user out when confirmed. If the matched field is
                                // present but false, no dialog is shown at all.
                                unauthorizedNeedToLoginPage = true;
                                // The checks run in order, and the first present, non-null field
                                // decides. getBoolean throws on a value it cannot read as a
                                // boolean, which lands in the outer catch with no dialog.
                                if (jsonobject.has("device_not_found") && !jsonobject.isNull("device_not_found")) {
                                    boolean device_not_found = jsonobject.getBoolean("device_not_found");
                                    if (device_not_found) {
                                        showErrorDialog(getResources().getString(R.string.deviceNotFoundTitle),
                                                getResources().getString(R.string.pleaseContactAdmin)).show();
                                    }
                                } else if (jsonobject.has("device_is_banned") && !jsonobject.isNull("device_is_banned")) {
                                    boolean device_is_banned = jsonobject.getBoolean("device_is_banned");
                                    if (device_is_banned) {
                                        showErrorDialog(getResources().getString(R.string.deviceBannedTitle),
                                                getResources().getString(R.string.pleaseContactAdmin)).show();
                                    }
                                } else {
                                    // When neither device field is present, the user is told to
                                    // check the password, and confirming still signs out because
                                    // the flag is set.
                                    showErrorDialog(getResources().getString(R.string.errorLogin),
                                            getResources().getString(R.string.pleaseCheckPassword)).show();
                                }
                            } else if (responseCode == Constants.STATUS_RESPONSE_FORBIDDEN) {
                                // Same pattern as the unauthorized branch: the flag is set first,
                                // then the first present field among unpaid_subscription,
                                // quota_reached and blacklist picks the title.
                                unauthorizedNeedToLoginPage = true;
                                if (jsonobject.has("unpaid_subscription") && !jsonobject.isNull("unpaid_subscription")) {
                                    boolean unpaid_subscription = jsonobject.getBoolean("unpaid_subscription");
                                    if (unpaid_subscription) {
                                        showErrorDialog(getResources().getString(R.string.unpaidSubscriptionTitle),
                                                getResources().getString(R.string.pleaseContactAdmin)).show();
                                    }
                                } else if (jsonobject.has("quota_reached") && !jsonobject.isNull("quota_reached")) {
                                    boolean quota_reached = jsonobject.getBoolean("quota_reached");
                                    if (quota_reached) {
                                        showErrorDialog(getResources().getString(R.string.quotaReachedTitle),
                                                getResources().getString(R.string.pleaseContactAdmin)).show();
                                    }
                                } else if (jsonobject.has("blacklist") && !jsonobject.isNull("blacklist")) {
                                    boolean blacklist = jsonobject.getBoolean("blacklist");
                                    if (blacklist) {
                                        showErrorDialog(getResources().getString(R.string.blacklistTitle),
                                                getResources().getString(R.string.pleaseContactAdmin)).show();
                                    }
                                } else {
                                    showErrorDialog(getResources().getString(R.string.errorLogin),
                                            getResources().getString(R.string.pleaseCheckPassword)).show();
                                }
                            } else if (responseCode == Constants.STATUS_RESPONSE_NOT_FOUND) {
                                // The not-found, internal-error and server-down codes share the
                                // generic sorry dialog. Only the gateway-timeout code uses the
                                // timeout text.
                                showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry),
                                        getResources().getString(R.string.globalErrorMessageContent)).show();

                            } else if (responseCode == Constants.STATUS_RESPONSE_INTERNAL_SERVER_ERROR) {
                                showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry),
                                        getResources().getString(R.string.globalErrorMessageContent)).show();

                            } else if (responseCode == Constants.STATUS_RESPONSE_SERVER_DOWN) {
                                showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry),
                                        getResources().getString(R.string.globalErrorMessageContent)).show();

                            } else if (responseCode == Constants.STATUS_RESPONSE_SERVER_GATEWAY_TIMEOUT) {
                                // A code that matches no branch here shows nothing beyond a
                                // possible parse-failure dialog.
                                showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry),
                                        getResources().getString(R.string.globalErrorTimeoutMessageContent)).show();
                            }
                        }
                    } catch (JSONException e) {
                        // Only printed, and no dialog is shown for this case.
                        e.printStackTrace();
                    }
                } else if (responseCode == Constants.STATUS_RESPONSE_SERVER_DOWN) {
                    showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry),
                            getResources().getString(R.string.globalErrorMessageContent)).show();
                } else if (responseCode == Constants.CANNOT_RESOLVE_HOST) {
                    // The host could not be resolved, so this is treated as no connection and the
                    // dialog offers Wi-Fi settings.
                    showErrorInternetDialog().show();
                } else if (responseCode == Constants.STATUS_RESPONSE_SERVER_GATEWAY_TIMEOUT) {
                    showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry),
                            getResources().getString(R.string.globalErrorTimeoutMessageContent)).show();
                } else {
                    showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry),
                            getResources().getString(R.string.globalErrorMessageContent)).show();
                }
            }
        });
    }

    public void mLayoutListItemDetails(JobOrder jobOrder) {
        // Redraws from scratch. Clearing first lets the method run after every fetch and batch
        // update without duplicating rows.
        mLayoutListItem.removeAllViews();
        try {
            // Sorts the order's own list in place, so jsonStructure later sends the items in this
            // order too. Null entries go first, then newer updated_at values come before older
            // ones. For example, with updated_at values A < B < C the rows show C, B, A.
            Collections.sort(jobOrder.getOrderDetailsArrayList(), new Comparator<OrderDetails>() {
                public int compare(OrderDetails o1, OrderDetails o2) {
                    if (o1 == null && o2 == null) {
                        return 0;
                    }
                    if (o1 == null) {
                        return -1;
                    }
                    if (o2 == null) {
                        return 1;
                    }
                    return o2.getUpdated_at().compareTo(o1.getUpdated_at());
                }
            });
        } catch (Throwable t) {
            // A throw from the comparison is only logged, and drawing continues with the list in
            // whatever order it then has.
            LogCustom.e(t);
        }
        if (jobOrder.getOrderDetailsArrayList().size() > 0) {

            for (int i = 0; i < jobOrder.getOrderDetailsArrayList().size(); i++) {
                final OrderDetails orderDetails = jobOrder.getOrderDetailsArrayList().get(i);
                // An entry is skipped, with no row, when JavaOp.ifNullThenLog returns true for it.
                if (!JavaOp.ifNullThenLog(orderDetails)) {
                    View jobOrderStepItem = View.inflate(ItemsOrderDetails.this, R.layout.view_items_order_details, null);
                    mLayoutListItem.addView(jobOrderStepItem);
                    LinearLayout layoutItem = (LinearLayout) jobOrderStepItem.findViewById(R.id.layoutItem);
                    TextView itemName = (TextView) jobOrderStepItem.findViewById(R.id.itemName);
                    TextView totalUnitItems = (TextView) jobOrderStepItem.findViewById(R.id.totalUnitItems);

                    itemName.setText(orderDetails.getOrderDescription());
                    // For example, quantity 3 shows as "3 units".
                    totalUnitItems.setText(orderDetails.getQuantity() + " " + "units");


                    // orderDetails is a new final variable on each pass, so each row's listener
                    // opens the dialog with its own item's values.
                    layoutItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updateItemLayout(orderDetails.getOrderDescription(),
                                    orderDetails.getQuantity(), orderDetails.getWeight(), orderDetails.getOrderDetailsId(), orderDetails.getRemarks());

                        }
                    });

                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.items_order_details, menu);
        // The add item uses a custom action view, which takes taps itself. Forwarding them to
        // onOptionsItemSelected keeps a single handling path for both ways of selecting the item.
        final MenuItem menuItemAdd = menu.findItem(R.id.menuItemAdd);
        menuItemAdd.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItemAdd);
            }
        });
        // Returning the superclass result keeps the default display decision after the listener is
        // attached.
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The add item is meant only for the acknowledged, in-progress or self-collect statuses,
        // using the ids looked up in onCreate.
        if ((orderDetailStatusId == ackowledgedOrderStatusIDFromDB || orderDetailStatusId == inprogressOrderStatusIDFromDB) || orderDetailStatusId == selfcollectOrderStatusIDFromDB) {
            menu.findItem(R.id.menuItemAdd).setVisible(true);
            LogCustom.i("in111", "in111");
        } else {
            menu.findItem(R.id.menuItemAdd).setVisible(false);
            LogCustom.i("in222", "in222");
        }

        // This runs after the branch, so the add item ends hidden for every status. The branch
        // only affects the log lines.
        menu.findItem(R.id.menuItemAdd).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            // Taps on the add item are consumed here with no further action.
            case R.id.menuItemAdd:
                return true;
            // The Up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a fresh dialog from items_layout_dialog on every call. In add mode the fields stay
     * empty; otherwise they show the tapped item's values. Weight uses Java's double text, so 2
     * shows as 2.0 and 2.5 as 2.5.
     */
    public void updateItemLayout(String description, int quantity, double weight, int orderDetailsId, String remarks) {

        View updateItem = getLayoutInflater().inflate(R.layout.items_layout_dialog, null);
        TextView textViewTitle = (TextView) updateItem.findViewById(R.id.textViewTitle);
        EditText editTextDescription = (EditText) updateItem.findViewById(R.id.editTextDescription);
        EditText editTextQuantity = (EditText) updateItem.findViewById(R.id.editTextQuantity);
        EditText editTextWeight = (EditText) updateItem.findViewById(R.id.editTextWeight);
        EditText editTextRemarks = (EditText) updateItem.findViewById(R.id.editTextRemarks);

        if (isAddItem) {
            textViewTitle.setText("Add Items");
        } else {
            editTextDescription.setText(description);
            editTextRemarks.setText(remarks);
            editTextQuantity.setText("" + quantity);
            editTextWeight.setText("" + weight);
            textViewTitle.setText("Details Items");
        }


        // All four fields are disabled and unfocusable, so the dialog only displays values and
        // nothing is read back from it.
        editTextDescription.setFocusable(false);
        editTextDescription.setEnabled(false);
        editTextDescription.setCursorVisible(false);
        editTextRemarks.setFocusable(false);
        editTextRemarks.setEnabled(false);
        editTextRemarks.setCursorVisible(false);
        editTextQuantity.setFocusable(false);
        editTextQuantity.setEnabled(false);
        editTextQuantity.setCursorVisible(false);
        editTextWeight.setFocusable(false);
        editTextWeight.setEnabled(false);
        editTextWeight.setCursorVisible(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(ItemsOrderDetails.this);

        builder.setView(updateItem);

        // Reset as soon as the mode has been used, so a later tap on a row opens details rather
        // than add mode.
        isAddItem = false;

        // A listener is required here so the builder creates the positive button. The click
        // handling that actually runs is attached after show.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {


            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        // getButton returns the button only after show, which is why the listener is replaced
        // here. The replacement only dismisses the dialog.
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Builds the batch-update body and sends it. For orderDetailId 42 the body is
     * {"data":[{"id":["42"],"drop_off_to":…,"drop_off_description":…,"order_status_id":…,"order_details":[…]}]},
     * with the id as a string inside a one-element array. If jobOrder is still null, the resulting
     * exception lands in the catch and nothing is sent.
     */
    public void jsonStructure() {
        try {
            //making JSON Object structure
            JSONObject jsonObject = new JSONObject();
            JSONArray data = new JSONArray();
            JSONObject order = new JSONObject();
            JSONArray id = new JSONArray();
            id.put(String.valueOf(orderDetailId));
            order.put("id", id);
            order.put("drop_off_to", jobOrder.getDropOffTo());
            order.put("drop_off_description", jobOrder.getDropOffDesc());
            LogCustom.i("order_status_id", "" + jobOrder.getOrderStatusId());
            order.put("order_status_id", jobOrder.getOrderStatusId());
            JSONArray order_details = new JSONArray();
            // Add mode sends one new item without an order_detail_id, and only when its
            // description is non-empty; otherwise order_details goes out as an empty array. Edit
            // mode resends every item that is not skipped, with its order_detail_id, in the list's
            // current sorted order.
            if (isAddItem) {
                if (!(descriptionUpdateItem == null || descriptionUpdateItem.length() == 0)) {
                    JSONObject order_details_object = new JSONObject();
                    order_details_object.put("description", descriptionUpdateItem);
                    order_details_object.put("quantity", quantityUpdateItem);
                    order_details_object.put("weight", weightUpdateItem);
                    order_details_object.put("remarks", remarksUpdateItem);
                    order_details.put(order_details_object);
                }
            } else {
                for (OrderDetails orderDetails : jobOrder.getOrderDetailsArrayList()) {
                    if (!JavaOp.ifNullThenLog(orderDetails)) {
                        Log.i("quantity", "" + orderDetails.getQuantity());
                        JSONObject order_details_object = new JSONObject();
                        order_details_object.put("order_detail_id", orderDetails.getOrderDetailsId());
                        order_details_object.put("description", orderDetails.getOrderDescription());
                        order_details_object.put("quantity", orderDetails.getQuantity());
                        order_details_object.put("weight", orderDetails.getWeight());
                        order_details_object.put("remarks", orderDetails.getRemarks());
                        order_details.put(order_details_object);
                    }
                }
            }

            order.put("order_details", order_details);
            data.put(order);
            jsonObject.put("data", data);
            // toString(4) pretty-prints with a four-space indent for the log only. The request
            // uses the compact toString of the same object.
            Log.e("JsonObjectStructure", jsonObject.toString(4));
            updateBatchOrder(jsonObject);
        } catch (Exception e) {
            // Any failure while building or sending is only printed, with no dialog for the user.
            e.printStackTrace();
        }
    }

    /**
     * Unlike the fetch, this shows no progress dialog. Failures are passed on to
     * errorHandlingFromResponseCode.
     */
    public void updateBatchOrder(JSONObject jsonObject) throws IOException {
        try {
            OkHttpRequest.batchUpdate(getApplicationContext(), jsonObject.toString(), new OkHttpRequest.OKHttpNetwork() {
                @Override
                public void onSuccess(final String body, int responseCode) {
                    //Success get data from server
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (body != null) {
                                if (!body.isEmpty()) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(body);
                                        LogCustom.i("dataaaBatchUpdate", jsonObject.toString());
                                        // A missing "result" key throws JSONException. It is
                                        // handled like bad JSON: logged and reported, with no
                                        // dialog.
                                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                                        // Each element is parsed in turn and the last one becomes
                                        // jobOrder, so with two results only the second is kept.
                                        // An empty array leaves jobOrder as it was, yet the
                                        // success dialog still shows and the list is redrawn from
                                        // it.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = (JSONObject) jsonArray.get(i);
                                            jobOrder = new JobOrder(object);
                                        }
                                        LogCustom.i("dataaaaaa", "" + jobOrder.getItemTrackingNumber());
                                        showSuccessDialog(getResources().getString(R.string.titleSuccess),
                                                getResources().getString(R.string.contextItemJobDetailsSuccess)).show();
                                        displayData(jobOrder);
                                        // The menu is refreshed after the redraw so
                                        // onPrepareOptionsMenu runs again.
                                        invalidateOptionsMenu();
                                    } catch (JSONException jsone) {
                                        LogCustom.e(jsone);
                                        try {
                                            Crashlytics.log(responseCode, "getJobOrderDetails", body);
                                            Crashlytics.logException(jsone);
                                        } catch (Throwable t) {

                                        }
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final String body, final boolean requestCallBackError, final int responseCode) {
                    //Failed to get data
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // There is no progress dialog to close on this path, so the handler is
                            // called directly.
                            errorHandlingFromResponseCode(body, requestCallBackError, responseCode);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the dialog with getSuccessDialog, shows it and returns it. The get form only builds.
     */
    SweetAlertDialog showSuccessDialog(String title, String content) {
        SweetAlertDialog sweetAlertDialog = getSuccessDialog(title, content);
        sweetAlertDialog.show();
        return sweetAlertDialog;
    }

    SweetAlertDialog getSuccessDialog(String title, String content) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                .setContentText(content)
                .setTitleText(title)
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                    }
                });
        // Not cancelable, so only the OK button closes it.
        sweetAlertDialog.setCancelable(false);
        return sweetAlertDialog;
    }


    /**
     * Builds the dialog with getErrorInternetDialog, shows it and returns it.
     */
    SweetAlertDialog showErrorInternetDialog() {
        SweetAlertDialog sweetAlertDialog = getErrorInternetDialog();
        sweetAlertDialog.show();
        return sweetAlertDialog;
    }

    /**
     * The confirm button opens Wi-Fi settings and leaves this dialog open, so it is still there
     * when the user returns. Only Cancel closes it, since back is disabled.
     */
    SweetAlertDialog getErrorInternetDialog() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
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
                })
                .setCancelText("Cancel")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
        sweetAlertDialog.setCancelable(false);
        return sweetAlertDialog;
    }

    /**
     * Builds the dialog with getErrorDialog, shows it and returns it.
     */
    SweetAlertDialog showErrorDialog(String title, String content) {
        SweetAlertDialog sweetAlertDialog = getErrorDialog(title, content);
        sweetAlertDialog.show();
        return sweetAlertDialog;
    }

    /**
     * Each error dialog checks unauthorizedNeedToLoginPage when OK is tapped. The sign-out path
     * therefore runs for any error dialog confirmed while the flag is set.
     */
    SweetAlertDialog getErrorDialog(String title, String content) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setContentText(content)
                .setTitleText(title)
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        if (unauthorizedNeedToLoginPage) {
                            GeneralActivity ga = new GeneralActivity();
                            // The location service is stopped only when GeneralActivity reports it
                            // running.
                            if (ga.isMyServiceLocationRunning(getApplicationContext())) {
                                LogCustom.i("isMyServiceRunning", "true");
                                Intent myServiceIntent = new Intent(getApplicationContext(), LocationService.class);
                                stopService(myServiceIntent);
                            }
                            // Removes the online marker and empties the stored user name. The name
                            // uses commit, so it is written before the login screen starts.
                            settings.edit().remove("isOnline").apply();
                            settings.edit().putString("user_name", "").commit();
                            // Cleared so later error dialogs do not sign out again unless a new
                            // unauthorized or forbidden response sets it.
                            unauthorizedNeedToLoginPage = false;
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            // With NEW_TASK, CLEAR_TOP removes activities above an existing
                            // LoginActivity in its task. NO_HISTORY keeps the login screen out of
                            // the back stack once it is left, and LoginActivity can read the EXIT
                            // extra.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.putExtra("EXIT", true);
                            startActivity(intent);
                        }
                    }
                });
        sweetAlertDialog.setCancelable(false);
        return sweetAlertDialog;
    }


}
