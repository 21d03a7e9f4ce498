/*
 * Fills a read-only view from one serialized OrderAttempt extra and stacks one ImageView per
 * attached image below the text fields. The result is set before anything else and copies every
 * incoming extra, so back and up both return the caller's step data unchanged.
 */
package com.tallalin.taskme.Activity.JobStepAttempt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import classes.OrderAttempt;
import classes.OrderAttemptImage;

import com.squareup.picasso.Picasso;
import com.tallalin.taskme.R;

/**
 * One attempt of a job step, as ListJobStepsDetails hands it in (OrderAttemptImageSend): received
 * by, NRIC, reason, note, submitted time and its images, loaded by URL. Every exit returns the
 * step extras that ListJobStepsDetails reads back (jobStepId, OrderId, trackingNumber,
 * showCompletedFailedButton, startJobStepsButton).
 */
public class OrderAttemptDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_attempt_details);
        // Copies all extras, the attempt included, so no field has to be rebuilt one by one.
        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Attempt");

        // The caller must pass the attempt under this key; every field below reads from it.
        OrderAttempt orderAttempt = (OrderAttempt) getIntent().getSerializableExtra("OrderAttemptImageSend");
        ((TextView) findViewById(R.id.receivedByOrderAttempt)).setText("Received by: " + orderAttempt.getReceived_by());
        ((TextView) findViewById(R.id.nricOrderAttempt)).setText("NRIC: " + orderAttempt.getNric());
        ((TextView) findViewById(R.id.reasonOrderAttempt)).setText("Reason: " + orderAttempt.getReason());
        ((TextView) findViewById(R.id.noteOrderAttempt)).setText("Note: " + orderAttempt.getNote());
        ((TextView) findViewById(R.id.submittedTimeOrderAttempt)).setText("Submitted: " + orderAttempt.getSubmitted_time());

        LinearLayout layoutOrderAttempt = (LinearLayout) findViewById(R.id.layoutOrderAttempt);
        // One view per image, in list order; an empty list adds none.
        for (OrderAttemptImage image : orderAttempt.getmOrderAttemptImages()) {
            ImageView imageView = new ImageView(this);
            // Keeps each image's aspect ratio while it fills the width.
            imageView.setAdjustViewBounds(true);
            layoutOrderAttempt.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Picasso loads in the background and fills the view when the download ends, so the
            // texts appear before the images.
            Picasso.with(this).load(image.getUrl()).into(imageView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen with the result set in onCreate.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
