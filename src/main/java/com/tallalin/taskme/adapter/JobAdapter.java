/*
 * Feeds a list of job orders into a list view, one card per order. The constructor sorts the list
 * in place, so every position the adapter reports refers to the sorted order. getView sorts each
 * order's steps by sequence and reuses or inflates a row with a ButterKnife-bound ViewHolder. It
 * then fills in the reference number, the address of the current step, a progress line coloured by
 * order status, the drop-off date, and a banner when the order's id appears in a locally stored
 * order record. Clicking a row checks connectivity and then shows an error dialog or opens
 * ManyJobStepsActivity with the order's data.
 */
package com.tallalin.taskme.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import classes.JobOrder;
import classes.JobSteps;
import classes.OrderDatabase;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Activity.JobStepActivity.ManyJobStepsActivity;
import com.tallalin.taskme.Constants;
import com.tallalin.taskme.Database.DatabaseHandlerJobs;
import com.tallalin.taskme.GeneralActivity;
import com.tallalin.taskme.R;
import com.tallalin.taskme.fragment.JobFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JobAdapter extends ArrayAdapter<JobOrder> {
    Context context;
    List<JobOrder> jobList;
    LayoutInflater inflater;
    boolean connectionInternet;
    DisplayImageOptions options;
    boolean[] checkBoxState;
    private Runnable jobRunnable;
    private Handler jobHandler;
    int updateJobStateId;
    SweetAlertDialog progressDialog;
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    JobFragment jobFragment;
    JobOrder selectedJob;
    boolean firstTime = false;
    /**
     * Passed unchanged as the "SelectedDate" extra when a row is clicked.
     */
    Date selectedDate;
    boolean mIsViewOnly;
    boolean showDate;
    public void setIsViewOnly(boolean viewonly){
        mIsViewOnly = viewonly;
    }
    /**
     * super and jobList receive the same list object, and sort reorders that object in place, so
     * ArrayAdapter and the overrides below see one ordering.
     */
    public JobAdapter(Context context, int resource, List<JobOrder> jobList, boolean showDate, Date selectedDate) {
        super(context, resource, jobList);

        this.context = context;
        sort(jobList);
        this.jobList = jobList;
        this.selectedDate = selectedDate;
        inflater = LayoutInflater.from(context);

        // The progress dialog is built once per adapter: non-cancelable, with a fixed title and
        // bar colour.
        progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("Updating Job...");
        progressDialog.setCancelable(false);
    }

    /**
     * This counts jobList directly rather than relying on ArrayAdapter's own bookkeeping.
     */
    @Override
    public int getCount() {
        return jobList.size();
    }

    @Override
    public JobOrder getItem(int position) {
        return jobList.get(position);
    }

    /**
     * The id is the position itself, so an id names a slot in the sorted list, not a particular
     * order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PreferenceManager.getDefaultSharedPreferences(context);

        ViewHolder holder = null;

        final JobOrder tempJob = jobList.get(position);
        // Sorting before any step is read makes index 0 the lowest sequence number. It reorders
        // the order's own step list each time the row is bound.
        sortJobStepsBasedOnSequence(tempJob);
        // Recycled rows carry their ViewHolder as the view tag; freshly inflated rows get a new
        // holder attached, so both paths end with a bound holder.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.row_job_taskme, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // Each stored OrderDatabase record keeps a JSON array of order ids in getOrderId. The ids
        // are matched against this job's id as case-insensitive strings. For example, a record
        // holding ["101","102"] makes order 102 show the banner. A record whose id text is not a
        // JSON array is logged and skipped.
        DatabaseHandlerJobs db = new DatabaseHandlerJobs(context);
        Log.i("", "job adapter service order database size:" + db.getAllJobs().size());
        // The banner shows when this order is among the ones still waiting to be sent
        boolean isPendingSync = false;
        if (db.getAllJobs().size() != 0) {
            for (int i = 0; i < db.getAllJobs().size(); i++) {
                OrderDatabase orderDatabase = db.getAllJobs().get(i);
                Log.i("", "job adapter service order database:" + orderDatabase.getOrderJson());
                try {
                    JSONArray orderIdJSONArray = new JSONArray(orderDatabase.getOrderId());
                    for (int j = 0; j < orderIdJSONArray.length(); j++) {
                        Log.i("", "job adapter order id:" + orderIdJSONArray.get(j).toString() + "temp job order id:" + tempJob.getOrderId());
                        if (orderIdJSONArray.get(j).toString().equalsIgnoreCase(String.valueOf(tempJob.getOrderId()))) {
                            isPendingSync = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
        // The banner is hidden explicitly in the other branch so a recycled row does not keep a
        // previous order's banner. Selecting the text is what lets a marquee-ellipsized TextView
        // scroll.
        if (isPendingSync) {
            holder.layoutNoInternet.setVisibility(View.VISIBLE);
            holder.textNoInternet.setSelected(true);
        } else {
            holder.layoutNoInternet.setVisibility(View.GONE);
        }

        // Status ids are resolved by name from the local database on every bind, so the
        // comparisons below depend on those exact names being stored.
        int ASSIGNED_STATUS_ID = db.getOrderStatusIDbasedOnOrderStatusName("Assigned");
        int ACKNOWLEDGED_STATUS_ID = db.getOrderStatusIDbasedOnOrderStatusName("Acknowledged");
        int INPROGRESS_STATUS_ID = db.getOrderStatusIDbasedOnOrderStatusName("In Progress");
        int COMPLETED_STATUS_ID = db.getOrderStatusIDbasedOnOrderStatusName("Completed");
        int FAILED_STATUS_ID = db.getOrderStatusIDbasedOnOrderStatusName("Failed");
        int CANCELLED_STATUS_ID = db.getOrderStatusIDbasedOnOrderStatusName("Cancelled");
        int SELFCOLLECT_STATUS_ID = db.getOrderStatusIDbasedOnOrderStatusName("Self Collect");

        holder.jobReferenceNumber.setText(tempJob.getOrderNumber());
        // With several steps, the loop stops at the first step that is pending, in progress,
        // cancelled or failed, and shows its location. Any other step sets the address and the
        // loop continues. For example, with steps completed, in progress, pending, the second
        // step's location is shown. If every step is completed, the last step's location remains.
        // An empty location shows " - ".
        if (tempJob.getJobStepsArrayList().size() > 1) {
            for (int i = 0; i < tempJob.getJobStepsArrayList().size(); i++) {
                JobSteps tempJobStep = tempJob.getJobStepsArrayList().get(i);
                if (tempJobStep.getJob_step_status_id() == Constants.JOB_STEP_PENDING || tempJobStep.getJob_step_status_id() == Constants.JOB_STEP_INPROGRESS) {
                    if (tempJob.getJobStepsArrayList().get(i).getLocation().equalsIgnoreCase(""))
                        holder.jobStepAddress.setText(" - ");
                    else
                        holder.jobStepAddress.setText(tempJob.getJobStepsArrayList().get(i).getLocation());


                    break;
                } else if (tempJobStep.getJob_step_status_id() == Constants.JOB_STEP_CANCELLED || tempJobStep.getJob_step_status_id() == Constants.JOB_STEP_FAILED) {
                    if (tempJob.getJobStepsArrayList().get(i).getLocation().equalsIgnoreCase(""))
                        holder.jobStepAddress.setText(" - ");
                    else
                        holder.jobStepAddress.setText(tempJob.getJobStepsArrayList().get(i).getLocation());

                    break;
                } else {
                    if (tempJob.getJobStepsArrayList().get(i).getLocation().equalsIgnoreCase(""))
                        holder.jobStepAddress.setText(" - ");
                    else
                        holder.jobStepAddress.setText(tempJob.getJobStepsArrayList().get(i).getLocation());
                }

            }

            // Assigned and Acknowledged always read "0 of n" and Completed always reads "n of n"
            // without counting. The other statuses count steps marked JOB_STEP_COMPLETED. For
            // example, an in-progress order with 3 steps, one of them completed, shows "1 of 3
            // steps complete".
            if (ASSIGNED_STATUS_ID == tempJob.getOrderStatusId()) {
                holder.jobStepStatus.setText("0 of " + tempJob.getJobStepsArrayList().size() + " steps complete");
                holder.jobStepStatus.setTextColor(getContext().getResources().getColor(R.color.pendingJobStepColor));
            } else if (ACKNOWLEDGED_STATUS_ID == tempJob.getOrderStatusId()) {
                holder.jobStepStatus.setText("0 of " + tempJob.getJobStepsArrayList().size() + " steps complete");
                holder.jobStepStatus.setTextColor(getContext().getResources().getColor(R.color.acknowledgedColor));
            } else if (INPROGRESS_STATUS_ID == tempJob.getOrderStatusId()) {
                int completedStepCount = 0;
                for (int i = 0; i < tempJob.getJobStepsArrayList().size(); i++) {

                    JobSteps tempJobStep = tempJob.getJobStepsArrayList().get(i);
                    if (tempJobStep.getJob_step_status_id() == Constants.JOB_STEP_COMPLETED) {
                        completedStepCount++;
                    }
                }
                holder.jobStepStatus.setText(completedStepCount + " of " + tempJob.getJobStepsArrayList().size() + " steps complete");
                holder.jobStepStatus.setTextColor(getContext().getResources().getColor(R.color.inProgressColor));
            } else if (COMPLETED_STATUS_ID == tempJob.getOrderStatusId()) {
                holder.jobStepStatus.setText(tempJob.getJobStepsArrayList().size() + " of " + tempJob.getJobStepsArrayList().size() + " steps complete");
                holder.jobStepStatus.setTextColor(getContext().getResources().getColor(R.color.completedColor));
            } else if (FAILED_STATUS_ID == tempJob.getOrderStatusId()) {
                int completedStepCount = 0;
                for (int i = 0; i < tempJob.getJobStepsArrayList().size(); i++) {

                    JobSteps tempJobStep = tempJob.getJobStepsArrayList().get(i);
                    if (tempJobStep.getJob_step_status_id() == Constants.JOB_STEP_COMPLETED) {
                        completedStepCount++;
                    }
                }
                holder.jobStepStatus.setText(completedStepCount + " of " + tempJob.getJobStepsArrayList().size() + " steps complete");
                holder.jobStepStatus.setTextColor(getContext().getResources().getColor(R.color.failedColor));
            } else if (CANCELLED_STATUS_ID == tempJob.getOrderStatusId()) {
                int completedStepCount = 0;
                for (int i = 0; i < tempJob.getJobStepsArrayList().size(); i++) {

                    JobSteps tempJobStep = tempJob.getJobStepsArrayList().get(i);
                    if (tempJobStep.getJob_step_status_id() == Constants.JOB_STEP_COMPLETED) {
                        completedStepCount++;
                    }
                }
                holder.jobStepStatus.setText(completedStepCount + " of " + tempJob.getJobStepsArrayList().size() + " steps complete");
                holder.jobStepStatus.setTextColor(getContext().getResources().getColor(R.color.cancelledColor));
            } else if (SELFCOLLECT_STATUS_ID == tempJob.getOrderStatusId()) {
                int completedStepCount = 0;
                for (int i = 0; i < tempJob.getJobStepsArrayList().size(); i++) {

                    JobSteps tempJobStep = tempJob.getJobStepsArrayList().get(i);
                    if (tempJobStep.getJob_step_status_id() == Constants.JOB_STEP_COMPLETED) {
                        completedStepCount++;
                    }
                }
                holder.jobStepStatus.setText(completedStepCount + " of " + tempJob.getJobStepsArrayList().size() + " steps complete");
                holder.jobStepStatus.setTextColor(getContext().getResources().getColor(R.color.selfCollectColor));
            }
        } else if (tempJob.getJobStepsArrayList().size() == 1) {

            // With exactly one step, the row shows that step's own location and status word
            // instead of a count.
            if (tempJob.getJobStepsArrayList().get(0).getLocation().equalsIgnoreCase(""))
                holder.jobStepAddress.setText(" - ");
            else
                holder.jobStepAddress.setText(tempJob.getJobStepsArrayList().get(0).getLocation());

            if (tempJob.getJobStepsArrayList().get(0).getJob_step_status_id() == Constants.JOB_STEP_PENDING)
                holder.jobStepStatus.setText("Pending");
            else if (tempJob.getJobStepsArrayList().get(0).getJob_step_status_id() == Constants.JOB_STEP_INPROGRESS)
                holder.jobStepStatus.setText("In Progress");
            else if (tempJob.getJobStepsArrayList().get(0).getJob_step_status_id() == Constants.JOB_STEP_COMPLETED)
                holder.jobStepStatus.setText("Completed");
            else if (tempJob.getJobStepsArrayList().get(0).getJob_step_status_id() == Constants.JOB_STEP_FAILED)
                holder.jobStepStatus.setText("Failed");
            else if (tempJob.getJobStepsArrayList().get(0).getJob_step_status_id() == Constants.JOB_STEP_CANCELLED)
                holder.jobStepStatus.setText("Cancelled");
        } else {
            // A job without steps shows no address or step status of the row's previous job.
            holder.jobStepAddress.setText(" - ");
            holder.jobStepStatus.setText("");
        }
        LogCustom.i("getDropOffDate", tempJob.getDropOffDate() + "");
        String dateBefore = tempJob.getDropOffDate();

        // The stored value is parsed with the pattern "yyyy-MM-dd hh:mm:ss" and shown as day,
        // short month name and year. Month names follow the device's default locale. On
        // ParseException the date text is cleared.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        // The output uses the "dd MMM yyyy" pattern, so only the calendar date appears on the card
        // and the time of day is dropped.
        Date date;
        try {
            date = inputFormat.parse(dateBefore);
            LogCustom.i("getDate", date + "");

            DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
            String getcurrentDateString = outputFormat.format(date);

            LogCustom.i("getcurrentDateString", getcurrentDateString);
            holder.jobDropOffDate.setText(getcurrentDateString);
        } catch (ParseException e) {
            holder.jobDropOffDate.setText("");
            e.printStackTrace();
        }

        // The listener is set again on every bind and captures this position's tempJob, so a
        // recycled row opens the job it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Connectivity is checked at click time, not when the row is drawn, so a row drawn
                // while online still refuses to open once offline.
                boolean wifiActive = new GeneralActivity().haveInternetConnected(context);
                if (!wifiActive) {
                    Log.i("internetConnection", "no");
                    showErrorInternetDialog().show();
                } else {
                    Log.i("internetConnection", "yes");


                    LogCustom.i("", "item view job adapter isdelivery:" + tempJob.isDelivery());

                    // The extras carry the order's identifiers and state. The cast to Activity
                    // requires the list to be hosted by an Activity context, and the result comes
                    // back under request code 1.
                    Intent intent = new Intent().setClass(v.getContext(), ManyJobStepsActivity.class);
                    intent.putExtra("OrderId", tempJob.getOrderId());
                    intent.putExtra("drop_off_worker_id", tempJob.getDropOffWorkerId());
                    intent.putExtra("wms_order_id", tempJob.getWmsOrderId());
                    intent.putExtra("order_status_id", tempJob.getOrderStatusId());
                    intent.putExtra("IsDelivery", tempJob.isDelivery());
                    intent.putExtra("order_number", tempJob.getOrderNumber());
                    intent.putExtra("SelectedDate",selectedDate);
                    boolean showAddOrderItemIcon = false;

                    if (tempJob.getOrderStatusId() == ACKNOWLEDGED_STATUS_ID || tempJob.getOrderStatusId() == INPROGRESS_STATUS_ID) {
                    } else if(tempJob.getOrderStatusId() == SELFCOLLECT_STATUS_ID){
                    }
                    intent.putExtra("showAddOrderItemIcon", showAddOrderItemIcon);

                    ((Activity) v.getContext()).startActivityForResult(intent, 1);
                    ((Activity) v.getContext()).overridePendingTransition(R.anim.open_next, R.anim.close_main);


                }

            }


        });

        return convertView;
    }

    /**
     * This builds the dialog through getErrorInternetDialog, shows it, and returns the same
     * instance to the caller.
     */
    SweetAlertDialog showErrorInternetDialog() {
        SweetAlertDialog pDialog = getErrorInternetDialog();
        pDialog.show();
        return pDialog;
    }

    /**
     * The dialog is non-cancelable, so only its two buttons act on it. Confirm opens the Wi-Fi
     * settings with FLAG_ACTIVITY_NEW_TASK so the intent can start from a non-Activity context.
     * Cancel dismisses with animation.
     */
    SweetAlertDialog getErrorInternetDialog() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setContentText("Your device not connect with internet. Please check your internet connection")
                .setTitleText("No internet connection")
                .setConfirmText("Open settings")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setCancelText("Cancel")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                });
        sweetAlertDialog.setCancelable(false);
        return sweetAlertDialog;


    }

    /**
     * Sorts by drop-off time ascending, comparing the strings character by character. The result
     * is chronological only while all values share one fixed-width format. Null jobs and null
     * times sort first. Jobs with status id 5 come after all others, ordered among themselves by
     * end time in reverse. Any Throwable is logged and swallowed, so construction never fails
     * because of sorting.
     */
    void sort(List<JobOrder> jobList) {
        try {
            Collections.sort(jobList, new Comparator<JobOrder>() {
                @Override
                public int compare(JobOrder lhs, JobOrder rhs) {
                    if (lhs == null && rhs == null) {
                        return 0;
                    }

                    if (lhs == null) {
                        return -1;
                    }

                    if (rhs == null) {
                        return 1;
                    }

                    // This test splits the list first: when exactly one side has status 5, that
                    // side goes last, before any time is compared.
                    if ((lhs.getOrderStatusId()==5) != (rhs.getOrderStatusId()==5)){
                        return lhs.getOrderStatusId()==5 ? 1 : -1;
                    }
                    if (lhs.getOrderStatusId()==5){
                        return compare(rhs.getDropOffTimeEnd(), lhs.getDropOffTimeEnd());
                    }
                    return compare(lhs.getDropOffTime(), rhs.getDropOffTime());
                }

                int compare(String left, String right) {
                    if (left == null && right == null) {
                        return 0;
                    }
                    if (left == null) {
                        return -1;
                    }
                    if (right == null) {
                        return 1;
                    }
                    // The comparison is plain lexicographic. For example, "9:30" sorts after
                    // "10:15" because '9' is greater than '1'; zero-padded values such as "09:30"
                    // keep chronological order.
                    return left.compareTo(right);
                }
            });
        }
        catch (Throwable e){
            LogCustom.e(e);
        }
    }

    /**
     * This orders the steps ascending by order sequence, with null steps first; for example,
     * sequences 3, 1, 2 become 1, 2, 3. Comparing with < and > instead of subtracting cannot
     * overflow on extreme values. Any Throwable is logged and leaves the list as it was.
     */
    void sortJobStepsBasedOnSequence(JobOrder jobOrder) {
        try {
            Collections.sort(jobOrder.getJobStepsArrayList(), new Comparator<JobSteps>() {
                @Override
                public int compare(JobSteps lhs, JobSteps rhs) {
                    if (lhs == null && rhs == null) {
                        return 0;
                    }

                    if (lhs == null) {
                        return -1;
                    }

                    if (rhs == null) {
                        return 1;
                    }

                    int leftValue = lhs.getOrder_sequence();
                    int rightValue = rhs.getOrder_sequence();
                    if (leftValue > rightValue) {
                        return 1;
                    } else if (leftValue < rightValue) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        } catch (Throwable e) {
            LogCustom.e(e);
        }
    }

    public class ViewHolder {
        @Nullable
        @Bind(R.id.card_view)
        CardView card_view;
        @Nullable
        @Bind(R.id.jobStepAddress)
        TextView jobStepAddress;
        @Nullable
        @Bind(R.id.jobStepStatus)
        TextView jobStepStatus;
        @Nullable
        @Bind(R.id.jobReferenceNumber)
        TextView jobReferenceNumber;
        @Nullable
        @Bind(R.id.jobDropOffDate)
        TextView jobDropOffDate;
        @Nullable @Bind(R.id.layoutNoInternet) LinearLayout layoutNoInternet;
        @Nullable @Bind(R.id.textNoInternet) TextView textNoInternet;


        /**
         * This populates the fields through JobAdapter$ViewHolder$$ViewBinder, using the row view
         * as the lookup source.
         */
        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }
}
