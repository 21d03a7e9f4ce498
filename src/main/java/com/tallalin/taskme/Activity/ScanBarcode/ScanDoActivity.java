/*
 * Runs a camera scanner and a typed-code field through the same check, verifyCode. verifyCode
 * compares the code with the line's lot or serial number and only then posts it through
 * restManager. The reply comes back in onRESTResult, which swaps in the updated line, refreshes
 * the views through showLine and restarts the preview. The camera starts in onResume only once
 * permission is held, and it stops in onPause. setDoneUpdateScan is called with false at the start
 * and with true after a send, so the returned flag tells whether anything went out.
 */
package com.tallalin.taskme.Activity.ScanBarcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.daldeto.httpService.RestManagerFactory;
import app.daldeto.httpService.listeners.OnHttpEventListener;
import app.daldeto.httpService.listeners.OnRESTResultCallback;
import app.daldeto.httpService.model.HttpConnection;
import app.daldeto.httpService.services.RestManager;

import classes.DeliveryOrderDetails;

import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Activity.WMSActivity.PartNumberDetailActivity;
import com.tallalin.taskme.Constants;
import com.tallalin.taskme.R;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.json.JSONObject;

/**
 * Scans one line of a delivery order, passed in as "deliveryOrderDetails" with its
 * "referenceNumber" and "companyId". A scanned or typed code must equal the line's lot number, or
 * its serial number when the company scans by serial_no ("name_scan_setting"); a match is sent to
 * the server, which counts one more unit as scanned. Every way out returns "doneUpdateScan", true
 * once a scan was sent, so that DeliveryOrderDetailActivity reloads its lines.
 */
public class ScanDoActivity extends AppCompatActivity
        implements ZBarScannerView.ResultHandler, OnRESTResultCallback, OnHttpEventListener {

    /**
     * Request code for the camera permission prompt.
     */
    private static final int ZBAR_CAMERA_PERMISSION = 1;
    /**
     * Shared preferences file that holds name_scan_setting, separate from the default preferences
     * that hold the token.
     */
    static final String PREFS_NAME = "MyPrefsFile";

    ZBarScannerView mZBarScannerView;
    RestManager restManager;
    DeliveryOrderDetails deliveryOrderDetails;
    /**
     * Read once in onCreate, so a setting changed while the screen is open takes effect only on
     * the next launch.
     */
    String referenceNumber, name_scan_setting, accessToken;
    int companyId;

    TextView txt_partNo, txt_lotNo, txt_balance;
    EditText edt_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_do);

        deliveryOrderDetails = (DeliveryOrderDetails) getIntent().getSerializableExtra("deliveryOrderDetails");
        referenceNumber = getIntent().getStringExtra("referenceNumber");
        // 0 when the caller passes none.
        companyId = getIntent().getIntExtra("companyId", 0);
        // Empty when never set, which means lot-number mode.
        name_scan_setting = getSharedPreferences(PREFS_NAME, 0).getString("name_scan_setting", "");
        accessToken = PreferenceManager.getDefaultSharedPreferences(this).getString("access_token", "");
        restManager = RestManagerFactory.createRestManagerWithHttpEventListener(this, this);
        // Sets the result up front so leaving before any scan returns false.
        setDoneUpdateScan(false);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF4C84BF")));
        actionBar.setTitle(referenceNumber);
        actionBar.setDisplayHomeAsUpEnabled(true);

        txt_partNo = (TextView) findViewById(R.id.txt_partNo);
        txt_lotNo = (TextView) findViewById(R.id.txt_lotNo);
        txt_balance = (TextView) findViewById(R.id.txt_balance);
        edt_code = (EditText) findViewById(R.id.edt_code);
        // Needs the text views above to be assigned first.
        showLine();

        // Opens the part details for this line and does not wait for a result.
        findViewById(R.id.layoutList_delivery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanDoActivity.this, PartNumberDetailActivity.class);
                intent.putExtra("deliveryOrderDetails", deliveryOrderDetails);
                intent.putExtra("referenceNumber", referenceNumber);
                intent.putExtra("companyId", companyId);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnSubmitCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode(edt_code.getText().toString());
            }
        });

        // Built in code and added into content_frame; its camera starts only in onResume.
        mZBarScannerView = new ZBarScannerView(this);
        ((ViewGroup) findViewById(R.id.content_frame)).addView(mZBarScannerView);
    }

    /**
     * Sets the result that every way out returns.
     */
    void setDoneUpdateScan(boolean doneUpdateScan) {
        setResult(RESULT_OK, new Intent().putExtra("doneUpdateScan", doneUpdateScan));
    }

    boolean isSerialNo() {
        // Compared ignoring case, so SERIAL_NO also counts.
        return name_scan_setting.equalsIgnoreCase("serial_no");
    }

    void showLine() {
        txt_partNo.setText(deliveryOrderDetails.getPart_no());
        txt_lotNo.setText(isSerialNo() ? deliveryOrderDetails.getSerial_no() : deliveryOrderDetails.getLot_no());
        // Balance example: quantity 10 with 3 scanned shows 7; it is recomputed after each server
        // reply.
        txt_balance.setText("" + (deliveryOrderDetails.getQuantity() - deliveryOrderDetails.getQuantity_scanned()));
    }

    @Override
    public void handleResult(final Result rawResult) {
        // Posted to the UI thread because verifyCode shows toasts and may resume the preview.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verifyCode(rawResult.getContents());
            }
        });
    }

    /**
     * A code that is not the line's own is refused with a message and nothing is sent.
     */
    void verifyCode(String code) {
        String lotOrSerial = isSerialNo() ? deliveryOrderDetails.getSerial_no() : deliveryOrderDetails.getLot_no();
        // The input is trimmed and the comparison ignores case, so " ab12 " matches AB12; a null
        // lot or serial number never matches.
        if (!code.trim().equalsIgnoreCase(lotOrSerial)) {
            Toast.makeText(this, "Wrong code " + code + ": this line's " + (isSerialNo() ? "serial" : "lot")
                    + " no is " + lotOrSerial, Toast.LENGTH_LONG).show();
            // The scanner stops its preview after each result, so it must be resumed here or no
            // further code is read.
            mZBarScannerView.resumeCameraPreview(this);
            return;
        }
        try {
            JSONObject body = new JSONObject().put("customer_id", companyId).put("reference_no", referenceNumber)
                    .put("part_no", deliveryOrderDetails.getPart_no())
                    .put(isSerialNo() ? "serial_no" : "lot_no", lotOrSerial);
            // The request carries this activity as its callback, so the answer arrives in
            // onRESTResult.
            HttpConnection connection = new HttpConnection("https://wms-api.example/worker/api/scan/do_out", 2, body, this);
            List<Pair<String, String>> headers = new ArrayList<>();
            headers.add(Pair.create("Authorization", "Bearer " + accessToken));
            connection.setHeaders(headers);
            restManager.sendRequest(connection);
            // The flag turns true as soon as the request is sent, before any reply; the preview
            // stays stopped until onRESTResult resumes it.
            setDoneUpdateScan(true);
        } catch (Exception e) {
            LogCustom.e(e);
            Toast.makeText(this, R.string.msgErrorOccurredOnScan, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The server answers with the scanned line, whose new balance is shown.
     */
    @Override
    public void onRESTResult(int requestCode, int responseCode, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Needs both a success HTTP code and status true; otherwise the server's error text is
            // shown, or a generic message when there is none.
            if (responseCode == Constants.STATUS_RESPONSE_SUCCESS && jsonObject.optBoolean("status")) {
                // The first entry of order_details replaces the held line, so later checks and the
                // balance use the server's counts.
                deliveryOrderDetails = new DeliveryOrderDetails(jsonObject.getJSONArray("order_details").getJSONObject(0));
                showLine();
                // The typed code is cleared only on success, so a rejected entry can be corrected.
                edt_code.setText("");
                Toast.makeText(this, "Scanned " + deliveryOrderDetails.getPart_no(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, jsonObject.optString("error", getString(R.string.msgErrorOccurredOnScan)), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            LogCustom.e(e);
            Toast.makeText(this, R.string.msgErrorOccurredOnScan, Toast.LENGTH_SHORT).show();
        }
        // Runs on every outcome, so scanning resumes after success, rejection or a parse error.
        mZBarScannerView.resumeCameraPreview(this);
    }

    @Override
    public void onRequestInit() {

    }

    @Override
    public void onRequestFinish() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Without permission it only asks; the camera is not started on this pass.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, ZBAR_CAMERA_PERMISSION);
        } else {
            // The handler is set again on each resume, before the camera starts.
            mZBarScannerView.setResultHandler(this);
            mZBarScannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the camera whenever the screen leaves the foreground.
        mZBarScannerView.stopCamera();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as back, returning the doneUpdateScan result already set.
        onBackPressed();
        return true;
    }
}
