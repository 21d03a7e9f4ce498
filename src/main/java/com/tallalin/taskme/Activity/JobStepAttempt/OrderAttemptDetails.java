package com.tallalin.taskme.Activity.JobStepAttempt;

import android.support.v7.app.AppCompatActivity;

public class OrderAttemptDetails extends AppCompatActivity {
}
