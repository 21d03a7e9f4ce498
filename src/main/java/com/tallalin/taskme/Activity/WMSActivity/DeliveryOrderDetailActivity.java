/*
 * Shows the lines of one delivery order from the JSON text passed in the "resultIntent" extra,
 * totals the quantity still to scan, and lists each line as a tappable row. Both showDetailListDo
 * and onRESTResult parse an "order_details" array the same way: for each entry they compute
 * quantity minus quantity scanned, sum it into totalBalance, show the total and hand the array to
 * displayReferenceList. Tapping a row starts ScanDoActivity with request code 1. When that
 * activity returns doneUpdateScan true, getDetailListDO sends request code 2 and its response
 * comes back through onRESTResult, which redraws the screen.
 */
package com.tallalin.taskme.Activity.WMSActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.daldeto.httpService.RestManagerFactory;
import app.daldeto.httpService.exceptions.NoInternetConnectionException;
import app.daldeto.httpService.listeners.OnHttpEventListener;
import app.daldeto.httpService.listeners.OnRESTResultCallback;
import app.daldeto.httpService.model.HttpConnection;
import app.daldeto.httpService.services.RestManager;

import classes.DeliveryOrderDetails;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Activity.ScanBarcode.ScanDoActivity;
import com.tallalin.taskme.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveryOrderDetailActivity extends AppCompatActivity implements OnRESTResultCallback, OnHttpEventListener {

    /**
     * Holds the last entry parsed by the summing loops; each row keeps its own separate object for
     * its click handler.
     */
    DeliveryOrderDetails deliveryOrderDetails;
    SharedPreferences settings;
    static final String PREFS_NAME = "MyPrefsFile";
    private RestManager restManager;
    int companyId;
    HttpConnection connection;
    LinearLayout mLayoutList;
    String resultIntent;
    JSONArray orderDetailsList;
    /**
     * Running sum of remaining quantity over all lines. It starts at 0 for the first pass, and
     * onRESTResult resets it before each reload so the total is replaced rather than added to.
     */
    double totalBalance = 0;
    /**
     * Remaining quantity of the most recently parsed line only, not a total.
     */
    int leftBalance;
    SweetAlertDialog pd;

    /**
     * name_scan_setting picks whether the second column shows lot or serial numbers; any other
     * value leaves the layout's default label and cell text.
     */
    String accessToken, name_scan_setting;
    String referenceNumber;
    Button btnScan;

    TextView txt_stringLotOrSerial, txt_totalBalance;
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_order_detail);
        intialize();

        // The launching intent must carry an extras bundle with these three keys; "resultIntent"
        // is JSON text holding an "order_details" array.
        resultIntent = getIntent().getExtras().getString("resultIntent");
        referenceNumber = getIntent().getExtras().getString("referenceNumber");
        companyId = getIntent().getExtras().getInt("companyId");

        toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle(referenceNumber);
        getSupportActionBar().setTitle(referenceNumber);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF4C84BF")));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Log.i("referenceNumberDO", "" + referenceNumber);
        Log.i("companyIdDO", "" + companyId);

        // This runs after intialize because it writes into txt_totalBalance and mLayoutList, which
        // are bound there.
        showDetailListDo();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Must run after setContentView, since every view is looked up in the inflated layout.
     */
    void intialize() {
        mLayoutList = (LinearLayout) findViewById(R.id.mLayoutList);
        txt_totalBalance = (TextView) findViewById(R.id.txt_totalBalance);
        txt_stringLotOrSerial = (TextView) findViewById(R.id.txt_stringLotOrSerial);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        btnScan = (Button) findViewById(R.id.btnScan);
        // This activity is passed as both the result callback and the event listener, so responses
        // arrive in onRESTResult.
        restManager = RestManagerFactory.createRestManagerWithHttpEventListener(this, this);

        settings = getSharedPreferences(PREFS_NAME, 0);
        // The token comes from the default preferences, while the scan setting comes from the
        // separate "MyPrefsFile" store.
        accessToken = PreferenceManager.getDefaultSharedPreferences(this).getString("access_token", "");
        name_scan_setting = settings.getString("name_scan_setting", "");

        if (name_scan_setting.equalsIgnoreCase("lot_no")) {
            txt_stringLotOrSerial.setText("LOT NO");
        } else if (name_scan_setting.equalsIgnoreCase("serial_no")) {
            txt_stringLotOrSerial.setText("SERIAL NO");
        }

        pd = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pd.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
    }


    /**
     * Clears the list and adds one row per entry; an empty array leaves the list empty. An
     * exception on one entry is logged, and the loop moves on to the next entry.
     */
    void displayReferenceList(final JSONArray arrayOfObject) {
        mLayoutList.removeAllViews();

        Log.i("orderDetailListLength", "" + arrayOfObject.length());
        if (arrayOfObject.length() > 0) {


            // populate a row for each order detail record
            for (int i = 0; i < arrayOfObject.length(); i++) {
                try {

                    JSONObject jsonObject = (JSONObject) arrayOfObject.get(i);
                    // A final local is used so each click listener captures its own row's object,
                    // not the shared field that the summing loops overwrite.
                    final DeliveryOrderDetails deliveryOrderDetails = new DeliveryOrderDetails(jsonObject);

                    // inflate layout/template for item list
                    View view = View.inflate(DeliveryOrderDetailActivity.this, R.layout.view_layout_list_delivery_number, null);
                    mLayoutList.addView(view);

                    TextView txt_partNo = (TextView) view.findViewById(R.id.txt_partNo);
                    TextView txt_lotNo = (TextView) view.findViewById(R.id.txt_lotNo);
                    TextView txt_balance = (TextView) view.findViewById(R.id.txt_balance);

                    LinearLayout layoutList_delivery = (LinearLayout) view.findViewById(R.id.layoutList_delivery);

                    // The zero-based index striping gives the first row (i = 0) bgColorOdd and the
                    // second (i = 1) bgColorEven.
                    if (i % 2 == 0) {
                        layoutList_delivery.setBackgroundColor(getResources().getColor(R.color.bgColorOdd));
                    } else {
                        layoutList_delivery.setBackgroundColor(getResources().getColor(R.color.bgColorEven));
                    }

                    // Remaining quantity for the row: for example, 10 ordered and 4 scanned shows
                    // 6.
                    int balance = deliveryOrderDetails.getQuantity() - deliveryOrderDetails.getQuantity_scanned();

                    txt_partNo.setText(deliveryOrderDetails.getPart_no());
                    if (name_scan_setting.equalsIgnoreCase("lot_no")) {
                        txt_lotNo.setText(deliveryOrderDetails.getLot_no());
                    } else if (name_scan_setting.equalsIgnoreCase("serial_no")) {
                        txt_lotNo.setText(deliveryOrderDetails.getSerial_no());
                    }
                    txt_balance.setText("" + balance);

                    layoutList_delivery.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), ScanDoActivity.class);

                            intent.putExtra("deliveryOrderDetails", deliveryOrderDetails);
                            intent.putExtra("referenceNumber", referenceNumber);
                            intent.putExtra("companyId", companyId);
                            // Request code 1 is the value onActivityResult checks before deciding
                            // whether to reload.
                            startActivityForResult(intent, 1);
                        }
                    });

                } catch (Exception e) {
                    LogCustom.e(e);
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Any parse error skips both the total and the list, so the screen keeps its layout defaults.
     */
    public void showDetailListDo() {
        try {
            JSONObject jsonObject = new JSONObject(resultIntent);
            orderDetailsList = jsonObject.getJSONArray("order_details");
            for (int i = 0; i < orderDetailsList.length(); i++) {

                JSONObject entryDetails = (JSONObject) orderDetailsList.get(i);
                deliveryOrderDetails = new DeliveryOrderDetails(entryDetails);

                LogCustom.i(deliveryOrderDetails.getBalance(), "balance");


                leftBalance = deliveryOrderDetails.getQuantity() - deliveryOrderDetails.getQuantity_scanned();

                // For example, lines (10 ordered, 4 scanned) and (5, 5) add 6 + 0, giving a total
                // of 6.
                totalBalance += leftBalance;
            }

            Log.i("totalBalance1", "" + totalBalance);
            // The cast only drops the ".0" from display, since every term added is an int.
            txt_totalBalance.setText(((int) totalBalance) + "");
            displayReferenceList(orderDetailsList);

        } catch (Exception e) {
            LogCustom.e(e);
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onRESTResult(int requestCode, int responseCode, String result) {
        LogCustom.i(result, "resultgetReference");
        LogCustom.i(responseCode, "code");
        // Reset happens before the request code check, so any callback clears the running total.
        totalBalance = 0;

        // Only request code 2, sent by getDetailListDO, is handled; the body is parsed whatever
        // the response code.
        if (requestCode == 2) {

            try {
                JSONObject jsonObject = new JSONObject(result);
                orderDetailsList = jsonObject.getJSONArray("order_details");
                for (int i = 0; i < orderDetailsList.length(); i++) {


                    JSONObject entryDetails = (JSONObject) orderDetailsList.get(i);
                    deliveryOrderDetails = new DeliveryOrderDetails(entryDetails);

                    LogCustom.i(deliveryOrderDetails.getBalance(), "balance");


                    leftBalance = deliveryOrderDetails.getQuantity() - deliveryOrderDetails.getQuantity_scanned();

                    totalBalance += leftBalance;

                }

                Log.i("totalBalance1", "" + totalBalance);
                txt_totalBalance.setText(((int) totalBalance) + "");
                displayReferenceList(orderDetailsList);

            } catch (Exception e) {
                LogCustom.e(e);
                Log.i("crash", "crash");
                // Attaches the raw response body and request code to the crash report.
                Crashlytics.log(requestCode, "getDetailListDOResult", result);
                Crashlytics.logException(e);
            }

        }
    }

    /**
     * Builds the order query from the customer id and the UTF-8 URL-encoded reference number, adds
     * a bearer token header, and sends it with request code 2. String.valueOf turns a null
     * reference number into the text "null".
     */
    public void getDetailListDO() {

        try {
            JSONObject jsonObject = new JSONObject();
            connection = new HttpConnection("https://wms-api.example/worker/api/scan/do_out?customer_id=" + companyId + "&reference_no=" + URLEncoder.encode(String.valueOf(referenceNumber), "UTF-8"), 1, jsonObject, this);

            List<Pair<String, String>> headers = new ArrayList<>();
            headers.add(Pair.create("Authorization", "Bearer " + accessToken));
            connection.setHeaders(headers);

            // Logs only whether a token is present, never the token itself.
            Log.i("", "access token set:" + (accessToken != null && !accessToken.isEmpty()));
            Log.i("connectGetReferenceNo", " " + connection.toString());
            restManager.sendRequestWithReturn(2, connection);

        } catch (Exception e) {
            // A missing connection is not reported to Crashlytics; every other failure is.
            if (!(e instanceof NoInternetConnectionException)) {
                Log.i("crash", "crash");
                Crashlytics.log("getDetailListDO");
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onRequestInit() {

    }

    @Override
    public void onRequestFinish() {

    }

    /** Reloads the order details after ScanDoActivity reports an updated scan
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("requestCode", "Answer: " + requestCode);

        if(requestCode==1){
            // Bundle.getBoolean returns false when the key is absent, so a missing flag means no
            // reload.
            boolean doneUpdateScan = data.getExtras().getBoolean(("doneUpdateScan"));
            Log.i("doneUpdateScan", "Answer: " + doneUpdateScan);

            // Reloads both values from the launching intent, so the query uses the values this
            // screen was opened with.
            referenceNumber = getIntent().getExtras().getString("referenceNumber");
            companyId = getIntent().getExtras().getInt("companyId");

            if (doneUpdateScan == true) {
                getDetailListDO();
            }
        }
    }
}
