/*
 * Shows job orders in an endless-scrolling list, together with a date label and an empty-state
 * text that both start hidden. The host drives it: reloadJobList with first set replaces the list
 * and builds a new JobAdapter, while later pages are appended through the list view. clearJobList
 * empties the adapter, and changeDate and dateLabelVisibility update the label. The label methods
 * check for null, so they can run before onCreateView. The append path and updateAdapter use
 * jobListView directly and need the view created. The list's load-more callback only removes the
 * footer, so new rows come only from the host.
 */
package com.tallalin.taskme.fragment;

import Utils.EndlessListView;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import classes.JobOrder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.R;
import com.tallalin.taskme.adapter.JobAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class JobAssignedFragment extends Fragment implements
        EndlessListView.EndlessListener {

    /**
     * Stores the position and title in the fragment's arguments under the keys "position" and
     * "title".
     */
    public static JobAssignedFragment newInstance(int position, String title) {
        JobAssignedFragment fragment = new JobAssignedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    EndlessListView jobListView;
    Activity mActivity;

    JobAdapter listAdapter;
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    List<JobOrder> jobList = new ArrayList<>();
    TextView emptyTextView;
    TextView dateText;
    SweetAlertDialog pd;
    /**
     * Overwritten on each reloadJobList call with the host's end-of-list flag.
     */
    boolean endOfList = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View rootView = inflater.inflate(R.layout.fragment_job_ongoing,
                container, false);
        getActivity().overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);

        jobListView = (EndlessListView) rootView.findViewById(R.id.jobList);
        emptyTextView = (TextView) rootView.findViewById(R.id.empty);
        // Both views stay hidden until reloadJobList or dateLabelVisibility shows them.
        emptyTextView.setVisibility(View.GONE);
        dateText = (TextView) rootView.findViewById(R.id.dateTextView);
        dateText.setVisibility(View.GONE);
        // Day, full month name and four-digit year, using the default locale.
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy");
        dateText.setText(df.format(new Date()));
        Log.i("datetext", dateText.getText().toString());

        return rootView;
    }

    public void changeDate(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy");
        // Ignores a null date, and also a label that has not been created yet.
        if (date != null && dateText != null)
            dateText.setText(df.format(date));
    }

    public void dateLabelVisibility(boolean visible) {
        if (visible) {
            if (dateText != null)
                dateText.setVisibility(View.VISIBLE);
        } else {
            if (dateText != null)
                dateText.setVisibility(View.GONE);
        }
    }

    private Handler jobHandler;
    private Runnable jobRunnable;

    @Override
    public void onResume() {
        super.onResume();
    }

    public void clearJobList(Date date) {
        Log.i("", "clear job list");
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy");
        if (date != null && dateText != null)
            dateText.setText(df.format(date));
        // The adapter exists only after a first-page reload, so before that there is nothing to
        // clear.
        if (listAdapter != null) {
            listAdapter.clear();
            listAdapter.notifyDataSetChanged();
        }
    }

    int mult = 0;

    public void reloadJobList(List<JobOrder> jobList2, boolean first,
                              boolean endOfList, boolean isToday, Date date) {
        Log.i("", "reload job list");
        this.endOfList = endOfList;

        // A first page replaces jobList with the given jobs, and a new adapter is built on
        // jobList.
        if (first) {
            jobList.clear();
            jobList.addAll(jobList2);
            // Falls back to getActivity if onAttach has not set the field. If both are null, no
            // adapter is built.
            if (mActivity == null) {
                mActivity = getActivity();
            }
            if (mActivity != null) {
                listAdapter = new JobAdapter(mActivity, R.layout.row_job,
                        jobList, isToday, date);

                updateAdapter(listAdapter);
            }

        } else {
            // Later pages go through the list view's addNewData.
            jobListView.addNewData(jobList2);
        }
        if (emptyTextView != null) {
            LogCustom.i("emptyTextView", "not null");
            // The empty text follows jobList's size. A first page with no jobs, for example, shows
            // it.
            if (jobList.size() == 0) {
                emptyTextView.setVisibility(View.VISIBLE);
            } else {
                emptyTextView.setVisibility(View.GONE);
                LogCustom.i("jobList", "not zero");
            }
        }
    }

    /**
     * Registers this fragment as the endless listener and sets the loading footer before attaching
     * the adapter.
     */
    public void updateAdapter(JobAdapter adapter) {
        jobListView.setListener(this);
        jobListView.setLoadingView(R.layout.loading_layout);
        jobListView.setAdapter(adapter);
    }

    /**
     * Called by the endless list to load more rows. It only removes the loading footer, because
     * new data arrives from the host through reloadJobList.
     */
    @Override
    public void loadData() {
        jobListView.removeFooter();
    }

}
