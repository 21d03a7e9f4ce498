package com.tallalin.taskme.Activity.ScanBarcode;

import android.support.v7.app.AppCompatActivity;

public class ScanDoActivity extends AppCompatActivity {
}
