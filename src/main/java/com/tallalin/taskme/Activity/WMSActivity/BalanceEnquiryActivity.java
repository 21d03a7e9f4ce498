/*
 * Shows a balance enquiry kept in the default prefs. onCreate parses the saved JSON and turns each
 * line into a DeliveryOrderDetails. It adds one inflated row per line and sums the balances into
 * the total below the list. Nothing is fetched here, so "resultData" must be written before this
 * activity starts.
 */
package com.tallalin.taskme.Activity.WMSActivity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import classes.DeliveryOrderDetails;

import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the balance enquiry that BalanceEnquiryFragment stored in the default prefs as
 * "resultData" (the raw reply, lines under "result"): part no, lot or serial no and balance of each
 * line, and their total.
 */
public class BalanceEnquiryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_order_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Balance Enquiry");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout mLayoutList = (LinearLayout) findViewById(R.id.mLayoutList);
        int totalBalance = 0;
        try {
            // With nothing stored, the default "" fails to parse, so the list stays empty and the
            // total shows 0.
            JSONArray result = new JSONObject(PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("resultData", "")).getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                DeliveryOrderDetails line = new DeliveryOrderDetails(result.getJSONObject(i));
                // Balance is ordered minus scanned: quantity 10 with 4 scanned gives 6. More
                // scanned than ordered gives a negative balance, which lowers the total.
                int balance = line.getQuantity() - line.getQuantity_scanned();
                totalBalance += balance;

                View view = View.inflate(this, R.layout.view_layout_list_delivery_number, null);
                mLayoutList.addView(view);
                // Rows alternate colours, and the first row (index 0) takes bgColorOdd.
                view.setBackgroundColor(getResources().getColor(i % 2 == 0 ? R.color.bgColorOdd : R.color.bgColorEven));
                ((TextView) view.findViewById(R.id.txt_partNo)).setText(line.getPart_no());
                ((TextView) view.findViewById(R.id.txt_lotNo)).setText(line.getLot_no().isEmpty() ? line.getSerial_no() : line.getLot_no());
                ((TextView) view.findViewById(R.id.txt_balance)).setText("" + balance);
            }
        } catch (Exception e) {
            // A failure partway through keeps the rows already added, and the total covers only
            // those.
            LogCustom.e(e);
        }
        ((TextView) findViewById(R.id.txt_totalBalance)).setText("" + totalBalance);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like Back.
        onBackPressed();
        return true;
    }
}
