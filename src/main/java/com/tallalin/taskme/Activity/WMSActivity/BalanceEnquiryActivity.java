package com.tallalin.taskme.Activity.WMSActivity;

import android.support.v7.app.AppCompatActivity;

public class BalanceEnquiryActivity extends AppCompatActivity {
}
