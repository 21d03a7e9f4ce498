package com.tallalin.taskme.Activity.JobStepActivity;

import android.support.v7.app.AppCompatActivity;

public class OneJobStepActivity extends AppCompatActivity {
}
