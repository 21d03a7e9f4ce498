/*
 * Fills a form with one delivery order line taken from the intent, in a fixed order: initialize
 * binds the views and toolbar, onCreate reads the extras and keeps the line's part and lot
 * numbers, and showDetails writes the fields. getDetailListDO asks the server for that line by
 * customer, reference, part and lot with request code 2. onRESTResult then replaces the shown
 * object with the returned data and calls showDetails again.
 */
package com.tallalin.taskme.Activity.WMSActivity;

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
import android.widget.TextView;

import app.daldeto.httpService.RestManagerFactory;
import app.daldeto.httpService.exceptions.NoInternetConnectionException;
import app.daldeto.httpService.listeners.OnHttpEventListener;
import app.daldeto.httpService.listeners.OnRESTResultCallback;
import app.daldeto.httpService.model.HttpConnection;
import app.daldeto.httpService.services.RestManager;

import classes.DeliveryOrderDetails;

import com.crashlytics.android.Crashlytics;
import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the fields of one delivery order line, passed in as the serializable extra
 * "deliveryOrderDetails" with its "referenceNumber" and "companyId", and can reload that line
 * from the server.
 */
public class PartNumberDetailActivity extends AppCompatActivity implements OnRESTResultCallback, OnHttpEventListener{

    SharedPreferences settings;
    static final String PREFS_NAME = "MyPrefsFile";
    private RestManager restManager;
    /**
     * This starts as the intent's object and is replaced by the parsed entries in onRESTResult.
     */
    DeliveryOrderDetails deliveryOrderDetails;
    HttpConnection connection;
    String accessToken;
    String referenceNumber;
    int companyId;
    JSONArray orderDetails;
    /**
     * part_no and lot_no are captured once in onCreate, so later queries still target the original
     * line even after deliveryOrderDetails is replaced.
     */
    String part_no, lot_no;
    TextView    txt_partNumber,
                txt_lotNumber,
                txt_quantity,
                txt_serialNumber,
                txt_location,
                txt_remarks,
                txt_quantityScanned;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_number_detail);

        // initialize must come first because it binds the text views and sets the support action
        // bar that showDetails uses for the title.
        initialize();
        deliveryOrderDetails = (DeliveryOrderDetails) getIntent().getSerializableExtra("deliveryOrderDetails");
        referenceNumber = getIntent().getStringExtra("referenceNumber");
        // companyId falls back to 0 when the extra is absent.
        companyId = getIntent().getIntExtra("companyId", 0);
        part_no = deliveryOrderDetails.getPart_no();
        lot_no = deliveryOrderDetails.getLot_no();

        showDetails();
        // The toolbar's navigation icon goes back, the same as onSupportNavigateUp.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    void initialize(){
        restManager = RestManagerFactory.createRestManagerWithHttpEventListener(this, this);

        settings = getSharedPreferences(PREFS_NAME, 0);
        accessToken = PreferenceManager.getDefaultSharedPreferences(this).getString("access_token", "");

        txt_partNumber = (TextView) findViewById(R.id.txt_partNumber);
        txt_lotNumber = (TextView) findViewById(R.id.txt_lotNumber);
        txt_quantity = (TextView) findViewById(R.id.txt_quantity);
        txt_quantityScanned = (TextView) findViewById(R.id.txt_quantityScanned);
        txt_serialNumber = (TextView) findViewById(R.id.txt_serialNumber);
        txt_remarks = (TextView) findViewById(R.id.txt_remarks);
        txt_location = (TextView) findViewById(R.id.txt_location);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF4C84BF")));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The integer quantities are joined with "" so setText receives text; TextView.setText(int)
     * would treat an int as a resource id.
     */
    void showDetails(){
        txt_partNumber.setText(deliveryOrderDetails.getPart_no());
        txt_lotNumber.setText(deliveryOrderDetails.getLot_no());
        txt_location.setText(deliveryOrderDetails.getLocation());
        txt_remarks.setText(deliveryOrderDetails.getRemarks());
        txt_quantity.setText(deliveryOrderDetails.getQuantity()+"");
        txt_quantityScanned.setText(deliveryOrderDetails.getQuantity_scanned()+"");
        txt_serialNumber.setText(deliveryOrderDetails.getSerial_no());

        toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_color));
        getSupportActionBar().setTitle(deliveryOrderDetails.getPart_no());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onRequestInit() {

    }

    @Override
    public void onRequestFinish() {

    }

    /**
     * Handles only request code 2, whatever the response code. The loop overwrites
     * deliveryOrderDetails, so the last array entry is the one shown; an empty array redisplays
     * the previous object.
     */
    @Override
    public void onRESTResult(int requestCode, int responseCode, String result) {
        LogCustom.i(result, "resultgetReference");
        LogCustom.i(responseCode, "code");

        if (requestCode == 2) {

            try {
                JSONObject jsonObject = new JSONObject(result);
                orderDetails = jsonObject.getJSONArray("order_details");
                for (int i = 0; i < orderDetails.length(); i++) {

                    JSONObject entryDetails = (JSONObject) orderDetails.get(i);
                    deliveryOrderDetails = new DeliveryOrderDetails(entryDetails);

                    LogCustom.i(deliveryOrderDetails.getPart_no(), "partNo delivery");
                }
                showDetails();

            } catch (Exception e) {
                LogCustom.e(e);
                Log.i("crash", "crash");
                Crashlytics.log(requestCode, "getDetailListDOResult", result);
                Crashlytics.logException(e);
            }

        }
    }

    /**
     * All four query values are URL-encoded as UTF-8, and String.valueOf turns a null into the
     * text "null". The token goes in a bearer Authorization header.
     */
    public void getDetailListDO() {

        try {
            JSONObject jsonObject = new JSONObject();
            connection = new HttpConnection("https://wms-api.example/worker/api/scan/do_out?customer_id=" + companyId
                    + "&reference_no=" + URLEncoder.encode(String.valueOf(referenceNumber), "UTF-8")
                    + "&part_no=" + URLEncoder.encode(String.valueOf(part_no), "UTF-8")
                    + "&lot_no=" + URLEncoder.encode(String.valueOf(lot_no), "UTF-8"), 1, jsonObject, this);

            List<Pair<String, String>> headers = new ArrayList<>();
            headers.add(Pair.create("Authorization", "Bearer " + accessToken));
            connection.setHeaders(headers);

            Log.i("", "access token set:" + (accessToken != null && !accessToken.isEmpty()));
            Log.i("connectGetReferenceNo", " " + connection.toString());
            restManager.sendRequestWithReturn(2, connection);

        } catch (Exception e) {
            // Connection loss is not reported, and a failure while reporting is swallowed by the
            // inner catch.
            if (!(e instanceof NoInternetConnectionException)) {
                try {
                    Crashlytics.logException(e);
                } catch (Throwable tr) {
                }
            }
        }
    }

}
