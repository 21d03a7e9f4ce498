package com.tallalin.taskme.fragment;

import Utils.EndlessListView;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import classes.JobOrder;
import classes.OrderAttempt;
import classes.OrderDatabase;
import classes.TrackingOrderCheckBox;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.astuetz.PagerSlidingTabStrip;
import com.crashlytics.android.Crashlytics;
import com.disegnator.robotocalendar.RobotoCalendarView;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Activity.HomeActivity.DrawerActivity;
import com.tallalin.taskme.Activity.HomeActivity.LoginActivity;
import com.tallalin.taskme.Activity.Tracking.LocationService;
import com.tallalin.taskme.Activity.Tracking.SelfHostedGPSTrackerService;
import com.tallalin.taskme.Activity.ScanBarcode.ScanBarcodeActivity;
import com.tallalin.taskme.Constants;
import com.tallalin.taskme.Database.DatabaseHandlerJobs;
import com.tallalin.taskme.GeneralActivity;
import com.tallalin.taskme.OkHttpRequest.OkHttpRequest;
import com.tallalin.taskme.R;
import com.tallalin.taskme.adapter.JobAdapter;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the calendar's listener for day picks and month arrows, as the search list's
 * endless-scroll listener through loadData, and as a location listener that only records the last
 * latitude and longitude.
 */
public class JobFragment  extends Fragment implements RobotoCalendarView.RobotoCalendarListener, EndlessListView.EndlessListener ,LocationListener {
    /**
     * Kept after the fragment leaves its activity, when getActivity() is null, so a network reply
     * can still reach the main thread. There each reply first checks isAdded() and is dropped once
     * the user has left the screen.
     */
    private Activity mActivity;

    /**
     * Request code for the four-permission request handled in onRequestPermissionsResult. The
     * scanner is also started with activity request code 1, but its answer arrives in
     * onActivityResult, a different callback, so the two do not mix.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * When an activity result comes back with this code, onActivityResult finishes the host
     * activity and starts it again with its own intent, which rebuilds this fragment from scratch.
     */
    public final static int REQUEST_CODE_REFRESH_ACTIVITY = 2;
    /**
     * workerId comes from the "worker_id" preference, while resource_owner_id is what each job's
     * drop-off worker id is compared with to tell the user's own assigned jobs from other
     * workers'. sortCol and sortOrder are reread from preferences on each search, mult is reset to
     * 0 on tab, date, month and search changes, selectedTab indexes the seven tabs,
     * currentMonthIndex counts months away from today, and month is 0-based like Calendar.MONTH,
     * so March is 2.
     */
    int workerId, resource_owner_id, sortCol
     = 4
            ,
            sortOrder = 1, mult = 0, selecedCalendarMonth = 0, selectedTab=0,
            currentMonthIndex, day, month, year
            ;
    /**
     * viewHeight is the bottom area's height taken when the calendar opens; closing the calendar
     * or picking a day animates back to it. resizeHeight is the smaller target height while the
     * calendar is open.
     */
    float viewHeight, resizeHeight;
    /**
     * query keeps the last search text for the delayed search runnable. mVersionFromPlayStore and
     * currentVersion are the published and installed version names that
     * checkingVersionAppPlayStore compares as plain strings.
     */
    String query = "", jobStateId, textErrorMessage, mVersionFromPlayStore, currentVersion;

    /**
     * calendarOpen records whether the calendar item last opened or closed the calendar.
     * fromCamera is set by onActivityResult and cleared by the next onResume.
     * unauthorizedNeedToLoginPage is set by the 401 and 403 handling so that the OK of the next
     * error dialog logs the user out. isAssignedToAcknowledgedNeedScan and
     * isManPowerAssignedToAcknowledged start false and only checkingFunctionBasedOnStatus sets
     * them.
     */
    boolean endOfList = false, getAllMonth = false, isSelectAll = false, calendarOpen = false, searchButtonPressed
            = false, fromCamera = false, firstCalendarTap, firstLoad, isOnline,
            neverShowMessageUpdateLatestVersionCheckBox, isAssignedToAcknowledgedNeedScan = false,
            isManPowerAssignedToAcknowledged = false, needReload,unauthorizedNeedToLoginPage = false;

    boolean mIsImageUploaded;

    RelativeLayout bottomLayout, layoutPager;

    Menu actionBarMenu;

    /**
     * Default shared preferences; the keys read here include worker_id, is_factory, isManPower,
     * resource_owner_id, isOnline, user_name, sort_column, sort_order and
     * neverShowMessageUpdateLatestVersion.
     */
    SharedPreferences settings;
    private MyPagerAdapter adapter;
    private PagerSlidingTabStrip tabs;
    /**
     * Only btnAccept gets a click handler here. The other three are set GONE on creation and in
     * the tab 0 branch of updateHideShowBottomButton, while the other tabs hide the whole button
     * bar.
     */
    Button btnAccept, btnComplete, btnCancel,btnArrived;
    /**
     * contextProgressDialog is the text inside pdProcess; it is relabelled before each request,
     * with the loading text for fetches and the update text for a batch status change.
     */
    TextView dateTextView,contextProgressDialog;
    /**
     * The search result list, shown only while the search action view is expanded; reloadJobList
     * gives it a new adapter on each search reply.
     */
    EndlessListView searchResultListView;
    private ViewPager pager;
    private Calendar cal, jobCalendar, currentCalendar;
    LinearLayout layoutAllBtn;
    RobotoCalendarView calendarLayout;
    MenuItem menuSearch;
    Date selectedDate;
    EditText editsearch, et;

    JobOrder job;

    OrderAttempt newOrderAttempt;
    AlertDialog alert;
    private ProgressDialog mProgressDialog;


    View view5, view6, view7;
    JobAdapter listAdapter;

    /**
     * One list per status tab, all cleared and refilled by each successful fetchJobList reply. Tab
     * index: assigned 0, acknowledged 1, in progress 2, completed 3, cancelled 4, failed 5, self
     * collect 6.
     */
    List<JobOrder> assignedJobList = new ArrayList<>();
    List<JobOrder> acknowledgedJobList = new ArrayList<>();
    List<JobOrder> inProgressJobList = new ArrayList<>();
    List<JobOrder> completedJobList = new ArrayList<>();
    List<JobOrder> cancelledJobList = new ArrayList<>();
    List<JobOrder> failedJobList = new ArrayList<>();
    List<JobOrder> selfCollectJobList = new ArrayList<>();
    /**
     * Assigned jobs whose drop-off worker is someone other than resource_owner_id. Accept compares
     * its size with assignedJobList: equal sizes mean none of the assigned jobs is the user's own,
     * which includes both lists being empty.
     */
    List<JobOrder> assignedJobListExtraWorker = new ArrayList<>();


    /**
     * Seven child fragments, rebuilt in onViewCreated, whose index equals the tab position; the
     * pager adapter hands out these same instances, and every reload call addresses them by index.
     */
    List<JobAssignedFragment> jobAssignedFragment = new ArrayList<>();
    /**
     * Tab titles in tab order; they are copied into TITLES, so their order fixes which list each
     * tab shows.
     */
    List<String> statusName = new ArrayList<>();

    /**
     * Receives jobs only when the search box is empty at the time the reply is parsed.
     */
    List<JobOrder> allJobList = new ArrayList<>();
    /**
     * Receives every parsed job of a reply, search or not. After a normal reply it is emptied once
     * the tabs are fed; during a search it stays filled, backs the search list's adapter, and
     * Accept with search text reads the ticked flags from it.
     */
    List<JobOrder> searchResultJobList = new ArrayList<>();

    private final List<String> TITLES = new ArrayList<>();

    /**
     * The one progress dialog for every request here. It is not cancelable, so it stays up until a
     * reply callback, a setup failure or onResume dismisses it.
     */
    Dialog pdProcess;

    Pair<String, String> pairHeader;

    boolean isManPower, isFactory;

    /**
     * Server ids of the seven statuses, looked up by name in the local database. They form the
     * status filter of each fetch, decide which list a reply group lands in, and the acknowledged
     * id is the target status of Accept.
     */
    int assignedOrderStatusIDFromDB,ackowledgedOrderStatusIDFromDB,inprogressOrderStatusIDFromDB,
            completedOrderStatusIDFromDB,failedOrderStatusIDFromDB,cancelledOrderStatusIDFromDB,
            selfcollectOrderStatusIDFromDB;

    /**
     * Kept in a field so the refresh broadcast can run the same refresh as the menu item. It stays
     * null until the options menu is built, and the listener never reads its MenuItem argument, so
     * the broadcast calls it with null.
     */
    MenuItem.OnMenuItemClickListener mListenerRefresh;
    DatabaseHandlerJobs dbUpdateJobs;

    /**
     * The most recent error dialog from getErrorDialog, kept so fetchJobList can close one that is
     * still showing before it loads.
     */
    SweetAlertDialog sweetAlertDialog;

    /**
     * Last coordinates passed to onLocationChanged.
     */
    double lat, lon;
    /**
     * Keeps the activity for the reply callbacks and installs MultiDex with it before any view
     * work runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        MultiDex.install(mActivity);
        LogCustom.i("InstallMultiDex");
    }

    /**
     * Returns the difference in days of the month when both dates fall in the same year and month,
     * and Constants.INVALID_DATE otherwise. Example: the 15th against the 12th of one month gives
     * 3, the 2nd against the 9th gives -7, and the last day of one month against the first of the
     * next gives INVALID_DATE though the days are adjacent. The deprecated Date getters count
     * years from 1900 on both sides, so the comparison is unaffected.
     */
    public int compareDate(Date selectedDate, Date currentDate) {
        if (selectedDate.getYear() == currentDate.getYear()) {
            if (selectedDate.getMonth() == currentDate.getMonth()) {
                    return selectedDate.getDate() - currentDate.getDate();
            }
        }

        return Constants.INVALID_DATE;

    }

    /**
     * Walks the services the ActivityManager reports as running and matches
     * SelfHostedGPSTrackerService by class name. It goes through getActivity(), so the fragment
     * must be attached; here its result is only logged in onCreateView.
     */
    public boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SelfHostedGPSTrackerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * For the four-permission request the results are read in the order asked: fine location,
     * phone state, read storage, write storage. If any is denied on API 23 or later, the first of
     * them in that order for which the system still offers a rationale gets a dialog whose OK asks
     * for all four again. When none offers one, as after the user chose not to be asked again,
     * nothing is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
                if (grantResults.length > 0) {
                    boolean FineLocation= grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadPhoneState = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean StorageExternalGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean StorageExternalGranted2 = grantResults[3] == PackageManager.PERMISSION_GRANTED;

                    if (!FineLocation || !ReadPhoneState || !StorageExternalGranted || !StorageExternalGranted2) {

                        if (Build.VERSION.SDK_INT >= 23) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                showMessageOKCancel(
                                        "You need to allow access to all the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= 23) {
                                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            REQUEST_ID_MULTIPLE_PERMISSIONS);
                                                }
                                            }
                                        });
                                // One dialog per result; returning skips the checks for the
                                // remaining permissions.
                                return;
                            }
                            else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                                showMessageOKCancel(
                                        "You need to allow access to all the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= 23) {
                                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            REQUEST_ID_MULTIPLE_PERMISSIONS);
                                                }
                                            }
                                        });
                                return;
                            }
                            else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                showMessageOKCancel(
                                        "You need to allow access to all the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= 23) {
                                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            REQUEST_ID_MULTIPLE_PERMISSIONS);
                                                }
                                            }
                                        });
                                return;
                            }
                            else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showMessageOKCancel(
                                        "You need to allow access to all the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= 23) {
                                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            REQUEST_ID_MULTIPLE_PERMISSIONS);
                                                }
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Every returning activity first collapses the floating action menu and sets fromCamera, which
     * the onResume that follows clears. Request code 1 is the barcode scanner that the Accept
     * button starts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        floatingActionMenu.collapse();
        fromCamera = true;

        Log.i("","1212 on activity result:"+requestCode);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // For RESULT_OK the scanner is expected to return data whose extras hold the
                    // scanned list under "tracking_order_list".
                    Bundle extras = data.getExtras();
                    // The scanner's list: the own assigned jobs whose tracking numbers were
                    // scanned are accepted.
                    List<TrackingOrderCheckBox> trackingOrders = (List<TrackingOrderCheckBox>) extras.getSerializable("tracking_order_list");
                    JSONArray jsonArrayId = new JSONArray();
                    // A job's id is added once for each checked scan entry that matches its
                    // tracking number. Example: assigned jobs A (own, tracking TN1) and B (another
                    // worker's, TN2) with TN1 and TN2 both checked send only A's id, since B fails
                    // the owner test.
                    for (JobOrder jobOrder : assignedJobList) {
                        for (TrackingOrderCheckBox trackingOrder : trackingOrders) {
                            if (trackingOrder.isChecked() && jobOrder.getDropOffWorkerId() == resource_owner_id
                                    && trackingOrder.getTrackingNumber().equals(jobOrder.getItemTrackingNumber()))
                                jsonArrayId.put(String.valueOf(jobOrder.getOrderId()));
                        }
                    }
                    try {
                        // With no match nothing is sent and no dialog appears; the JSONException
                        // branch only logs.
                        if (jsonArrayId.length() != 0)
                            acceptJobs(jsonArrayId);
                    } catch (JSONException e) {
                        LogCustom.e(e);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    System.out.println("RESULT CANCELLED");
                }
                break;
            case REQUEST_CODE_REFRESH_ACTIVITY:
            mActivity.finish();
            startActivity(mActivity.getIntent());	//refresh activity when updated
                break;

        }
    }

    /**
     * Builds a dialog with just an OK button that cannot be cancelled, so the only way out runs
     * okListener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setCancelable(false)
            .setPositiveButton("OK", okListener)
        .create()
        .show();
    }

    /**
     * Order matters: the local table and the seven status ids must be ready before anything
     * fetches, since every fetch sends those ids. Then the preferences, views, Accept handler,
     * calendar and shared progress dialog are set up; the first fetch happens in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        dbUpdateJobs = new DatabaseHandlerJobs(mActivity);

        // When the UpdatedJobs table is missing, the handler's onUpgrade is run from the current
        // schema version to the next one.
        if (!dbUpdateJobs.isTableExists("UpdatedJobs", true)) {
            dbUpdateJobs.onUpgrade(dbUpdateJobs.getWritableDatabase(), dbUpdateJobs.getWritableDatabase().getVersion(),
                    dbUpdateJobs.getWritableDatabase().getVersion()+1);
        }

        // The names must match the local status table exactly. Each id is looked up once per view
        // creation and reused by every fetch and every accept.
        assignedOrderStatusIDFromDB = dbUpdateJobs.getOrderStatusIDbasedOnOrderStatusName("Assigned");
        ackowledgedOrderStatusIDFromDB = dbUpdateJobs.getOrderStatusIDbasedOnOrderStatusName("Acknowledged");
        inprogressOrderStatusIDFromDB = dbUpdateJobs.getOrderStatusIDbasedOnOrderStatusName("In Progress");
        completedOrderStatusIDFromDB = dbUpdateJobs.getOrderStatusIDbasedOnOrderStatusName("Completed");
        failedOrderStatusIDFromDB = dbUpdateJobs.getOrderStatusIDbasedOnOrderStatusName("Failed");
        cancelledOrderStatusIDFromDB = dbUpdateJobs.getOrderStatusIDbasedOnOrderStatusName("Cancelled");
        selfcollectOrderStatusIDFromDB = dbUpdateJobs.getOrderStatusIDbasedOnOrderStatusName("Self Collect");
        LogCustom.i("services","is: "+isMyServiceRunning());
        unauthorizedNeedToLoginPage = false;
        firstLoad = true;
        firstCalendarTap = true;
        jobStateId = "1,3";

        Log.i("","job fragment on create view");

        // getActivity() is used here, which is non-null during onCreateView.
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String sworkerId = settings.getString("worker_id", "0");
        // worker_id is stored as a string defaulting to "0"; a non-numeric value would make
        // parseInt throw NumberFormatException.
        workerId = Integer.parseInt(sworkerId);

        ((DrawerActivity)mActivity).getSupportActionBar().setTitle("My Jobs");
        // With this set, the host calls onCreateOptionsMenu, which installs the real search box,
        // the calendar toggle and the refresh item.
        setHasOptionsMenu(true);
        isFactory = settings.getBoolean("is_factory", false);

        isManPower = settings.getBoolean("isManPower", false);

        // Read as an int defaulting to 0; it is the id that drop-off worker ids are compared with
        // throughout this class.
        resource_owner_id = settings.getInt("resource_owner_id", 0);

        // Starts Crashlytics, which several catch blocks below report exceptions to.
        Fabric.with(getContext(), new Crashlytics());


        View view = inflater.inflate(R.layout.activity_job_tabs, container, false);

        calendarButton = (ImageButton) view.findViewById(R.id.imageButton1);

        bottomLayout = (RelativeLayout) view.findViewById(R.id.bottomLayout);
        searchResultListView = (EndlessListView) view.findViewById(R.id.searchResultList);
        dateTextView = (TextView) view.findViewById(R.id.dateTextView);
        floatingActionMenu = (FloatingActionsMenu) view.findViewById(R.id.floatingActionMenu);
        layoutAllBtn = (LinearLayout) view.findViewById(R.id.layoutAllBtn);
        layoutPager = (RelativeLayout) view.findViewById(R.id.layoutPager);
        btnAccept = (Button) view.findViewById(R.id.btnAccept);
        btnComplete = (Button) view.findViewById(R.id.btnComplete);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);

        btnArrived = (Button) view.findViewById(R.id.btnArrived);

        //TextView line
        view5 = view.findViewById(R.id.view5);
        view6 = view.findViewById(R.id.view6);
        view7 = view.findViewById(R.id.view7);
        // The starting state matches what updateHideShowBottomButton gives tab 0: the button bar
        // visible with Accept as its only button.
        layoutAllBtn.setVisibility(View.VISIBLE);
        view5.setVisibility(View.GONE);
        view6.setVisibility(View.GONE);
        view7.setVisibility(View.GONE);
        btnAccept.setVisibility(View.VISIBLE);
        btnComplete.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        btnArrived.setVisibility(View.GONE);
        // Accept checks, in order, for a network connection, for the isOnline preference (true
        // when unset), and for at least one assigned job owned by the user, before collecting the
        // ids to send.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!new GeneralActivity().haveInternetConnected(getContext())) {
                    Log.i("internetConnection","no");

                    showErrorInternetDialog().show();
                } else {
                    // Reread on each tap, so turning the online setting off elsewhere blocks
                    // accepting without a reload.
                    isOnline = settings.getBoolean("isOnline", true);

                    if (isOnline) {
                        // Example: three assigned jobs of which one belongs to another worker give
                        // 3 against 1 and continue; two assigned jobs both belonging to others
                        // give 2 against 2 and show the extra-worker error, as does an empty
                        // assigned list, 0 against 0.
                        if (assignedJobList.size() != assignedJobListExtraWorker.size()) {
                            try {
                                newOrderAttempt = new OrderAttempt();
                                JSONObject dataObject = new JSONObject();
                                JSONArray jsonArrayId = new JSONArray();

                                // With search text the ids come from searchResultJobList, and only
                                // jobs the user ticked are taken.
                                if (editsearch != null && editsearch.getText().length() != 0) {

                                        int tempStatusId = 0;
                                        // Example: result statuses assigned, assigned,
                                        // acknowledged, assigned stop the loop at the third item,
                                        // so only the first two can be sent even if the fourth is
                                        // ticked.
                                        for (int i = 0; i < searchResultJobList.size(); i++) {
                                            JobOrder newOrderItem = searchResultJobList.get(i);

                                            // only jobs sharing the status of the first result are taken
                                            if (i == 0) {
                                                tempStatusId = newOrderItem.getOrderStatusId();
                                            } else {
                                                if (tempStatusId != newOrderItem.getOrderStatusId()) {
                                                    break;
                                                }
                                            }
                                            Log.i("", "job selected:" + searchResultJobList.get(i).isSelected());

                                            if (newOrderItem.isSelected()) {
                                                jsonArrayId.put(String.valueOf(newOrderItem.getOrderId()));
                                            }
                                        }


                                } else {
                                        Log.i("NotSearchingAssigned ", "yes");
                                        // Without search text every assigned job owned by the user
                                        // is sent, whether or not it is ticked.
                                        for (int i = 0; i < assignedJobList.size(); i++) {

                                            JobOrder jobOrder = assignedJobList.get(i);

                                            Log.i("", "job size:" + assignedJobList.size());
                                            Log.i("", "job tracking num:" + jobOrder.getItemTrackingNumber());

                                            if (jobOrder.getDropOffWorkerId() == resource_owner_id)
                                                jsonArrayId.put(String.valueOf(jobOrder.getOrderId()));

                                            Log.i("", "job selected:" + assignedJobList.get(i).isSelected());
                                        }
                                }

                                // jsonArrayId is created above and never null here, so only an
                                // empty array reaches this error.
                                if (jsonArrayId == null || jsonArrayId.length() == 0) {
                                    textErrorMessage = "You must select the job to accept";

                                    showErrorDialog("Error", textErrorMessage).show();
                                } else if (isAssignedToAcknowledgedNeedScan) {
                                    // The company rule asks for a scan first: the scanner gets the
                                    // tracking numbers of the user's own assigned jobs, and
                                    // onActivityResult accepts those that come back checked.
                                    ArrayList<String> trackingNumbers = new ArrayList<>();
                                    for (JobOrder jobOrder : assignedJobList) {
                                        if (jobOrder.getDropOffWorkerId() == resource_owner_id)
                                            trackingNumbers.add(jobOrder.getItemTrackingNumber());
                                    }
                                    // Request code 1 routes the scanner's answer to the first case
                                    // of onActivityResult. The extras pass the user's tracking
                                    // numbers under the key "trakingNumList" plus two false flags.
                                    startActivityForResult(new Intent(mActivity, ScanBarcodeActivity.class)
                                            .putExtra("trakingNumList", trackingNumbers)
                                            .putExtra("in_progress_bool", false)
                                            .putExtra("transfer_bool", false), 1);
                                } else {
                                    acceptJobs(jsonArrayId);
                                }
                            } catch (JSONException e) {
                                // A JSONException from building the payload is printed and
                                // reported to Crashlytics; a failure of the report itself is
                                // ignored.
                                e.printStackTrace();
                                try {
                                    Crashlytics.logException(e);
                                } catch (Throwable throwable) {
                                }
                            }
                        }else{
                            // Reached when the size check finds no assigned job of the user's own.
                            textErrorMessage = "You cannot accept this job because you are extra worker";

                            showErrorDialog("Error", textErrorMessage).show();
                        }

                    }else {
                        showErrorDialog(getActivity().getResources().getString(R.string.titleErrorIsNotOnline), getActivity().getResources().getString(R.string.contextErrorIsNotOnline)).show();
                        LogCustom.i("isOnline","false");
                    }

                }
            }

        });

        calendarLayout = (RobotoCalendarView) view.findViewById(R.id.robotoCalendarPicker);

        // Day taps and month arrows arrive in onDateSelected, onLeftButtonClick and
        // onRightButtonClick.
        calendarLayout.setRobotoCalendarListener(this);

        // 0 is the current month; updateCalendar adds this many months to today.
        currentMonthIndex = 0;


        //Initialize calendar with current date
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        // Today is marked and becomes selectedDate, so the first fetch in onResume asks for
        // today's jobs.
        calendarLayout.markDayAsCurrentDay(currentCalendar.getTime());
        selectedDate = currentCalendar.getTime();

        // Without a locale argument the pattern prints the month name in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        if (selectedDate != null && dateTextView != null) {
            String date = sdf.format(selectedDate);
            dateTextView.setText(date);
        }

        // 1-based month number, so March gives 3, while Calendar.MONTH itself is 0-based.
        selecedCalendarMonth = currentCalendar.get(Calendar.MONTH) + 1;

        // day, month and year hold today with a 0-based month; onDateSelected keeps that
        // convention when it overwrites them.
        cal = Calendar.getInstance();
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);

        et = (EditText) view.findViewById(R.id.editText);
        // Until the options menu provides the search box, an empty one stands in, so a job list
        // that arrives before the menu fills the tabs.
        editsearch = new EditText(mActivity);


        jobCalendar = Calendar.getInstance();

        // Built once per view; each request method shows it and the reply callbacks dismiss it.
        pdProcess = new Dialog(getActivity());
        View view2 = getActivity().getLayoutInflater().inflate(R.layout.custom_progress_dialog_process, null);
        contextProgressDialog = (TextView) view2.findViewById(R.id.contextProgressDialog);
        contextProgressDialog.setText(getResources().getString(R.string.loadingJobListing));

        // The custom layout replaces the default dialog chrome; the transparent window background
        // leaves only that layout visible.
        pdProcess.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pdProcess.setContentView(view2);

        pdProcess.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back does not hide it while a request runs.
        pdProcess.setCancelable(false);

        return view;
    }

    /**
     * Builds the seven tabs: titles, fresh child fragments, the pager adapter and the tab strip.
     * needReload and firstLoad start true for the first fill.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        needReload = true;

        firstLoad = true;
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (ViewPager) view.findViewById(R.id.pager);
        getAllMonth = true;
        TITLES.clear();
        firstCalendarTap = true;
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        Log.i("TITLES", "" + TITLES.size());

        // This order is the tab order and must stay aligned with the list order in
        // updateHideShowBottomButton, the reload calls and tabs.updateJob, where cancelled is
        // index 4 and failed index 5.
        statusName.clear();
        statusName.add("ASSIGNED");
        statusName.add("ACKNOWLEDGED");
        statusName.add("IN PROGRESS");
        statusName.add("COMPLETED");
        statusName.add("CANCELLED");
        statusName.add("FAILED");
        statusName.add("SELF COLLECT");

        // Clearing first keeps a recreated view from appending a second set of seven; the new
        // instances replace any old ones.
        jobAssignedFragment.clear();


        for (int i = 0; i < statusName.size(); i++) {

            jobAssignedFragment.add(new JobAssignedFragment());
            TITLES.add(statusName.get(i));

        }
        int percentage = width / 5;

        // The child fragment manager nests the tab fragments inside this fragment, so they follow
        // its lifecycle.
        adapter = new MyPagerAdapter(getChildFragmentManager(), mActivity);

        pager.setAdapter(adapter);

        pager.requestDisallowInterceptTouchEvent(true);

        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 50, getResources().getDisplayMetrics());
        tabs.setShouldExpand(true);
        // 4 dp converted to pixels for the current screen density.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Binding the strip to the pager creates one tab per adapter page, seven here.
        tabs.setViewPager(pager);

        tabs.setIndicatorColorResource(R.color.white_pure);

        // A tab switch only redraws from lists already in memory: it records the tab, resets
        // paging and calls updateHideShowBottomButton, with no network request.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectedTab = position;

                needReload = true;
                mult = 0;

                updateHideShowBottomButton(selectedTab);
            }

            @Override
            public void onPageScrolled(int position, float pos, int posPixel) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Asks the local database, with the arguments 2 and 6, whether that step needs a scan (true)
     * or man power (false). The flags are only ever set to true, never cleared, so once set they
     * hold for this fragment instance. onResume calls this before each fetch.
     */
    public void checkingFunctionBasedOnStatus() {
        if (dbUpdateJobs.checkStatusNeedScanOrManPower(2, 6, true)) {
            LogCustom.i("Need scannn");
            isAssignedToAcknowledgedNeedScan = true;
        }

        if (dbUpdateJobs.checkStatusNeedScanOrManPower(2, 6, false)) {
            LogCustom.i("Man Power");

            isManPowerAssignedToAcknowledged = true;
        }

    }

    /**
     * Shows the dialog and returns it; callers call show() again on the returned dialog, which is
     * already showing.
     */
    SweetAlertDialog showErrorInternetDialog() {
        SweetAlertDialog dialog = getErrorInternetDialog();
        dialog.show();
        return dialog;
    }

    /**
     * The dialog cannot be dismissed with back. "Open settings" launches the Wi-Fi settings screen
     * by its action in a new task.
     */
    SweetAlertDialog getErrorInternetDialog() {
        SweetAlertDialog pDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                .setContentText("Your device not connect with internet. Please check your internet connection")
                .setTitleText("No internet connection")
                .setConfirmText("Open settings")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .setCancelText("Cancel")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                });
        pDialog.setCancelable(false);

        return pDialog;

    }

    /**
     * Shows an error dialog and returns it; getErrorDialog also keeps it in sweetAlertDialog.
     */
    SweetAlertDialog showErrorDialog(String title, String message) {
        SweetAlertDialog dialog = getErrorDialog(title, message);
        dialog.show();
        return dialog;
    }


    /**
     * Stores the new dialog in sweetAlertDialog so fetchJobList can close it. OK always dismisses;
     * when the 401 or 403 handling has armed unauthorizedNeedToLoginPage it also logs out: it
     * stops LocationService if running, removes isOnline, blanks user_name and opens LoginActivity
     * with NEW_TASK, CLEAR_TOP and NO_HISTORY flags and the EXIT extra.
     */
    SweetAlertDialog getErrorDialog(String title, String message) {
        sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                .setContentText(message)
                .setTitleText(title)
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                        if (unauthorizedNeedToLoginPage) {

                            if (new GeneralActivity().isMyServiceLocationRunning(getContext())) {
                                LogCustom.i("isMyServiceRunning","true");
                                Intent locationServices = new Intent(getContext(), LocationService.class);

                                getActivity().stopService(locationServices);
                            }

                            settings.edit().remove("isOnline").apply();

                            // commit writes the blank user name synchronously, before the login
                            // screen starts, while the apply just before it writes in the
                            // background.
                            settings.edit().putString("user_name", "").commit();
                            // Reset before leaving so a later dialog does not log out again.
                            unauthorizedNeedToLoginPage = false;

                            Intent i = new Intent(getContext(), LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i.putExtra("EXIT", true);
                            startActivity(i);
                        }
                    }
                });
        // Back closes this dialog without running the confirm listener, so the logout path runs
        // only through OK.
        sweetAlertDialog.setCancelable(true);

        return sweetAlertDialog;

    }

    SweetAlertDialog showErrorNoInternetDialog() {
        SweetAlertDialog dialog = getErrorNoInternetDialog();
        dialog.show();
        return dialog;
    }

    /**
     * Same texts as getErrorInternetDialog, but OK closes the dialog itself and opens the Wi-Fi
     * settings with startActivityForResult under Constants.OPEN_INTERNET_CONNECTION, so the return
     * from settings passes through onActivityResult, which collapses the menu and sets fromCamera.
     */
    SweetAlertDialog getErrorNoInternetDialog() {
        SweetAlertDialog pDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                .setContentText("Your device not connect with internet. Please check your internet connection")
                .setTitleText("No internet connection")
                .setConfirmText("Open settings")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                        sDialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivityForResult(intent, Constants.OPEN_INTERNET_CONNECTION);


                    }
                })
                .setCancelText("Cancel")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                });
        // Back cannot close it; Cancel is the way out without opening settings.
        pDialog.setCancelable(false);



        return pDialog;

    }

    SweetAlertDialog showSuccessDialog(String title, String message) {
        SweetAlertDialog dialog = getSuccessDialog(title, message);
        dialog.show();
        return dialog;
    }


    /**
     * Success dialog whose OK re-enables Accept and fetches the selected date again, so the tabs
     * show the changed statuses. It cannot be cancelled, so OK is the only path to that refetch.
     */
    SweetAlertDialog getSuccessDialog(String title, String message) {
        SweetAlertDialog pDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                .setContentText(message)
                .setTitleText(title)
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        btnAccept.setEnabled(true);

                        // fetchJobList expects its date as yyyy-MM-dd; selectedDate is always set
                        // by the time a success dialog exists.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String date = sdf.format(selectedDate);

                        try {

                                    if (!new GeneralActivity().haveInternetConnected(getContext())) {
                                        Log.i("internetConnection","no");

                                        showErrorInternetDialog().show();
                                    } else {
                                        fetchJobList(date, "");

                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                    }
                });
        pDialog.setCancelable(false);

        return pDialog;

    }


    /**
     * Every resume re-registers the refresh receiver, reloads the scan and man-power flags, closes
     * any progress dialog still showing and fetches the selected date, so returning to this screen
     * always reloads from the server when a connection exists.
     */
    @Override
    public void onResume() {
        Log.i("","1212 on resume from camera:"+fromCamera);

        super.onResume();

        // The fromCamera flag is consumed here. onPause unregistered the refresh receiver, so
        // every resume registers it again, also the first one after an activity result.
        if (!fromCamera) {
            // onPause unregisters this receiver, so it is registered again here on every resume.
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, new IntentFilter(
                    "ACTION_REFRESH"));

            if (editsearch != null) {
                editsearch.getText().length();
            }
        } else {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, new IntentFilter(
                    "ACTION_REFRESH"));
            fromCamera = false;
        }
        // The flags must be known before the user can press Accept, which reads
        // isAssignedToAcknowledgedNeedScan.
        checkingFunctionBasedOnStatus();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(selectedDate);

        // Closing a leftover dialog first lets fetchJobList show it fresh with the loading text.
        if (pdProcess != null) {
            pdProcess.dismiss();
        }
        try {
            if (!new GeneralActivity().haveInternetConnected(getContext())) {
                Log.i("internetConnection","no");

                showErrorInternetDialog().show();
            } else {
                fetchJobList(date, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Payload example: ids "12" and "15" become {"data":[{"id":["12","15"],"order_status_id":A}]},
     * where A is the acknowledged status id read from the database. Accept is disabled before
     * sending so a second tap cannot send the batch twice; each reply path of updateJobStatus
     * enables it again.
     */
    void acceptJobs(JSONArray jsonArrayId) throws JSONException {
        JSONObject dataObject = new JSONObject();
        dataObject.put("id", jsonArrayId);

        dataObject.put("order_status_id", ackowledgedOrderStatusIDFromDB);

        JSONObject jobData = new JSONObject();
        jobData.put("data", new JSONArray().put(dataObject));
        LogCustom.i("dataObject", jobData.toString(4));

        btnAccept.setEnabled(false);

        updateJobStatus(jobData, jsonArrayId);
    }

    /**
     * Relabels and shows the shared dialog, then sends the batch. Both reply callbacks move to the
     * main thread through mActivity, which stays set after detach, and return early once the
     * fragment is no longer added.
     */
    public void updateJobStatus(JSONObject datas, JSONArray jsonArrayId) {
        contextProgressDialog.setText(getResources().getString(R.string.updateAssignedToAcknowledged));

        // A dialog already showing for another request is left as it is rather than shown twice.
        if (!pdProcess.isShowing()) {
            pdProcess.show();
            LogCustom.i("load progress", "in");
        } else
            LogCustom.i("load progress", "off");

        try {
        new OkHttpRequest().batchUpdate(getContext(), datas.toString(), new OkHttpRequest.OKHttpNetwork() {

            @Override
            public void onSuccess(final String body, int responseCode) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!isAdded())
                            return;
                        btnAccept.setEnabled(true);

                        if (pdProcess != null)
                            if (pdProcess.isShowing())
                                pdProcess.dismiss();

                            try {
                                // The reply must hold a "result" array; getJSONArray throws when
                                // it is absent, which skips the status check and only logs the
                                // body.
                                JSONObject jsonObject = new JSONObject(body);//full response not just the result
                                JSONArray result;

                                result = jsonObject.getJSONArray("result");

                                // Only a status of true shows the success dialog, and only its OK
                                // refetches the list. A false, null or missing status leaves the
                                // screen as it was, with Accept enabled again.
                                if (jsonObject.has("status")) {
                                    if (!jsonObject.isNull("status")) {
                                        if (jsonObject.getBoolean("status")) {
                                                showSuccessDialog(getResources().getString(R.string.titleSuccess), getResources().getString(R.string.contextJobStepSuccess)).show();
                                        }
                                    }
                                }
                            } catch (JSONException e1) {

                                LogCustom.i(body, "result");

                            }

                        }
                });
                    }

            @Override
            public void onFailure(final String body, final boolean RequestCallBackError, final int responseCode) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded())
                            return;

                        btnAccept.setEnabled(true);

                        if (pdProcess != null)
                            if (pdProcess.isShowing()) {
                                pdProcess.dismiss();
                            }

                        errorHandlingFromResponseCode(body, RequestCallBackError, responseCode);

                    }
                });

            }
        });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request, before any callback runs,
            // undo the dialog and the disabled button here.
            if (pdProcess != null && pdProcess.isShowing())
                pdProcess.dismiss();
            btnAccept.setEnabled(true);
            e.printStackTrace();
        }

    }

    /**
     * Pairs with the registration in onResume, so refresh broadcasts only act while this screen is
     * resumed.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
        } catch (Throwable t) {
            LogCustom.e(t);
        }

    }

    /**
     * The menu is cleared before inflating so a repeated call does not stack items. This replaces
     * the placeholder editsearch from onCreateView with the box inside the search item's action
     * view, and from then on reply parsing tests this box for text.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.job_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        actionBarMenu=menu;

        menuSearch = menu.findItem(R.id.menu_search);
        RelativeLayout searchBar = (RelativeLayout) MenuItemCompat
                .getActionView(menuSearch);
        editsearch = (EditText) searchBar
                .findViewById(R.id.searchEditText);

        editsearch.addTextChangedListener(new TextWatcher() {
            // Debounce: each change cancels the pending Timer and schedules a new one, so the
            // search runs 1000 ms after the last keystroke. Example: typing "abc" quickly gives
            // one search, a second after the "c". The timer thread posts the work to the main
            // thread, where the text is read again.
            private Timer timer = new Timer();
            private final long DELAY = 1000; // milliseconds

            @Override
            public void afterTextChanged(final Editable s) {
                Log.i("edittext","edit text after text change");

                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The delay may end after the user has left the screen;
                                        // nothing happens then.
                                        if (!isAdded())
                                            return;

                                        // An emptied box does nothing here; the tabs come back
                                        // through the collapse listener.
                                        if (editsearch.getText().length() > 0) {
                                            search();
                                        }
                                    }
                                });

                            }
                        },
                        DELAY
                );
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // The search icon runs the same search as the keyboard action, including the
        // three-character minimum.
        searchBar.findViewById(R.id.mImageViewSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        editsearch.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v,
                                                  int actionId,
                                                  KeyEvent event)
                    {
                        boolean handled = false;
                        // Only the keyboard's search action is handled; it reports handled only
                        // when search() accepted the query, so a query of fewer than three
                        // characters returns false.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            handled = search();
                        }
                        return handled;
                    }
                });

        MenuItem menuItem = menu.findItem(R.id.menu_driver);

        // Shows the stored user_name in a plain dialog. The item is hidden right after, so this
        // listener only matters while the item is visible.
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                String username=settings.getString("user_name","");

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Driver")
                .setMessage(username)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create().show();

                return false;
            }

        });

        menuItem.setVisible(false);
        final MenuItem menuCal = menu.findItem(R.id.menu_calendar);
        // Opening shrinks the bottom area by the calendar's height and closing grows it back to
        // viewHeight, both over 600 ms. Example: a 1200 px bottom area with a 500 px calendar
        // animates to 700 px on open and back to 1200 px on close.
        menuCal.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    if (!calendarOpen) {

                        if (firstCalendarTap) {
                            viewHeight = bottomLayout.getHeight();
                        }

                            // The open target is the current height minus the calendar's height,
                            // both read at tap time.
                            resizeHeight = bottomLayout.getHeight()- calendarLayout.getHeight();
                        Log.i("","bottom layout height:"+bottomLayout.getHeight()+"calendar layout height:"+calendarLayout.getHeight());

                            ResizeAnimation a = new ResizeAnimation(bottomLayout, bottomLayout.getWidth(),
                                    bottomLayout.getHeight(), bottomLayout.getWidth(), resizeHeight);
                        a.setDuration(600);
                        bottomLayout.startAnimation(a);

                        } else {
                        Log.i("","bottom layout height:"+bottomLayout.getHeight()+"calendar layout height:"+calendarLayout.getHeight());

                            ResizeAnimation a = new ResizeAnimation(bottomLayout, bottomLayout.getWidth(),
                                    bottomLayout.getHeight(), bottomLayout.getWidth(), viewHeight);
                        a.setDuration(600);
                        bottomLayout.startAnimation(a);

                    }

                    // The flag flips only after the animation has started, so the branch above
                    // acts on the state before the tap.
                    calendarOpen = !calendarOpen;
                    Log.i("SelectedTabsIs", "" + selectedTab);

                    // Redraws the button bar and the current tab's list for the new layout.
                    updateHideShowBottomButton(selectedTab);

                    // Returning false leaves the item to the normal menu handling as well.
                    return false;
                }
            });

            final MenuItem menuRefresh= menu.findItem(R.id.menu_refresh);

            // Refresh needs a connection and then goes through checkUnsendData, which sends stored
            // updates before reloading.
            mListenerRefresh = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (!new GeneralActivity().haveInternetConnected(getContext())) {
                        Log.i("internetConnection","no");

                        showErrorInternetDialog().show();
                    } else {

                        checkUnsendData();
                    }
                    return false;
                }
            };

            menuRefresh.setOnMenuItemClickListener(mListenerRefresh);

        // Expanding the search switches the screen to the search result list and hides the
        // calendar, the tab area, the button bar and the calendar and refresh items.
        MenuItemCompat.setOnActionExpandListener(menuSearch, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                Log.i("SEARCHING TAP TAP", " ");
                menuCal.setVisible(false);
                menuRefresh.setVisible(false);

                searchResultListView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                calendarLayout.setVisibility(View.GONE);
                layoutAllBtn.setVisibility(View.GONE);

                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Collapsing restores the tab screen. The box is emptied before the fetch because
                // a reply is routed by whether the box is empty when it is parsed; emptied, the
                // reply fills the seven tabs again.
                layoutAllBtn.setVisibility(View.VISIBLE);
                menuRefresh.setVisible(true);
                editsearch.setText("");
                menuCal.setVisible(true);
                searchResultListView.setVisibility(View.GONE);

                bottomLayout.setVisibility(View.VISIBLE);
                calendarLayout.setVisibility(View.VISIBLE);
                // Turns the date labels back on in every tab.
                for (int i = 0; i < jobAssignedFragment.size(); i++) {
                    jobAssignedFragment.get(i).dateLabelVisibility(true);
                }
                JSONObject jsonObject = new JSONObject();
                String accessToken = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("access_token", "");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String date = sdf.format(selectedDate);

                Log.i("", "refresh job 44");

                try {
                    if (!new GeneralActivity().haveInternetConnected(getContext())) {
                        Log.i("internetConnection","no");

                        showErrorInternetDialog().show();
                    } else {
                        fetchJobList(date, "");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Hides the soft keyboard that the search box brought up.
                InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
                return true; // Return true to collapse action view
            }
        });

        }

        /**
         * Tab 0 places the pager above the bottom bar and shows Accept alone, hiding the bar
         * entirely when there is no assigned job; the other tabs hide the bar. Each branch hands
         * the selected date and that tab's list to the matching child fragment. Values outside 0
         * to 6 change nothing.
         */
        public void updateHideShowBottomButton(int selectedTab) {
        if (selectedTab == 0) {
            jobAssignedFragment.get(selectedTab).changeDate(selectedDate);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutPager.getLayoutParams();
            // The ABOVE rule keeps the job list from running under the Accept bar.
            params.addRule(RelativeLayout.ABOVE, R.id.bottomLayout);
            layoutPager.setLayoutParams(params);

            layoutAllBtn.setVisibility(View.VISIBLE);
            view5.setVisibility(View.GONE);
            view6.setVisibility(View.GONE);
            view7.setVisibility(View.GONE);
            btnAccept.setVisibility(View.VISIBLE);
            btnComplete.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            btnArrived.setVisibility(View.GONE);

            if (assignedJobList.size() == 0) {
                layoutAllBtn.setVisibility(View.GONE);
            }

            // Tab 0 is refreshed with needReload forced true, whatever the field holds.
            jobAssignedFragment.get(selectedTab).reloadJobList(assignedJobList, true , endOfList,false,selectedDate);
        } else if (selectedTab == 1) {
            layoutAllBtn.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutPager.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            jobAssignedFragment.get(selectedTab).changeDate(selectedDate);

            jobAssignedFragment.get(selectedTab).reloadJobList(acknowledgedJobList, true, endOfList, false, selectedDate);

        } else if (selectedTab == 2) {
            layoutAllBtn.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutPager.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            jobAssignedFragment.get(selectedTab).changeDate(selectedDate);

            jobAssignedFragment.get(selectedTab).reloadJobList(inProgressJobList, true, endOfList, false, selectedDate);
        } else if (selectedTab == 3) {
            layoutAllBtn.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutPager.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            jobAssignedFragment.get(selectedTab).changeDate(selectedDate);

            jobAssignedFragment.get(selectedTab).reloadJobList(completedJobList, true,endOfList,false,selectedDate);

        }else if (selectedTab == 4) {
            layoutAllBtn.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutPager.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            jobAssignedFragment.get(selectedTab).changeDate(selectedDate);

            jobAssignedFragment.get(selectedTab).reloadJobList(cancelledJobList,true, endOfList, false, selectedDate);
        }else if (selectedTab == 5) {
            layoutAllBtn.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutPager.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            jobAssignedFragment.get(selectedTab).changeDate(selectedDate);

            jobAssignedFragment.get(selectedTab).reloadJobList(failedJobList,true,endOfList,false,selectedDate);
        }else if (selectedTab == 6) {
            layoutAllBtn.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutPager.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            jobAssignedFragment.get(selectedTab).changeDate(selectedDate);

            jobAssignedFragment.get(selectedTab).reloadJobList(selfCollectJobList,true,endOfList,false,selectedDate);
        }

    }

        /**
         * Needs at least three characters, otherwise it toasts and returns false. It then hides
         * the keyboard, resets paging and the sort settings from preferences, clears only the
         * current tab's list and starts the fetch with the query. Example: "ab" is refused, "abc"
         * is searched.
         */
        boolean search() {
            query = editsearch.getText().toString();

            if (query.length() < 3) {
                Toast.makeText(mActivity, "The keyword length must be at least 3.", Toast.LENGTH_SHORT).show();
                return false;
            }

            if(mActivity != null) {
                InputMethodManager imm = (InputMethodManager)mActivity.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);

            }
            // Old results go first so a new search never shows leftovers from the previous one.
            searchResultJobList.clear();
            mult = 0;
            endOfList = false;
            // Absent preferences fall back to column 0 and order 1.
            if (settings.contains("sort_column")) {
                sortCol = settings.getInt("sort_column", 0);
            } else {
                sortCol = 0;
            }

            Log.i("", "query:" + query);

            if (settings.contains("sort_order")) {
                sortOrder = settings.getInt("sort_order", 0);
            } else {
                sortOrder = 1;
            }

            needReload = true;
            // Only the tab on screen is emptied; the others keep their lists until the reply
            // arrives.
            for (int i = 0; i < jobAssignedFragment.size(); i++) {
                if (selectedTab == i)
                jobAssignedFragment.get(i).clearJobList(selectedDate);
            }
            searchButtonPressed = true;
            startSearching(query);
            return true;

        }

    /**
     * The query is URL-encoded as UTF-8, so "ab c" is sent as "ab+c". The fetch runs up to the
     * selected date; fetchJobList widens the start date itself when a query is present. Any other
     * exception in here is dropped without a message.
     */
    public void startSearching(String query) {

        try {
            query = URLEncoder.encode(query, "UTF-8");
            JSONObject jsonObject = new JSONObject();
            PreferenceManager.getDefaultSharedPreferences(mActivity).getString("access_token", "");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = sdf.format(this.selectedDate);
            try {

                if (!new GeneralActivity().haveInternetConnected(getContext())) {
                    Log.i("internetConnection","no");

                    showErrorInternetDialog().show();
                } else {
                    fetchJobList(date, query);

                }

                } catch (IOException e) {
                    e.printStackTrace();
                }


        } catch (Exception e) {

        }
    }

    /**
     * A day pick stores and shows the date, marks it on the calendar, splits it into day, 0-based
     * month and year, collapses the calendar back to viewHeight and fetches that day.
     */
    @Override
    public void onDateSelected(Date date) {
        Log.i("","ondateselected:"+date);

        getAllMonth = false;
        selectedDate=date;

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        if (selectedDate != null && dateTextView != null) {
            String dates = sdf.format(selectedDate);

            dateTextView.setText(dates);

        }

        calendarLayout.markDayAsSelectedDay(date);
        String month2 = (String) DateFormat.format("MM", date);
        String year2 = (String) DateFormat.format("yyyy", date);
        String day2 = (String) DateFormat.format("dd", date);

        year = Integer.valueOf(year2);
        // "MM" gives 01 to 12, so one is subtracted to match the 0-based month kept elsewhere;
        // "03" becomes 2.
        month = Integer.valueOf(month2) - 1;
        day = Integer.valueOf(day2);

        String date2 = new SimpleDateFormat("yyyy-MM-dd").format(selectedDate);

        ResizeAnimation a = new ResizeAnimation(bottomLayout,
                bottomLayout.getWidth(), bottomLayout.getHeight(), bottomLayout.getWidth(), viewHeight);
        a.setDuration(600);
        bottomLayout.startAnimation(a);

        // The calendar counts as closed after a pick, so the next tap of the calendar item opens
        // it again.
        calendarOpen=false;

        Log.i("", "on resume");
        // Paging is reset and needReload set so the tabs take the new day's lists in full.
        mult = 0;
        needReload = true;
        try {
            if (!new GeneralActivity().haveInternetConnected(getContext())) {
                Log.i("internetConnection","no");

                showErrorInternetDialog().show();
            } else {
                fetchJobList(date2, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves the calendar one month ahead. The resize runs in a post so it reads the calendar's
     * height after the new month is laid out, since a month with more week rows is taller. Both
     * branches end at resizeHeight, as h + (r - h) and h - (h - r) both equal r. Example:
     * viewHeight 1200 and a 520 px calendar give a 680 px bottom area. No fetch is made on a month
     * change.
     */
    @Override
    public void onRightButtonClick() {
        currentMonthIndex++;
        selecedCalendarMonth++;
        getAllMonth = true;
        mult = 0;
        updateCalendar();
        calendarLayout.post(new Runnable() {
            @Override
            public void run() {
                resizeHeight = viewHeight - calendarLayout.getHeight();
                    Log.i("","resize height:"+resizeHeight+"bottom layout height:"+bottomLayout.getHeight()+ "calendar layout:"+calendarLayout.getHeight());
                if (bottomLayout.getHeight()<resizeHeight) {
                    Log.i("","bottom layout height:"+bottomLayout.getHeight()+"calendar layout height:"+calendarLayout.getHeight());

                    ResizeAnimation a = new ResizeAnimation(bottomLayout, bottomLayout.getWidth(),
                            bottomLayout.getHeight(), bottomLayout.getWidth(), bottomLayout.getHeight()+(resizeHeight-bottomLayout.getHeight()));
                    a.setDuration(600);
                    bottomLayout.startAnimation(a);

                } else {
                    Log.i("","bottom layout height:"+bottomLayout.getHeight()+"calendar layout height:"+calendarLayout.getHeight());

                    ResizeAnimation a = new ResizeAnimation(bottomLayout, bottomLayout.getWidth(),
                            bottomLayout.getHeight(), bottomLayout.getWidth(), bottomLayout.getHeight()-
                            (bottomLayout.getHeight()-resizeHeight));
                    a.setDuration(600);
                    bottomLayout.startAnimation(a);
                }
            }
        });
    }

    /**
     * Moves the calendar one month back; the resize works as in onRightButtonClick.
     */
    @Override
    public void onLeftButtonClick() {
        currentMonthIndex--;
        selecedCalendarMonth--;

        updateCalendar();
        getAllMonth = true;
        mult = 0;

        calendarLayout.post(new Runnable() {
            @Override
            public void run() {
                resizeHeight = viewHeight - calendarLayout.getHeight();
                Log.i("","resize height:"+resizeHeight+"bottom layout height:"+bottomLayout.getHeight()+ "calendar layout:"+calendarLayout.getHeight());
                if (bottomLayout.getHeight()<resizeHeight) {
                    Log.i("","bottom layout height:"+bottomLayout.getHeight()+"calendar layout height:"+calendarLayout.getHeight());

                    ResizeAnimation a = new ResizeAnimation(bottomLayout, bottomLayout.getWidth(),
                            bottomLayout.getHeight(), bottomLayout.getWidth(), bottomLayout.getHeight()+(resizeHeight-bottomLayout.getHeight()));
                    a.setDuration(600);
                    bottomLayout.startAnimation(a);

                } else {
                    Log.i("","bottom layout height:"+bottomLayout.getHeight()+"calendar layout height:"+calendarLayout.getHeight());

                    ResizeAnimation a = new ResizeAnimation(bottomLayout, bottomLayout.getWidth(),
                            bottomLayout.getHeight(), bottomLayout.getWidth(), bottomLayout.getHeight()-
                            (bottomLayout.getHeight()-resizeHeight));
                    a.setDuration(600);
                    bottomLayout.startAnimation(a);
                }
            }
        });
    }

    /**
     * Shows the month that is currentMonthIndex months away from the current month.
     */
    private void updateCalendar() {
        // Built from today each time, so the index is relative to today. Example: index -2 in
        // March shows January, and index 1 in December shows January of the next year, since
        // Calendar.add carries into the year.
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        currentCalendar.add(Calendar.MONTH, currentMonthIndex);
        calendarLayout.initializeCalendar(currentCalendar);
    }



    /**
     * Sends each locally stored update before reloading. If none are stored, it goes straight to a
     * list fetch. The progress dialog is shown here and is dismissed by a fetch callback or by
     * any reply to a send.
     */
    public void checkUnsendData(){
        Log.i("","job fragment dbupdate jobs:"+dbUpdateJobs.getAllJobs().size());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final String date = sdf.format(selectedDate);
        // Shown before the branch; a fetch callback or a reply to a stored send closes it.
        pdProcess.show();

        // send locally stored updates first; otherwise just reload the job list
        if (dbUpdateJobs.getAllJobs().size() != 0) {
            // Each stored row with JSON is sent as its own batch request. Rows with null JSON are
            // skipped, and a row whose JSON fails to parse is skipped after printing the error.
            // Each successful reply deletes its row and fetches the list, so three successful rows
            // lead to three fetches.
            for (int x = 0; x < dbUpdateJobs.getAllJobs().size(); x++) {
                try {
                    final OrderDatabase orderDatabase = dbUpdateJobs.getAllJobs().get(x);
                    Log.i("","service order database:"+orderDatabase.getOrderJson());

                    if (!(dbUpdateJobs.getAllJobs().get(x).getOrderJson() == null)) {
                        JSONObject datas = new JSONObject(dbUpdateJobs.getAllJobs().get(x).getOrderJson());

                        try {
                     batchUpdateDatabaseJob(date, datas, orderDatabase);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else {
            try {
                if (!new GeneralActivity().haveInternetConnected(getContext())) {
                    Log.i("internetConnection","no");

                    showErrorInternetDialog().show();
                } else {
                    fetchJobList(date, "");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }
    /**
     * Listens for the local "ACTION_REFRESH" broadcast while resumed and runs the refresh item's
     * listener. A broadcast within 3000 ms of the previous one is ignored, and the timestamp moves
     * on every broadcast, ignored or not. Example: broadcasts at 0 s, 2 s, 4 s and 8 s refresh at
     * 0 s and 8 s only, since 4 s is just 2 s after the one at 2 s.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        long timeLastReceival = 0;
        @Override
        public void onReceive(final Context context, final Intent intent) {
            LogCustom.i();
            final long timeNow = System.currentTimeMillis();
            if (timeNow - timeLastReceival >3000) {

                // Before the options menu exists the listener is null and the broadcast does
                // nothing.
                if (mListenerRefresh != null)
                    mListenerRefresh.onMenuItemClick(null);
            }

            timeLastReceival = timeNow;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

/**
 * Sends one stored update and settles it by the reply. Status true deletes the row and fetches the
 * list; a status present but false keeps the row and does nothing else; a missing or null status,
 * or a body that is not JSON, redraws the tabs from the lists in memory. An empty body keeps the
 * row and only closes the dialog.
 */
void batchUpdateDatabaseJob(final String date, JSONObject datas, final OrderDatabase orderDatabase) throws IOException {
    try {
    new OkHttpRequest().batchUpdate(getContext(), datas.toString(), new OkHttpRequest.OKHttpNetwork() {

                @Override
                public void onSuccess(final String body, final int responseCode) {
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The progress dialog that checkUnsendData showed closes on every
                            // reply, and a fetch below shows it again. After the user left the
                            // screen only the stored row is settled, as the dialog and the fetch
                            // need the screen.
                            if (isAdded() && pdProcess != null && pdProcess.isShowing())
                                pdProcess.dismiss();
                            if (body != null && !body.isEmpty()) {

                                try {
                                    JSONObject jsonObject = new JSONObject(body);//full response not just the result
                                    if (jsonObject.has("status")
                                            && !jsonObject.isNull("status")) {
                                        if (jsonObject.getBoolean("status")) {

                                            // The row goes before the fetch so the next refresh
                                            // does not send it again.
                                            dbUpdateJobs.deleteEntryByKEY_ID(orderDatabase.getDatabaseId());

                                            try {
                                                if (isAdded())
                                                    fetchJobList(date, "");

                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                            }

                                        }
                                    } else {
                                        // Redraw: the search results are cleared and each tab gets
                                        // its current list again, in tab order.
                                        searchResultJobList.clear();
                                        jobAssignedFragment.get(0).reloadJobList(assignedJobList, needReload, endOfList, false, selectedDate);
                                        jobAssignedFragment.get(1).reloadJobList(acknowledgedJobList, needReload, endOfList, false, selectedDate);
                                        jobAssignedFragment.get(2).reloadJobList(inProgressJobList, needReload, endOfList, false, selectedDate);
                                        jobAssignedFragment.get(3).reloadJobList(completedJobList, needReload, endOfList, false, selectedDate);
                                        jobAssignedFragment.get(4).reloadJobList(cancelledJobList, needReload, endOfList, false, selectedDate);
                                        jobAssignedFragment.get(5).reloadJobList(failedJobList, needReload, endOfList, false, selectedDate);
                                        jobAssignedFragment.get(6).reloadJobList(selfCollectJobList, needReload, endOfList, false, selectedDate);

                                    }
                                } catch (JSONException e1) {
                                    searchResultJobList.clear();
                                    jobAssignedFragment.get(0).reloadJobList(assignedJobList, needReload, endOfList, false, selectedDate);
                                    jobAssignedFragment.get(1).reloadJobList(acknowledgedJobList, needReload, endOfList, false, selectedDate);
                                    jobAssignedFragment.get(2).reloadJobList(inProgressJobList, needReload, endOfList, false, selectedDate);
                                    jobAssignedFragment.get(3).reloadJobList(completedJobList, needReload, endOfList, false, selectedDate);
                                    jobAssignedFragment.get(4).reloadJobList(cancelledJobList, needReload, endOfList, false, selectedDate);
                                    jobAssignedFragment.get(5).reloadJobList(failedJobList, needReload, endOfList, false, selectedDate);
                                    jobAssignedFragment.get(6).reloadJobList(selfCollectJobList, needReload, endOfList, false, selectedDate);

                                    LogCustom.e(e1);

                                    try {
                                        // The response code and body are recorded with the
                                        // exception so the reply can be examined in the crash
                                        // report.
                                        Crashlytics.log(responseCode, "batchUpdateDatabaseJob", body);
                                        Crashlytics.logException(e1);

                                    } catch (Throwable e) {
                                    }

                                }
                            }
                        }

                    });
                }

                @Override
                public void onFailure(final String body, final boolean RequestCallBackError, final int responseCode) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded())
                                return;
                            // A failed stored update stays in the table to be retried on the next
                            // refresh, and the progress dialog that checkUnsendData showed closes.
                            if (pdProcess != null && pdProcess.isShowing())
                                pdProcess.dismiss();
                            errorHandlingFromResponseCode(body, RequestCallBackError, responseCode);

                        }
                    });

                }
            });
    } catch (Exception e) {
        e.printStackTrace();
    }
}


    /**
     * Chooses the error dialog for a failed request. A server reply (RequestCallBackError false)
     * is read by status code and, for 401 and 403, by flags in its JSON body; otherwise the
     * response code alone decides. It posts through getActivity(), so the fragment must still be
     * attached, which the callers check with isAdded.
     */
    public void errorHandlingFromResponseCode(final String body, final boolean RequestCallBackError, final int responseCode) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared on each call so only the 401 and 403 branches below leave a logout
                // armed.
                unauthorizedNeedToLoginPage = false;

                if (!RequestCallBackError) {
                    try {
                        String errorLogin = "";
                        String contextLogin = "";
                        JSONObject jsonObject = null;

                        // A null or empty body shows the generic error and nothing else.
                        if (body != null && !body.equalsIgnoreCase("")) {
                            try {
                                jsonObject = new JSONObject(body);

                            } catch (Exception e) {
                                // A body that is not JSON first shows the generic error and the
                                // code goes on, so a 401 with such a body also shows the login
                                // error on top of it.
                                showErrorDialog(getResources().getString(R.string.globalErrorMessageTitle), getResources().getString(R.string.globalErrorMessageContent)).show();
                                // A body that is not JSON is read as one without keys below.
                                jsonObject = new JSONObject();
                            }


                            // Codes not listed in this chain show no dialog at all.
                            if (responseCode == Constants.STATUS_RESPONSE_BAD_REQUEST) {

                                // The error is read as a string first; the fallback reads an
                                // "error" field nested inside an "error" object.
                                if (jsonObject.has("error") && !jsonObject.isNull("error")) {
                                        try {
                                            errorLogin = jsonObject.getString("error");
                                        } catch (Exception e) {
                                            JSONObject jsonObject1 = jsonObject.getJSONObject("error");
                                            errorLogin = jsonObject1.getString("error");
                                        }
                                }


                                String titleErrorLogin = getResources().getString(R.string.badRequestErrorTitle);
                                // An empty error text is replaced by the contact-admin message.
                                if (errorLogin.equalsIgnoreCase("")) {
                                    contextLogin = getResources().getString(R.string.pleaseContactAdmin);

                                } else contextLogin = errorLogin;

                                showErrorDialog(titleErrorLogin, contextLogin).show();
                            } else if (responseCode == Constants.STATUS_RESPONSE_UNAUTHORIZED) {
                                // Set before any dialog so that its OK leads to the login screen.
                                unauthorizedNeedToLoginPage = true;
                                if (jsonObject.has("device_not_found") && !jsonObject.isNull("device_not_found")) {
                                        // A flag that is present but false shows nothing, since
                                        // the else branches only run when the flag is absent or
                                        // null.
                                        if (jsonObject.getBoolean("device_not_found")) {
                                            String titleErrorLogin = getResources().getString(R.string.deviceNotFoundTitle);
                                            contextLogin = getResources().getString(R.string.pleaseContactAdmin);

                                            showErrorDialog(titleErrorLogin, contextLogin).show();
                                        }
                                } else if (jsonObject.has("device_is_banned") && !jsonObject.isNull("device_is_banned")) {
                                        if (jsonObject.getBoolean("device_is_banned")) {

                                            String titleErrorLogin = getResources().getString(R.string.deviceBannedTitle);
                                            contextLogin = getResources().getString(R.string.pleaseContactAdmin);

                                            showErrorDialog(titleErrorLogin, contextLogin).show();
                                        }
                                } else {
                                    String errorLoginFinal = getResources().getString(R.string.errorLogin);
                                    contextLogin = getResources().getString(R.string.pleaseCheckPassword);
                                    showErrorDialog(errorLoginFinal, contextLogin).show();
                                }
                            } else if (responseCode == Constants.STATUS_RESPONSE_FORBIDDEN) {
                                unauthorizedNeedToLoginPage = true;
                                // Same pattern as for 401: the first of unpaid_subscription,
                                // quota_reached and blacklist that is present decides, a present
                                // false shows nothing, and none present gives the login error.
                                if (jsonObject.has("unpaid_subscription") && !jsonObject.isNull("unpaid_subscription")) {
                                        if (jsonObject.getBoolean("unpaid_subscription")) {
                                            String titleErrorLogin = getResources().getString(R.string.unpaidSubscriptionTitle);
                                            contextLogin = getResources().getString(R.string.pleaseContactAdmin);

                                            showErrorDialog(titleErrorLogin, contextLogin).show();
                                        }
                                } else if (jsonObject.has("quota_reached") && !jsonObject.isNull("quota_reached")) {
                                        if (jsonObject.getBoolean("quota_reached")) {
                                            String titleErrorLogin = getResources().getString(R.string.quotaReachedTitle);
                                            contextLogin = getResources().getString(R.string.pleaseContactAdmin);

                                            showErrorDialog(titleErrorLogin, contextLogin).show();
                                        }
                                } else if (jsonObject.has("blacklist") && !jsonObject.isNull("blacklist")) {
                                        if (jsonObject.getBoolean("blacklist")) {

                                            String titleErrorLogin = getResources().getString(R.string.blacklistTitle);
                                            contextLogin = getResources().getString(R.string.pleaseContactAdmin);

                                            showErrorDialog(titleErrorLogin, contextLogin).show();
                                        }
                                } else {
                                    String errorLoginFinal = getResources().getString(R.string.errorLogin);
                                    contextLogin = getResources().getString(R.string.pleaseCheckPassword);
                                    showErrorDialog(errorLoginFinal, contextLogin).show();
                                }

                            } else if (responseCode == Constants.STATUS_RESPONSE_NOT_FOUND) {
                                showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry), getResources().getString(R.string.globalErrorMessageContent)).show();

                            } else if (responseCode == Constants.STATUS_RESPONSE_INTERNAL_SERVER_ERROR) {
                                showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry), getResources().getString(R.string.globalErrorMessageContent)).show();

                            } else if (responseCode == Constants.STATUS_RESPONSE_SERVER_DOWN) {

                                showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry), getResources().getString(R.string.globalErrorMessageContent)).show();

                            } else if (responseCode == Constants.STATUS_RESPONSE_SERVER_GATEWAY_TIMEOUT) {

                                // A gateway timeout uses its own timeout text instead of the
                                // generic content.
                                showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry), getResources().getString(R.string.globalErrorTimeoutMessageContent)).show();

                            }
                        } else {
                            showErrorDialog(getResources().getString(R.string.globalErrorMessageTitle), getResources().getString(R.string.globalErrorMessageContent)).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    // Without a usable server reply the code alone decides: server down and
                    // gateway timeout get their messages, an unresolved host gets the internet
                    // dialog, and every other code the generic one.
                    if (responseCode == Constants.STATUS_RESPONSE_SERVER_DOWN) {
                        showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry), getResources().getString(R.string.globalErrorMessageContent)).show();

                    } else if (responseCode == Constants.CANNOT_RESOLVE_HOST) {
                        showErrorInternetDialog().show();
                    }else if (responseCode == Constants.STATUS_RESPONSE_SERVER_GATEWAY_TIMEOUT) {
                        showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry), getResources().getString(R.string.globalErrorTimeoutMessageContent)).show();

                    }  else {
                        showErrorDialog(getResources().getString(R.string.globalErrorMessageTitleSorry), getResources().getString(R.string.globalErrorMessageContent)).show();

                    }
                }
            }
        });

    }

    /**
     * Loads jobs up to the given date into the status lists. The request carries a start date, the
     * given date, the seven status ids joined by commas and the query. On success it refills the
     * lists and routes them to the tabs or the search list, then syncs the location service with
     * isOnline and may check for a newer version. Failures are shown by
     * errorHandlingFromResponseCode.
     */
    void fetchJobList(final String date, final String query) throws IOException {
        contextProgressDialog.setText(getResources().getString(R.string.loadingJobListing));

        if (!pdProcess.isShowing()) {
            pdProcess.show();
            LogCustom.i("load progress", "in");
        } else
            LogCustom.i("load progress", "off");

        if (sweetAlertDialog!=null){
            LogCustom.i("load progress", "11");

            if (sweetAlertDialog.isShowing()){
                LogCustom.i("load progress", "22");

                // The shown dialog is closed first: showErrorDialog replaces the stored reference.
                sweetAlertDialog.dismiss();
                sweetAlertDialog.cancel();
                // Each of these calls builds, shows and closes a blank dialog, leaving
                // sweetAlertDialog pointing at a closed one, so the isShowing check above is false
                // on the next fetch.
                showErrorDialog("","").dismiss();
                showErrorDialog("","").cancel();
            }
        }


        // a search looks through all jobs since 2018-01-01
        final String startDate=query.equalsIgnoreCase("")? date:"2018-01-01";

        try {
            // Example: if the ids were 1 to 7 in lookup order, the filter would be
            // "1,2,3,4,5,6,7"; the order is assigned, acknowledged, in progress, completed,
            // failed, cancelled, self collect.
            new OkHttpRequest().fetchJobList(getContext(), startDate, date,
                    String.valueOf(assignedOrderStatusIDFromDB)+","+String.valueOf(ackowledgedOrderStatusIDFromDB)+
                            ","+ String.valueOf(inprogressOrderStatusIDFromDB)+","+ String.valueOf(completedOrderStatusIDFromDB)+
                            ","+ String.valueOf(failedOrderStatusIDFromDB)+","+ String.valueOf(cancelledOrderStatusIDFromDB)+
                            ","+ String.valueOf(selfcollectOrderStatusIDFromDB), query,
                    new OkHttpRequest.OKHttpNetwork() {

                @Override
                public void onSuccess(final String body, int responseCode) {
                    LogCustom.i("FetchJob", "success");

                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A reply arriving after the user has left the screen is dropped
                            // before anything is touched.
                            if (!isAdded())
                                return;

                            if (pdProcess != null)
                                if (pdProcess.isShowing())
                                    pdProcess.dismiss();

                            // An empty body leaves every list as it was; the location and version
                            // steps below still run.
                            if (body != null && !body.isEmpty()) {
                                searchButtonPressed = false;

                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                String dates = sdf.format(selectedDate);
                                isSelectAll = false;

                                JSONArray result;
                                try {
                                    // Expected reply: an array of status groups {order_status_id,
                                    // jobs:[{date, total_job, job:[...]}]}. Each job goes to the
                                    // list of the group whose id matches one of the seven looked
                                    // up, and groups with other ids are skipped.
                                    result = new JSONArray(body);

                                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                    // All lists are emptied before parsing. If parsing fails
                                    // part-way, the catch at the end prints the error and the
                                    // lists filled so far are still handed out.
                                    allJobList.clear();
                                    assignedJobList.clear();
                                    acknowledgedJobList.clear();
                                    inProgressJobList.clear();
                                    completedJobList.clear();
                                    cancelledJobList.clear();
                                    failedJobList.clear();
                                    selfCollectJobList.clear();
                                    assignedJobListExtraWorker.clear();

                                    LogCustom.i("jobStatus1111", "" + result.length());
                                    LogCustom.i("jobStatus1111", "" + result.toString());

                                    // Every tab is emptied too, before the new lists arrive.
                                    for (int y = 0; y < jobAssignedFragment.size(); y++)
                                        jobAssignedFragment.get(y).clearJobList(selectedDate);

                                    for (int t = 0; t < result.length(); t++) {
                                        JSONObject c = (JSONObject) result.get(t);

                                        // order_status_id is read as text and parsed, so a number
                                        // or a quoted number both work; anything else throws and
                                        // ends the parsing.
                                        final int orderStatusID = Integer.valueOf(c.getString("order_status_id"));
                                        LogCustom.i("jobStatus1111", "" + orderStatusID);
                                        LogCustom.i("assignedOrderStatusIDFromDB", "" + assignedOrderStatusIDFromDB);
                                        LogCustom.i("inprogressOrderStatusIDFromDB", "" + inprogressOrderStatusIDFromDB);

                                        // Assigned jobs land in assignedJobList in both modes, and
                                        // also in assignedJobListExtraWorker when another worker
                                        // drops them off; only tab mode adds them to allJobList.
                                        if (orderStatusID == assignedOrderStatusIDFromDB) {
                                            JSONArray jobArray = c.getJSONArray("jobs");
                                            Log.i("job response array", "job array:" + jobArray.length());

                                            for (int k = 0; k < jobArray.length(); k++) {
                                                JSONObject j = (JSONObject) jobArray.get(k);
                                                LogCustom.i("jobDateAssigned", "is:" + j.getString("date"));
                                                LogCustom.i("jobTotalJobAssigned", "is:" + j.getInt("total_job"));

                                                JSONArray jobList = j.getJSONArray("job");

                                                for (int q = 0; q < jobList.length(); q++) {


                                                    JSONObject jobInfo = (JSONObject) jobList.get(q);
                                                    JobOrder jobOrder = new JobOrder(jobInfo);

                                                    LogCustom.i(jobOrder.getOrderId(), "order id");
                                                    LogCustom.i(jobOrder.getOrderStatusId(), "order status");

                                                    // With text in the search box, assigned jobs take
                                                    // the else branch below.
                                                    if (editsearch != null && editsearch.getText().length() == 0) {
                                                            try {

                                                                allJobList.add(jobOrder);

                                                                assignedJobList.add(jobOrder);

                                                                LogCustom.i(jobOrder.getDropOffWorkerId(), "getDropOffWorkerIdAssigned");
                                                                LogCustom.i(resource_owner_id, "resource_owner_idAssigned");

                                                                if (jobOrder.getDropOffWorkerId() != resource_owner_id) {
                                                                    assignedJobListExtraWorker.add(jobOrder);
                                                                }

                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                    } else {
                                                            assignedJobList.add(jobOrder);
                                                            LogCustom.i(jobOrder.getDropOffWorkerId(), "getDropOffWorkerIdAssigned2");
                                                            LogCustom.i(resource_owner_id, "resource_owner_idAssigned2");

                                                            if (jobOrder.getDropOffWorkerId() != resource_owner_id) {
                                                                assignedJobListExtraWorker.add(jobOrder);
                                                            }
                                                    }
                                                    // Every parsed job, whatever its status group, is
                                                    // also appended here.
                                                    searchResultJobList.add(jobOrder);
                                                }
                                            }
                                        } else if (orderStatusID == ackowledgedOrderStatusIDFromDB) {
                                            JSONArray jobArray = c.getJSONArray("jobs");
                                            Log.i("job response array", "job array:" + jobArray.length());

                                            for (int k = 0; k < jobArray.length(); k++) {

                                                JSONObject j = (JSONObject) jobArray.get(k);
                                                LogCustom.i("jobDateAcknowledged", "is:" + j.getString("date"));
                                                LogCustom.i("jobTotalJobAcknowledged", "is:" + j.getInt("total_job"));

                                                JSONArray jobList = j.getJSONArray("job");

                                                for (int q = 0; q < jobList.length(); q++) {
                                                    JSONObject jobInfo = (JSONObject) jobList.get(q);
                                                    LogCustom.i(jobInfo, "jsonObject");

                                                    JobOrder jobOrder = new JobOrder(jobInfo);
                                                    // Acknowledged jobs start ticked and are marked as
                                                    // not delivery.
                                                    jobOrder.setSelected(true);

                                                    Log.i("", "job order id:" + jobOrder.getOrderId());
                                                    jobOrder.setIsDelivery(false);

                                                    try {
                                                        if (editsearch != null && editsearch.getText().length() == 0) {
                                                                allJobList.add(jobOrder);

                                                                acknowledgedJobList.add(jobOrder);
                                                                LogCustom.i(jobOrder.getDropOffWorkerId(), "getDropOffWorkerIdAcknowledged1");
                                                                LogCustom.i(resource_owner_id, "resource_owner_idAcknowledged1");
                                                        } else {
                                                                acknowledgedJobList.add(jobOrder);
                                                                LogCustom.i(jobOrder.getDropOffWorkerId(), "getDropOffWorkerIdAcknowledged2");
                                                                LogCustom.i(resource_owner_id, "resource_owner_idAcknowledged2");
                                                        }
                                                        searchResultJobList.add(jobOrder);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                            }
                                        }
                                        } else if (orderStatusID == inprogressOrderStatusIDFromDB) {
                                            JSONArray jobArray = c.getJSONArray("jobs");
                                            Log.i("job response array", "job array:" + jobArray.length());

                                            for (int k = 0; k < jobArray.length(); k++) {
                                                JSONObject j = (JSONObject) jobArray.get(k);
                                                LogCustom.i("jobDateSelf", "is:" + j.getString("date"));
                                                LogCustom.i("jobTotalJobSelf", "is:" + j.getInt("total_job"));

                                                JSONArray jobList = j.getJSONArray("job");

                                                for (int q = 0; q < jobList.length(); q++) {
                                                    JSONObject jobInfo = (JSONObject) jobList.get(q);

                                                    JobOrder jobOrder = new JobOrder(jobInfo);

                                                    LogCustom.i(jobOrder.getOrderId(), "order id");
                                                    LogCustom.i(jobOrder.getOrderStatusId(), "order status");

                                                    try {

                                                        // In-progress and self-collect jobs fill their lists
                                                        // in both modes, while completed, cancelled and
                                                        // failed lists fill only when the box is empty, so
                                                        // those three stay empty during a search.
                                                        inProgressJobList.add(jobOrder);
                                                        if (editsearch != null) {
                                                            if (editsearch.getText().length() == 0) {
                                                                allJobList.add(jobOrder);
                                                            }
                                                        }
                                                        searchResultJobList.add(jobOrder);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
                                        } else if (orderStatusID == completedOrderStatusIDFromDB) {
                                            JSONArray jobArray = c.getJSONArray("jobs");
                                            Log.i("job response array", "job array:" + jobArray.length());

                                            for (int k = 0; k < jobArray.length(); k++) {
                                                JSONObject j = (JSONObject) jobArray.get(k);
                                                LogCustom.i(j, "jsonObject");

                                                LogCustom.i("jobDateComplete", "is:" + j.getString("date"));
                                                LogCustom.i("jobTotalJobComplete", "is:" + j.getInt("total_job"));

                                                JSONArray jobList = j.getJSONArray("job");

                                                for (int q = 0; q < jobList.length(); q++) {

                                                    JSONObject jobInfo = (JSONObject) jobList.get(q);
                                                    JobOrder jobOrder = new JobOrder(jobInfo);

                                                    Log.i("", "job order id:" + jobOrder.getOrderId());
                                                    // Completed jobs are marked as not delivery before
                                                    // being sorted.
                                                    jobOrder.setIsDelivery(false);

                                                    try {
                                                        if (editsearch != null) {
                                                            if (editsearch.getText().length() == 0) {

                                                                allJobList.add(jobOrder);
                                                                completedJobList.add(jobOrder);

                                                            }

                                                        }
                                                        searchResultJobList.add(jobOrder);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            }
                                        } else if (orderStatusID == cancelledOrderStatusIDFromDB) {

                                            JSONArray jobArray = c.getJSONArray("jobs");
                                            Log.i("job response array", "job array:" + jobArray.length());

                                            for (int k = 0; k < jobArray.length(); k++) {
                                                JSONObject j = (JSONObject) jobArray.get(k);
                                                LogCustom.i(j, "jsonObject");

                                                LogCustom.i("jobDateCancel", "is:" + j.getString("date"));
                                                LogCustom.i("jobTotalJobCancel", "is:" + j.getInt("total_job"));

                                                JSONArray jobList = j.getJSONArray("job");

                                                for (int q = 0; q < jobList.length(); q++) {

                                                    JSONObject jobInfo = (JSONObject) jobList.get(q);
                                                    JobOrder jobOrder = new JobOrder(jobInfo);

                                                    try {

                                                        if (editsearch != null) {
                                                            if (editsearch.getText().length() == 0) {
                                                                allJobList.add(jobOrder);
                                                                cancelledJobList.add(jobOrder);

                                                            }

                                                        }
                                                        searchResultJobList.add(jobOrder);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            }
                                        } else if (orderStatusID == failedOrderStatusIDFromDB) {
                                            JSONArray jobArray = c.getJSONArray("jobs");
                                            Log.i("job response array", "job array:" + jobArray.length());

                                            for (int k = 0; k < jobArray.length(); k++) {
                                                JSONObject j = (JSONObject) jobArray.get(k);
                                                LogCustom.i(j, "jsonObject");

                                                LogCustom.i("jobDatefailed", "is:" + j.getString("date"));
                                                LogCustom.i("jobTotalJobfailed", "is:" + j.getInt("total_job"));

                                                JSONArray jobList = j.getJSONArray("job");

                                                for (int q = 0; q < jobList.length(); q++) {

                                                    JSONObject jobInfo = (JSONObject) jobList.get(q);
                                                    JobOrder jobOrder = new JobOrder(jobInfo);

                                                    try {
                                                        if (editsearch != null) {
                                                            if (editsearch.getText().length() == 0) {
                                                                allJobList.add(jobOrder);
                                                                failedJobList.add(jobOrder);

                                                            }

                                                        }
                                                        searchResultJobList.add(jobOrder);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            }
                                        } else if (orderStatusID == selfcollectOrderStatusIDFromDB) {
                                            JSONArray jobArray = c.getJSONArray("jobs");
                                            Log.i("job response array", "job array:" + jobArray.length());

                                            for (int k = 0; k < jobArray.length(); k++) {
                                                JSONObject j = (JSONObject) jobArray.get(k);
                                                LogCustom.i("jobDateSelf", "is:" + j.getString("date"));
                                                LogCustom.i("jobTotalJobSelf", "is:" + j.getInt("total_job"));

                                                JSONArray jobList = j.getJSONArray("job");

                                                for (int q = 0; q < jobList.length(); q++) {
                                                    JSONObject jobInfo = (JSONObject) jobList.get(q);

                                                    JobOrder jobOrder = new JobOrder(jobInfo);

                                                    LogCustom.i(jobOrder.getOrderId(), "order id");
                                                    LogCustom.i(jobOrder.getOrderStatusId(), "order status");

                                                    try {

                                                        selfCollectJobList.add(jobOrder);
                                                        if (editsearch != null) {
                                                            if (editsearch.getText().length() == 0) {
                                                                allJobList.add(jobOrder);
                                                            }
                                                        }
                                                        searchResultJobList.add(jobOrder);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
                                        }
                                    }

                                    Log.i("","searchlistsize"+searchResultJobList.size());

                                    if (editsearch!=null)
                                        if (editsearch.getText().length() != 0) {
                                            // During a search an empty result is reported with a
                                            // toast; the list is still rebuilt below.
                                            if (searchResultJobList.size()==0) {
                                                Toast.makeText(mActivity, "Empty Result.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }

                                // With an empty search box the response feeds the seven tabs.
                                // Otherwise it feeds only the search result list.
                                if (editsearch != null && editsearch.getText().length() == 0) {
                                        LogCustom.i(assignedJobList.size(), "assigned job list 00");
                                        LogCustom.i(assignedJobListExtraWorker.size(), "assignedJobListExtraWorker job list 00");
                                        LogCustom.i(acknowledgedJobList.size(), "acknowledged job list 00");
                                        LogCustom.i(completedJobList.size(), "complete job list 00");
                                        LogCustom.i(cancelledJobList.size(), "cancelled job list 00");
                                        LogCustom.i(selfCollectJobList.size(), "selfCollect job list 00");

                                        // Runs before the bulk reload so the selected tab's layout
                                        // and the Accept bar match the new lists; the seven
                                        // reloads then refill every tab.
                                        updateHideShowBottomButton(selectedTab);

                                        // In tab mode the search results are not kept; the list is
                                        // emptied once the tabs have what they need.
                                        searchResultJobList.clear();
                                        jobAssignedFragment.get(0).reloadJobList(assignedJobList, needReload, endOfList, false, selectedDate);
                                        jobAssignedFragment.get(1).reloadJobList(acknowledgedJobList, needReload, endOfList, false, selectedDate);
                                        jobAssignedFragment.get(2).reloadJobList(inProgressJobList, needReload, endOfList, false, selectedDate);
                                        jobAssignedFragment.get(3).reloadJobList(completedJobList, needReload, endOfList, false, selectedDate);
                                        jobAssignedFragment.get(4).reloadJobList(cancelledJobList, needReload, endOfList, false, selectedDate);
                                        jobAssignedFragment.get(5).reloadJobList(failedJobList, needReload, endOfList, false, selectedDate);
                                        jobAssignedFragment.get(6).reloadJobList(selfCollectJobList, needReload, endOfList, false, selectedDate);

                                        // Redraws the calendar at the month currentMonthIndex
                                        // points to.
                                        updateCalendar();

                                        // Tab badge counts, passed in tab order.
                                        tabs.updateJob(assignedJobList.size(), acknowledgedJobList.size(),
                                                inProgressJobList.size(), completedJobList.size(), cancelledJobList.size()
                                                , failedJobList.size(), selfCollectJobList.size());
                                } else {

                                        // reloadJobList builds the search list's adapter over
                                        // searchResultJobList in search mode.
                                        reloadJobList(searchResultJobList, needReload, endOfList, true);

                                }

                            }

                            // keep the location service in line with the online setting
                            GeneralActivity generalActivity = new GeneralActivity();
                            // isOnline off stops a running LocationService; on, or unset, starts
                            // it when not running.
                            if (!settings.getBoolean("isOnline", true)) {

                                if (generalActivity.isMyServiceLocationRunning(getContext())) {
                                    LogCustom.i("stop services","true");
                                    Intent i2 = new Intent(getActivity(), LocationService.class);

                                    getActivity().stopService(i2);
                                }
                            } else {

                                if (!generalActivity.isMyServiceLocationRunning(getContext())) {
                                    LogCustom.i("isMyServiceLocationRunning","false");

                                    Intent i2 = new Intent(getActivity(), LocationService.class);
                                    getActivity().startService(i2);
                                }
                            }

                            // Skipped once the user ticked "never show" in the update popup.
                            if (!settings.getBoolean("neverShowMessageUpdateLatestVersion", false))
                                checkingVersionAppPlayStore();
                        }
                    });

                }

                @Override
                public void onFailure(final String body, final boolean RequestCallBackError, final int responseCode) {
                    LogCustom.i("FetchJob", "failed");

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded())
                                return;

                            if (pdProcess != null)
                                if (pdProcess.isShowing())
                                    pdProcess.dismiss();

                            errorHandlingFromResponseCode(body, RequestCallBackError, responseCode);

                        }
                    });
                }
            });
    } catch (Exception e) {
                if (pdProcess != null && pdProcess.isShowing())
                    pdProcess.dismiss();

                e.printStackTrace();

            try {
                Crashlytics.logException(e);
            } catch (Throwable throwable) {
            }

        }

    }

    /**
     * Asks OkHttpRequest.getVersionFromPlayStore for a page and takes the text after
     * 'softwareVersion">' up to the next '<', trimmed. Example: a page holding 'softwareVersion">
     * 1.2.0 </div>' and more yields "1.2.0", and since "1.2.0".compareTo("1.1.5") is positive the
     * popup appears. The comparison is a plain character-by-character string comparison. A missing
     * marker leaves the published version null and nothing is shown.
     */
    public void checkingVersionAppPlayStore(){
        try {
            OkHttpRequest.getVersionFromPlayStore(getContext(), "", new OkHttpRequest.OKHttpNetwork() {
                @Override
                public void onSuccess(final String body, final int resonseCode) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reply may come after the user has left; the check is then
                            // dropped.
                            if (!isAdded())
                                return;
                            String needle = "softwareVersion\">";
                            final int index = body.indexOf(needle);
                            if (index == -1) {
                                mVersionFromPlayStore = null;
                                LogCustom.i("index","-1");

                            } else {
                                mVersionFromPlayStore = body.substring(index + needle.length(), index + needle.length() + 100);
                                int index2 = mVersionFromPlayStore.indexOf("<");
                                mVersionFromPlayStore = mVersionFromPlayStore.substring(0, index2).trim();

                                LogCustom.i("mVersionFromPlayStore", "" + mVersionFromPlayStore);
                            }

                            PackageInfo pInfo = null;
                            try {
                                pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                                // currentVersion is the installed versionName; if the lookup fails
                                // it keeps its earlier value.
                                currentVersion = pInfo.versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }


                            if (mVersionFromPlayStore != null) {
                                if (mVersionFromPlayStore.compareTo(currentVersion) > 0) {
                                    LogCustom.i("needUpdateApp", "yess");
                                    showPopupUpdateLatestVersionPlayStore();

                                } else {
                                    LogCustom.i("needUpdateApp", "Noo");
                                }

                            }
                        }});

                }

                @Override
                public void onFailure(String body, boolean requestCallBackError, final int responseCode) {
                    // A failed check is only logged; the user sees nothing.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogCustom.i("failed to check update version","");

                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Popup with a "never show" checkbox, LATER and UPDATE, not cancelable. The checkbox only sets
     * a field; it takes effect when LATER is pressed, which stores
     * neverShowMessageUpdateLatestVersion so later fetches skip the check. UPDATE goes through
     * download.
     */
    public void showPopupUpdateLatestVersionPlayStore(){


        View customLayout = getActivity().getLayoutInflater().inflate(R.layout.layout_update_latest_version, null);
        CheckBox checkBox = (CheckBox) customLayout.findViewById(R.id.neverShowMessage);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    neverShowMessageUpdateLatestVersionCheckBox=true;
                }else
                neverShowMessageUpdateLatestVersionCheckBox=false;

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(customLayout);
        builder.setCancelable(false);
        builder
                .setNegativeButton("LATER", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (neverShowMessageUpdateLatestVersionCheckBox){
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            editor.putBoolean("neverShowMessageUpdateLatestVersion", true);
                            editor.apply();
                        }
                    }

                })
                .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        download();
                    }
                });

        builder.create().show();
    }

    /**
     * With write storage already granted it opens the store listing straight away; otherwise it
     * asks for the permission.
     */
    private void checkWriteExternalStoragePermission() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            downloadTask();
        } else {
            requestWriteExternalStoragePermission();
        }
    }
    private static final int MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 1001;

    /**
     * Tries the market: link first and falls back to the web listing when no app on the device
     * handles that link.
     */
    private void downloadTask(){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tallalin.taskme")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tallalin.taskme")));
        }
    }
    /**
     * Asks through ActivityCompat with the host activity and request code 1001, so the answer
     * reaches the activity's permission callback rather than this fragment's
     * onRequestPermissionsResult.
     */
    private void requestWriteExternalStoragePermission(){
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);

        }
        else {
            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);

        }
    }
    /**
     * Entry point of UPDATE; it routes through the storage permission check.
     */
    public void download(){
        checkWriteExternalStoragePermission();
    }


    /**
     * The endless list's load callback: it only removes the loading footer, and no further page is
     * requested here.
     */
    @Override
    public void loadData() {
        searchResultListView.removeFooter();
    }

    /**
     * Registers this fragment for the end-of-list callback, sets the loading footer layout and
     * installs the adapter on the search list.
     */
    public void updateAdapter(JobAdapter listAdapter) {
        searchResultListView.setListener(this);

        // Set the Loading View
        searchResultListView.setLoadingView(R.layout.loading_layout);

        // Set the adapter
        searchResultListView.setAdapter(listAdapter);
    }
    /**
     * Builds a fresh JobAdapter over searchResultJobList with the selected date and the
     * search-mode flag, and installs it on the search list.
     */
    public void reloadJobList(List<JobOrder> jobOrderList, boolean needReload, boolean endOfList, boolean isSearchDrive) {
                listAdapter = new JobAdapter(mActivity,
                        R.layout.row_job, searchResultJobList,isSearchDrive, selectedDate);
        updateAdapter(listAdapter);
    }


    /**
     * Delayed search used by textWatcher: when it runs it clears the results, shows the activity's
     * progress indicator, resets paging and sort settings, clears the current tab's list and
     * searches with the stored query.
     */
    private Handler textHandler = new Handler();
    private Runnable textRunnable = new Runnable() {
        @Override
        public void run() {
            searchResultJobList.clear();
            mActivity.setProgressBarIndeterminateVisibility(Boolean.TRUE);

            mult = 0;
            endOfList = false;
            if (settings.contains("sort_column")) {
                sortCol = settings.getInt("sort_column", 0);
            } else {
                sortCol = 0;
            }
            if (settings.contains("sort_order")) {
                sortOrder = settings.getInt("sort_order", 0);
            } else {
                sortOrder = 1;
            }
            // Same as clearing jobAssignedFragment at selectedTab, for tabs 0 to 6.
            if (selectedTab==0){
                jobAssignedFragment.get(0).clearJobList(selectedDate);

            }else if (selectedTab==1){
                jobAssignedFragment.get(1).clearJobList(selectedDate);

            }else if (selectedTab==2){
                jobAssignedFragment.get(2).clearJobList(selectedDate);

            }else if (selectedTab==3){
                jobAssignedFragment.get(3).clearJobList(selectedDate);

            }else if (selectedTab==4){
                jobAssignedFragment.get(4).clearJobList(selectedDate);

            }else if (selectedTab==5){
                jobAssignedFragment.get(5).clearJobList(selectedDate);

            }else if (selectedTab==6){
                jobAssignedFragment.get(6).clearJobList(selectedDate);

            }
            startSearching(query);

        }
    };

    /**
     * Lowercases the box text with the default locale, so "ABC" becomes "abc", stores it as query
     * and restarts the 500 ms delay of textRunnable; an empty box instead clears the results and
     * rebuilds the search list's adapter at once.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            final String query = editsearch.getText().toString().toLowerCase(Locale.getDefault());
            Log.i("","text watcher after text change:"+query);


            if (query.length() > 0) {
                // Written to the outer field because textRunnable reads that field, not this
                // local.
                JobFragment.this.query = query;
                // Removing the pending run first means only the last change within 500 ms starts a
                // search.
                textHandler.removeCallbacks(textRunnable);
                textHandler.postDelayed(textRunnable, 500);

            } else {
                searchResultJobList.clear();
                reloadJobList(searchResultJobList, needReload, endOfList, true);
            }
        }
    };

    private ImageButton calendarButton;

    FloatingActionsMenu floatingActionMenu;

    /**
     * Grows or shrinks a view by writing its layout params on every frame. Width and height move
     * linearly: a height going from 1200 to 700 is 950 at interpolatedTime 0.5. Values are cast to
     * int, so fractions are cut off.
     */
    public class ResizeAnimation extends Animation {
        private float mToHeight;
        private float mFromHeight;

        private float mToWidth;
        private float mFromWidth;


        private View mView;

        public ResizeAnimation(View v, float fromWidth, float fromHeight, float toWidth, float toHeight) {
            mToHeight = toHeight;
            mToWidth = toWidth;
            mFromHeight = fromHeight;
            mFromWidth = fromWidth;
            mView = v;
            // 300 ms by default; the callers here set 600 ms after construction.
            setDuration(300);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float height =
                    (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;

            float width =
                    (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;

            ViewGroup.LayoutParams p = mView.getLayoutParams();
            p.height = (int) height;
            p.width = (int) width;
            // The new size only takes effect after a layout pass, which requestLayout schedules.
            mView.requestLayout();

        }
    }

    /**
     * Records the latest fix in lat and lon.
     */
    @Override
    public void onLocationChanged(Location location) {
        lat = location.getLatitude();
        lon = location.getLongitude();

        Log.i("","on location cahnged");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Pages are the seven prebuilt tab fragments: getCount follows TITLES and getItem returns the
     * jobAssignedFragment entry at the same index.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private Context mContext;

        public MyPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        @Override
        public int getCount() {
            return TITLES.size();
        }

        /**
         * This overload adds a TextView titled with the tab name at index 0 of the container and
         * returns it.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            TextView page = new TextView(mContext);
            page.setText(TITLES.get(position));
            ((ViewPager) container).addView(page, 0);
            return page;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES.get(position);
        }

        /**
         * Rounds dp times density to the nearest pixel by adding 0.5 before truncating. Example: 3
         * dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
         */
        public int dpToPx(Context context, float dp) {
            int px = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
            return px;
        }

        /**
         * Returns the entry of jobAssignedFragment at the position, or null for a position outside
         * 0 to 6. FragmentPagerAdapter asks for a fragment only when its manager holds none for
         * that position.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            for (int i = 0; i < jobAssignedFragment.size(); i++) {

                if (position == i) {
                    f = jobAssignedFragment.get(i);
                }
            }
            return f;
        }
    }
}
