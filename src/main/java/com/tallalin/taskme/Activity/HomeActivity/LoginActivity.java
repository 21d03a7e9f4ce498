package com.tallalin.taskme.Activity.HomeActivity;

import android.support.v7.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {
}
