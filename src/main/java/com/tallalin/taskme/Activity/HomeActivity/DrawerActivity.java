/*
 * Hosts the signed-in driver's main screen: a navigation drawer that swaps job, about, search and,
 * for a warehouse user, scan and balance fragments into one container, with an Online/Offline
 * switch in the drawer header. onCreate wires everything in order: progress dialog, permission
 * request, layout and toolbar, header, drawer, header views, first fragment, an optional jump to a
 * job's steps, a Google Play Services location client, and a first-run start or stop of the
 * location service. Online state lives in the default SharedPreferences key isOnline, which the
 * switch, the Logout item and onCreate all read or write. Server logout runs through
 * driverLogoutProcess, whose callbacks post dialogs or the move to the login screen onto the main
 * thread; a no-internet dialog can send the user to Wi-Fi settings and back into a retry. Tracking
 * helpers write session values into a separate preferences file and start or stop the GPS tracker
 * service.
 */
package com.tallalin.taskme.Activity.HomeActivity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Activity.JobStepActivity.ManyJobStepsActivity;
import com.tallalin.taskme.Activity.Tracking.LocationService;
import com.tallalin.taskme.Activity.Tracking.SelfHostedGPSTrackerService;
import com.tallalin.taskme.Constants;
import com.tallalin.taskme.GeneralActivity;
import com.tallalin.taskme.MyService;
import com.tallalin.taskme.OkHttpRequest.OkHttpRequest;
import com.tallalin.taskme.R;
import com.tallalin.taskme.fragment.AboutFragment;
import com.tallalin.taskme.fragment.BalanceEnquiryFragment;
import com.tallalin.taskme.fragment.JobFragment;
import com.tallalin.taskme.fragment.ScanDoFragment;
import com.tallalin.taskme.fragment.SearchFragment;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.mikepenz.materialdrawer.util.RecyclerViewCacheUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements the fused location listener and both Google API client callbacks so that getLocation
 * can pass this activity for all of them; onConnected then requests updates and onLocationChanged
 * keeps the newest fix.
 */
public class DrawerActivity extends AppCompatActivity implements LocationListener
,GoogleApiClient.ConnectionCallbacks
,GoogleApiClient.OnConnectionFailedListener{

    String orderId;
    LocationRequest locationRequest;
    /**
     * Built in getLocation, which onCreate calls, so it is set before onStart and onStop use it;
     * onStart connects it again each time the activity comes back to the foreground.
     */
    private GoogleApiClient googleApiClient;
    FusedLocationProviderApi fusedLocationProviderApi;

    private static final int PROFILE_SETTING = 1;

    //save our header or result
    private AccountHeader headerResult = null;
    /**
     * The navigation drawer, built in onCreate and used afterwards by onBackPressed,
     * onSaveInstanceState and the item click listener, all of which run only after onCreate has
     * set it.
     */
    private Drawer result = null;

    /**
     * Action of the local broadcast that carries a location; the receiver created in
     * trackLocationEveryFiveMinute is registered for this action alone.
     */
    public static final String RECEIVE_JSON = "com.thetwon.whereareyou.RECEIVE_JSON";
    BroadcastReceiver receiver;
    /**
     * Latest coordinates taken from a RECEIVE_JSON broadcast; both stay null until the first one
     * arrives.
     */
    Double Latitude;
    Double Longitude;

    /**
     * Mirrors the currentlyTracking flag that trackLocation, trackLocationActive and
     * trackLocationDeactive write into the tracker preferences file.
     */
    boolean currentlyTracking;
    public static final long MIN_INTERVAL = 3000;
    /**
     * Request code shared by the onCreate permission batch and the single coarse location request;
     * onRequestPermissionsResult takes no action for it.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    Switch switchAvaibility;
    /**
     * Message for the error dialog shown when a logout request fails without a network failure;
     * replaced by an administrator hint when the server body is empty.
     */
    String bodyContext;

    public static final String ACTION_REFRESH = "ACTION_REFRESH";

    /**
     * Each fragment is created once per activity instance and reused, so every drawer click puts
     * the same object back into the container along with whatever state that instance holds.
     */
    JobFragment jobFragment = new JobFragment();
    AboutFragment aboutFragment = new AboutFragment();
    ScanDoFragment scanDoFragment = new ScanDoFragment();
    BalanceEnquiryFragment balanceEnquiryFragment = new BalanceEnquiryFragment();
    SearchFragment searchFragment = new SearchFragment();
    /**
     * Read from the is_factory preference in onCreate, false when the key is absent.
     */
    boolean isFactory = false;
    /**
     * Read from the isWMS preference in onCreate; when true the drawer gains the Scan DO and
     * Balance Enquiry items after it is built.
     */
    boolean isWMS = false;

    /**
     * Logs the toggle state of a drawer item that has a switch, naming the item when it is
     * Nameable and logging only the state otherwise.
     */
    private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
            if (drawerItem instanceof Nameable) {
                Log.i("material-drawer", "DrawerItem: " + ((Nameable) drawerItem).getName() + " - toggleChecked: " + isChecked);
            } else {
                Log.i("material-drawer", "toggleChecked: " + isChecked);
            }
        }
    };

    //everything about tracking location every 5 mins
    public void trackLocationEveryFiveMinute() {
        //It will receive the latitude and longitude from that sent by broadcast
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extras must carry Latitude and Longitude as Double values; a missing key
                // leaves the matching field null.
                if (intent.getAction().equals(RECEIVE_JSON)) {
                    //get latitude and longitude
                    Latitude = (Double) intent.getExtras().get("Latitude");
                    Longitude = (Double) intent.getExtras().get("Longitude");
                    LogCustom.i("Latitude receiver", "" + Latitude);
                    LogCustom.i("Longitude receiver", "" + Longitude);
                }
            }
        };
        // Register the broadcast receiver to receive the location broadcasts
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(RECEIVE_JSON));
    }

    public void startTrackingLocationEveryFiveMinute() {
       // Asks only for coarse location under the shared request code; the answer is not acted on
       // in onRequestPermissionsResult, and no tracking is started from here.
       ActivityCompat.requestPermissions(DrawerActivity.this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
    }

    protected void trackLocation() {
        LogCustom.i("trackLocation","Drawer");

        // saveUserSettings writes an interval of one minute into the same preferences file and
        // returns true, so the flow moves straight on to the Google Play Services check; this
        // editor writes nothing unless both checks pass.
        SharedPreferences.Editor editor = getSharedPreferences("com.websmithing.gpstracker.prefs", Context.MODE_PRIVATE).edit();

        // Check whether user setting are set or not
        if (!saveUserSettings()) {
            LogCustom.i("trackLocation1","Drawer");
            // if user settings are not set yet, don't continue and return
            return;
        }

        // Any status other than SUCCESS stops here, before a single session value is changed.
        if (!checkIfGooglePlayEnabled()) {
            // App cannot track without Google Play Services
            LogCustom.i("trackLocation2","Drawer");

            return;
        }

        // If it has arrive this point, it means that checks are passed. Continue...

        // Write to the shared preference, that we are currently tracking location
        currentlyTracking = true;
        // Starts a fresh session: the distance counter goes back to zero, the next fix is marked
        // as the first, and a random UUID names the session, all written in one apply before the
        // tracker service is started.
        editor.putBoolean("currentlyTracking", true);
        editor.putFloat("totalDistanceInMeters", 0f);
        editor.putBoolean("firstTimeGettingPosition", true);
        editor.putString("sessionID", UUID.randomUUID().toString());
        editor.apply();

        // startAlarmManager starts SelfHostedGPSTrackerService; cancelAlarmManager stops it.
        startAlarmManager();


        // Clears firstTimeTracking in the default preferences, which makes onCreate skip its
        // first-run start or stop of LocationService from then on.
        SharedPreferences.Editor editor1 = PreferenceManager.getDefaultSharedPreferences(DrawerActivity.this).edit();
        editor1.putBoolean("firstTimeTracking", false).commit();
        editor1.apply();

        LogCustom.i("trackLocation4","Drawer");

    }

    /**
     * Returns true only when Google Play Services reports SUCCESS; every other status code gives
     * false.
     */
    private boolean checkIfGooglePlayEnabled() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
                == ConnectionResult.SUCCESS) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Writes intervalInMinutes as 1 into the tracker preferences file and returns true in every
     * case; nothing else is saved.
     */
    private boolean saveUserSettings() {
        SharedPreferences settings = getSharedPreferences("com.websmithing.gpstracker.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("intervalInMinutes",1);

        editor.apply();
        return true;
    }

    /**
     * Only the Wi-Fi settings request opened from the no-internet dialog is handled: coming back
     * from that screen retries the whole server logout, whatever resultCode holds.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("requestCode","onActivity"+requestCode);
        switch(requestCode) {
            case Constants.OPEN_INTERNET_CONNECTION:
                driverLogoutProcess();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //handle the back press :D close the drawer first and if the drawer is closed close the activity
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The drawer and the header each add their selection state to the bundle, and onCreate hands
     * the same bundle back to both builders through withSavedInstance. Both fields are set in
     * onCreate, so this depends on onCreate having finished.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        outState = result.saveInstanceState(outState);
        //add the values which need to be saved from the accountHeader to the bundle
        outState = headerResult.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Logout progress dialog built in onCreate with the logoutLoading text; it is not cancelable,
     * so only the request callbacks dismiss it.
     */
    Dialog pdUpdateProcess;
    TextView contextProgressDialog;



    /**
     * Sends the device's Firebase token to the server logout call and, on a non-empty reply,
     * clears the stored user name and returns to LoginActivity. A failure shows either a server
     * error dialog or, when the host cannot be resolved, the no-internet dialog whose settings
     * button leads back here through onActivityResult. Within this class this method is reached
     * only from onActivityResult; the drawer's Logout item signs out on the device alone. An
     * exception before the request is issued is caught and ignored, leaving the user on this
     * screen.
     */
    public void driverLogoutProcess(){
        try{
            JSONObject object = new JSONObject();
            String token = "";
            try {
                Log.i("tokenObject","tokenObject");
                // The token is first read as a JSON object with a token field; when that parsing
                // fails for any reason the raw string is used instead. Example: a plain token such
                // as abc is not JSON, so abc itself is sent.
                token = new JSONObject(FirebaseInstanceId.getInstance().getToken()).getString("token");
            } catch (Exception e) {
                token = FirebaseInstanceId.getInstance().getToken();
            }
            // The request body is this single field, for example {"google_token":"abc"}.
            object.put("google_token",token);
            //progress dialog
            pdUpdateProcess.show();
            // The progress dialog shown just before this is dismissed first in both callbacks,
            // however the request ends.
            try{
                OkHttpRequest.driverLogout(getApplicationContext(), object.toString(), new OkHttpRequest.OKHttpNetwork() {
                    @Override
                    public void onSuccess(final String body,int responseCode) {
                        if (pdUpdateProcess != null && pdUpdateProcess.isShowing()){
                            pdUpdateProcess.dismiss();
                        }
                        // A null or empty body counts as neither success nor failure: it is only
                        // logged, and the user stays on this screen with the stored name intact.
                        if (body != null && !body.isEmpty()) {
                            // Clearing the name and starting LoginActivity are posted to the main
                            // looper, so they run on the UI thread whichever thread delivers this
                            // callback.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(DrawerActivity.this).edit();
                                        // Clearing user_name marks the driver as signed out;
                                        // isOnline is left as it is, unlike the drawer's own
                                        // Logout item, which sets it to false.
                                        prefsEditor.putString("user_name", "").commit();
                                    prefsEditor.apply();

                                    Intent intent = new Intent(DrawerActivity.this,LoginActivity.class);
                                    intent.addCategory(Intent.CATEGORY_HOME);
                                    // NEW_TASK with CLEAR_TOP removes activities above an existing
                                    // LoginActivity, NO_HISTORY keeps the login screen out of the
                                    // back stack once the user leaves it, and EXIT is passed as
                                    // true.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.putExtra("EXIT",true);
                                    startActivity(intent);
                                }
                            };
                            mainHandler.post(myRunnable);
                        } else{
                            LogCustom.i("valueIsNull","yes");
                        }
                    }

                    @Override
                    public void onFailure(final String body,boolean isNetworkFailure,final int responseCode) {
                        if (pdUpdateProcess != null && pdUpdateProcess.isShowing()){
                            pdUpdateProcess.dismiss();
                        }

                        // A reply that is not a network failure shows its body as the message
                        // under the Error title; an empty or null body is swapped for the
                        // administrator hint inside the posted runnable.
                        if (!isNetworkFailure) {
                            bodyContext = body;
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (body == null || body.equalsIgnoreCase("")) {
                                        bodyContext = "Please ask administrator";
                                    }
                                    showErrorServerDialog(bodyContext,"Error").show();
                                }
                            };
                            mainHandler.post(myRunnable);
                        } else {
                            // Only an unresolvable host is treated as having no connection, which
                            // offers the Wi-Fi settings shortcut; any other network failure shows
                            // the raw body under the Error Server title.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    //network failure
                                    if (responseCode == Constants.CANNOT_RESOLVE_HOST) {
                                        showErrorNoInternetDialog().show();
                                    } else {
                                        showErrorServerDialog(body,"Error Server").show();
                                    }
                                }
                            };
                            mainHandler.post(myRunnable);

                        }
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }

        }catch (Exception e){

        }
    }

    /**
     * Builds the error dialog through getErrorServerDialog, shows it and returns it so the caller
     * keeps a handle on it.
     */
    SweetAlertDialog showErrorServerDialog(String message,String title) {
        SweetAlertDialog sweetAlertDialog = getErrorServerDialog(message,title);
        sweetAlertDialog.show();
        return sweetAlertDialog;
    }


    /**
     * Not cancelable, so neither the back key nor a touch outside closes it; the Ok button is the
     * only way out and closes it with the library's dismiss animation.
     */
    SweetAlertDialog getErrorServerDialog(String message,String title) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DrawerActivity.this, SweetAlertDialog.ERROR_TYPE)
                .setContentText(message)
                .setTitleText(title)
                .setConfirmText("Ok")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                });
        sweetAlertDialog.setCancelable(false);
        return sweetAlertDialog;
    }

    /**
     * Builds the no-internet dialog, shows it and returns it, in the same way as
     * showErrorServerDialog.
     */
    SweetAlertDialog showErrorNoInternetDialog() {
        SweetAlertDialog sweetAlertDialog = getErrorNoInternetDialog();
        sweetAlertDialog.show();
        return sweetAlertDialog;
    }


    /**
     * Offers two buttons: Cancel only closes the dialog, while Open settings closes it and
     * launches the system Wi-Fi settings under the OPEN_INTERNET_CONNECTION request code, so
     * coming back from there re-enters driverLogoutProcess.
     */
    SweetAlertDialog getErrorNoInternetDialog() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DrawerActivity.this, SweetAlertDialog.ERROR_TYPE)
                .setContentText("Your device not connect with internet. Please check your internet connection")
                .setTitleText("No internet connection")
                .setConfirmText("Open settings")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The Wi-Fi settings screen is opened by its action with NEW_TASK.
                        // Its result comes back through onActivityResult with code 123.
                        sDialog.dismissWithAnimation();
                        sDialog.dismiss();
                        Intent intent=new Intent(Settings.ACTION_WIFI_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent,Constants.OPEN_INTERNET_CONNECTION);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs_isWMS = PreferenceManager.getDefaultSharedPreferences(DrawerActivity.this);
        // isWMS decides whether the warehouse-only drawer items are added once the drawer is
        // built.
        isWMS = prefs_isWMS.getBoolean("isWMS", false);
        Log.i("isWMSP:", "" + isWMS);

        // MyService is started each time this screen is created, before any permission check.
        startService(new Intent(this, MyService.class));

        // Built once here and reused by every logout attempt; the transparent window background
        // leaves only the inflated layout visible.
        pdUpdateProcess = new Dialog(DrawerActivity.this);
        LayoutInflater layoutInflaterUpdateProcess = getLayoutInflater();
        View viewLayoutUpdateProcess = layoutInflaterUpdateProcess.inflate(R.layout.custom_progress_dialog_process,null);
        contextProgressDialog = (TextView) viewLayoutUpdateProcess.findViewById(R.id.contextProgressDialog);
        contextProgressDialog.setText(getResources().getString(R.string.logoutLoading));
        pdUpdateProcess.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pdUpdateProcess.setContentView(viewLayoutUpdateProcess);
        pdUpdateProcess.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pdUpdateProcess.setCancelable(false);

        // Nine permissions are checked, and each one not yet granted joins one list so that a
        // single system request covers them all. Example: if only CAMERA and CALL_PHONE are
        // missing, the request asks for those two, in list order CALL_PHONE then CAMERA.
        int permissionLocation = ContextCompat.checkSelfPermission(DrawerActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        //check all permission
        int coarse = ContextCompat.checkSelfPermission(DrawerActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int readPhone = ContextCompat.checkSelfPermission(DrawerActivity.this,
                Manifest.permission.READ_PHONE_STATE);
        int writeStorage = ContextCompat.checkSelfPermission(DrawerActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStorage = ContextCompat.checkSelfPermission(DrawerActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int networkState = ContextCompat.checkSelfPermission(DrawerActivity.this,
                Manifest.permission.ACCESS_NETWORK_STATE);
        int WifiState = ContextCompat.checkSelfPermission(DrawerActivity.this,
                Manifest.permission.ACCESS_WIFI_STATE);
        int callPhone = ContextCompat.checkSelfPermission(DrawerActivity.this,
                Manifest.permission.CALL_PHONE);
        int camera = ContextCompat.checkSelfPermission(DrawerActivity.this,
                Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (networkState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (WifiState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_WIFI_STATE);
        }
        if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (coarse != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (readPhone != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (writeStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (callPhone != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        // Nothing is requested when the list is empty. The request does not wait for an answer, so
        // the rest of onCreate runs before the user responds.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(DrawerActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DrawerActivity.this);
        isFactory = prefs.getBoolean("is_factory",false);

        // set the content. be sure to do this before init the toolbar!
        setContentView(R.layout.activity_sample_dark_toolbar);

        // This transaction stays open while the toolbar, header and drawer are set up and is
        // committed near the end of onCreate with the job list.
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        //Setting toolbar in side menu (hamburger menu)
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // withSavedInstance restores the header state from the bundle that onSaveInstanceState
        // filled; it is null on a fresh start.
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withTextColor(getResources().getColor(R.color.black))
                .withHeaderBackground(R.color.white)
                .withAlternativeProfileHeaderSwitching(false)
                .withSavedInstance(savedInstanceState)
                .build();

        //Create the drawer
        result = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withHasStableIds(true)
                .withHeader(R.layout.view_drawer_header)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName("My Jobs").withIcon(R.drawable.jobs_menu).withIdentifier(1).withSelectable(true).withSelectedIcon(R.drawable.jobs_menu_selected).withSelectedTextColor(getResources().getColor(R.color.bgColorPrimary)),
                        new PrimaryDrawerItem().withName("Search").withIdentifier(6).withSelectable(true).withSelectedTextColor(getResources().getColor(R.color.bgColorPrimary)),
                        new PrimaryDrawerItem().withName("About").withIcon(R.drawable.about_menu).withIdentifier(2).withSelectable(true).withSelectedIcon(R.drawable.about_menu_selected).withSelectedTextColor(getResources().getColor(R.color.bgColorPrimary)),
                        new PrimaryDrawerItem().withName("Logout").withIcon(R.drawable.logout_menu).withIdentifier(3).withSelectable(true).withSelectedIcon(R.drawable.logout_menu_selected).withSelectedTextColor(getResources().getColor(R.color.bgColorPrimary))
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Identifiers 1 to 6 are set on the drawer items (4 and 5 after the build,
                        // for a warehouse user). A new identifier needs its own branch here, or a
                        // click on it only closes the drawer.
                        drawerItem.withSetSelected(true);
                        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        if (drawerItem != null) {
                            // Identifier 1 shows the job list with commitAllowingStateLoss, which
                            // is permitted even after state has been saved; nothing is committed
                            // while the activity is finishing.
                            if (drawerItem.getIdentifier() == 1) {
                                transaction.replace(R.id.frame_container, jobFragment);

                                if (!isFinishing()) {
                                    transaction.commitAllowingStateLoss();
                                }
                            } else if (drawerItem.getIdentifier() ==2){
                                transaction.replace(R.id.frame_container,aboutFragment);
                                if (!isFinishing()) {
                                    // About uses commitNow, which carries out the replace at once
                                    // instead of queuing it and throws if state has already been
                                    // saved.
                                    transaction.commitNow();
                                }
                            } else if (drawerItem.getIdentifier() >= 4) {
                                transaction.replace(R.id.frame_container, drawerItem.getIdentifier() == 4 ? scanDoFragment
                                        : drawerItem.getIdentifier() == 5 ? balanceEnquiryFragment : searchFragment);
                                if (!isFinishing()) {
                                    transaction.commitAllowingStateLoss();
                                }
                            }else if (drawerItem.getIdentifier() == 3) {

                                    // Logout from the drawer asks for confirmation first and then
                                    // signs out on the device only, without calling
                                    // driverLogoutProcess.
                                    final SweetAlertDialog tempAlert = new SweetAlertDialog(DrawerActivity.this, SweetAlertDialog.WARNING_TYPE);
                                    tempAlert.setTitleText("Logout");
                                    tempAlert.setContentText("Are you sure you want to logout?");
                                    tempAlert.setCancelText("No");
                                    tempAlert.setConfirmText("Yes");
                                    tempAlert.showCancelButton(true);
                                    tempAlert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // Confirming clears user_name, sets isOnline to false,
                                        // stops LocationService when the running check reports it,
                                        // and opens LoginActivity with the same flags and EXIT
                                        // extra as the server logout path. With isOnline false,
                                        // the next time this screen is created its header switch
                                        // starts at Offline.
                                        tempAlert.dismiss();
                                        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(DrawerActivity.this).edit();
                                        prefsEditor.putString("user_name", "").commit();
                                        prefsEditor.putBoolean("isOnline",false).commit();
                                        prefsEditor.apply();

                                        if (new GeneralActivity().isMyServiceLocationRunning(getApplicationContext())) {
                                        LogCustom.i("isMyServiceRunning","true");
                                        Intent intent = new Intent(DrawerActivity.this,LocationService.class);
                                        stopService(intent);
                                    }

                                        Intent intent = new Intent(DrawerActivity.this,LoginActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.putExtra("EXIT",true);
                                        startActivity(intent);

                                    }
                                    });

                                    tempAlert.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            // Choosing No closes the dialog without changing any
                                            // preference.
                                            sweetAlertDialog.cancel();
                                        }
                                    });
                                tempAlert.show();
                            }
                        }
                        // The drawer closes after every click, including the Logout click that
                        // only opens the confirmation.
                        result.closeDrawer();
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();

        // A warehouse user also scans delivery orders and enquires balances, below My Jobs.
        if (isWMS) {
            result.addItemsAtPosition(1,
                    new PrimaryDrawerItem().withName("Scan DO").withIdentifier(4).withSelectable(true).withSelectedTextColor(getResources().getColor(R.color.bgColorPrimary)),
                    new PrimaryDrawerItem().withName("Balance Enquiry").withIdentifier(5).withSelectable(true).withSelectedTextColor(getResources().getColor(R.color.bgColorPrimary)));
        }

        // Sets up the library's view cache for the drawer list with a cache size of 2.
        RecyclerViewCacheUtil.getInstance().withCacheSize(2).init(result);

        //only set the active selection or active profile if we do not recreate the activity
        if (savedInstanceState == null) {
            // On a fresh start My Jobs is selected without firing the click listener; the job
            // fragment itself comes from the transaction committed further down.
            result.setSelection(1, false);
        }

        // The header shows the stored user_name, or an empty string when none is saved.
        String driverName = prefs.getString("user_name","");

        TextView driverNameTV = (TextView) result.getHeader().findViewById(R.id.driverName);
        driverNameTV.setText(driverName);

        switchAvaibility  = (Switch) result.getHeader().findViewById(R.id.switchAvaibility);
        final SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(DrawerActivity.this).edit();

        // isOnline defaults to true, so a driver with no stored value starts Online. The switch's
        // text and state are set before its listener is attached, so this first setChecked starts
        // or stops nothing.
        boolean isOnline = prefs.getBoolean("isOnline",true);
        if (isOnline){
            switchAvaibility.setText("Online");
            switchAvaibility.setChecked(true);
        } else{
            switchAvaibility.setText("Offline");
            switchAvaibility.setChecked(false);
        }
        switchAvaibility.setOnCheckedChangeListener(
                new Switch.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView,
                            boolean isChecked) {
                        // Switching on writes isOnline true and starts LocationService unless the
                        // running check says it is already up; switching off writes false and
                        // stops the service in both branches, so a stop is sent even when the
                        // check reports the service as not running.
                        GeneralActivity generalActivity = new GeneralActivity();
                        if(isChecked){
                            switchAvaibility.setText("Online");
                            // isOnline is written through both a fresh editor and the shared
                            // prefsEditor; both point at the default preferences.
                            prefs.edit().putBoolean("isOnline",true).commit();
                            prefsEditor.putBoolean("isOnline",true).commit();
                            prefsEditor.apply();
                            LogCustom.i("isChecked1", "is :" + isChecked);
                            if (!generalActivity.isMyServiceLocationRunning(getApplicationContext())){
                                LogCustom.i("isMyServiceRunning","true");
                                Intent intent = new Intent(DrawerActivity.this,LocationService.class);
                                startService(intent);
                            } else{
                                LogCustom.i("isMyServiceRunning","false");
                            }
                        } else{
                            switchAvaibility.setText("Offline");
                            LogCustom.i("isChecked2", "is :"+isChecked);
                            prefs.edit().putBoolean("isOnline",false).commit();
                            prefsEditor.putBoolean("isOnline",false).commit();
                            prefsEditor.apply();
                            if (generalActivity.isMyServiceLocationRunning(getApplicationContext())){
                                LogCustom.i("isMyServiceRunning","true");
                                Intent intent = new Intent(DrawerActivity.this,LocationService.class);
                                stopService(intent);
                            } else{
                                LogCustom.i("isMyServiceRunning","false");
                                Intent intent = new Intent(DrawerActivity.this,LocationService.class);
                                stopService(intent);
                            }
                        }
                    }
                });

        // Both branches commit the same job fragment, so the first screen is the job list for
        // warehouse and other users alike.
        if (isWMS){
            transaction.replace(R.id.frame_container, jobFragment);
            if (!isFinishing()) {
                transaction.commitAllowingStateLoss();
            }
        } else{
            transaction.replace(R.id.frame_container, jobFragment);
            if (!isFinishing()) {
                transaction.commitAllowingStateLoss();
            }
        }
        // A launch that carries an OrderId extra opens that job's steps on top of this screen.
        Bundle extras = getIntent().getExtras();
        Log.i("EXTRAS BOOM","extras in drawer activity: "+extras);
        if (extras != null) {
            String orderId = extras.getString("OrderId");
            String order_number = extras.getString("order_number");
            Log.i("ORDERIDFrom","order id in drawer activity"+orderId);
            if (orderId != null) {
                try {
                    // The id must be non-empty and not the literal text null; it is passed on as
                    // an int, so "42" opens job 42.
                    if (!orderId.isEmpty() && !orderId.equals("null")) {
                        // Without a connection the job steps are not opened, and an alert whose Ok
                        // button only closes it is shown instead.
                        if (new GeneralActivity().haveInternetConnected(getApplicationContext())) {
                            Log.i("internetConnection","no");
                        Intent i = new Intent(this, ManyJobStepsActivity.class);
                        i.putExtra("OrderId", Integer.parseInt(orderId));
                        i.putExtra("order_number",order_number);
                        startActivity(i);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DrawerActivity.this);
                            builder.setTitle("No Internet Connection");
                            builder.setMessage("You are offline please check your internet connection");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                } catch (NumberFormatException e) {
                    // an order id that is not a number is ignored
                }
            }
        }
        // Builds and connects the Google API client; location updates start in onConnected only
        // when no last location is known.
        getLocation();

        // Runs while firstTimeTracking still holds its default of true, since only trackLocation
        // writes it false. It matches LocationService to isOnline: stopped when Offline and
        // running, started when Online, which is also the default, and not running.
        if (prefs.getBoolean("firstTimeTracking",true)){
            Log.i("changeLocation", "11111");
        GeneralActivity generalActivity = new GeneralActivity();

        if (!prefs.getBoolean("isOnline",true)) {
            if (generalActivity.isMyServiceLocationRunning(getApplicationContext())) {
            Intent intent = new Intent(DrawerActivity.this,LocationService.class);
            stopService(intent);
        }
        } else{
            if (!generalActivity.isMyServiceLocationRunning(getApplicationContext())){
                Intent intent = new Intent(DrawerActivity.this,LocationService.class);
                startService(intent);
            }
        }

        }

    }

    /**
     * Same checks and session reset as trackLocation, but each value is committed one by one and
     * firstTimeTracking is left untouched.
     */
    protected void trackLocationActive() {

        SharedPreferences.Editor editor = getSharedPreferences("com.websmithing.gpstracker.prefs", Context.MODE_PRIVATE).edit();
        // Check whether user setting are set or not
        if (!saveUserSettings()) {
            // if user settings are not set yet, don't continue and return
            return;
        }

        if (!checkIfGooglePlayEnabled()) {
            // App cannot track without Google Play Services
            return;
        }
        // If it has arrive this point, it means that checks are passed. Continue...
        // Write to the shared preference, that we are currently tracking location
        currentlyTracking = true;
        editor.putBoolean("currentlyTracking", true).commit();
        editor.putFloat("totalDistanceInMeters", 0f).commit();
        editor.putBoolean("firstTimeGettingPosition", true).commit();
        editor.putString("sessionID", UUID.randomUUID().toString()).commit();
        editor.apply();

        startAlarmManager();
    }

    /**
     * Ends the session: currentlyTracking becomes false, sessionID is cleared to an empty string,
     * and SelfHostedGPSTrackerService is stopped, while the distance and first-position values
     * keep whatever they last held.
     */
    protected void trackLocationDeactive() {
        SharedPreferences.Editor editor = getSharedPreferences("com.websmithing.gpstracker.prefs", Context.MODE_PRIVATE).edit();
        // Check whether user setting are set or not
        if (!saveUserSettings()) {
            // if user settings are not set yet, don't continue and return
            return;
        }

        if (!checkIfGooglePlayEnabled()) {
            // App cannot track without Google Play Services
            return;
        }

        // If it has arrive this point, it means that checks are passed. Continue...
        // Write to the shared preference, that we are no longer tracking location
        currentlyTracking = false;
        editor.putBoolean("currentlyTracking", false).commit();
        editor.putString("sessionID", "").commit();
        editor.apply();
        cancelAlarmManager();
    }

    /**
     * Starts SelfHostedGPSTrackerService directly with startService.
     */
    private void startAlarmManager() {
        startService(new Intent(this, SelfHostedGPSTrackerService.class));
    }

    /**
     * Stops SelfHostedGPSTrackerService with stopService, the counterpart of startAlarmManager.
     */
    private void cancelAlarmManager() {
        stopService(new Intent(this, SelfHostedGPSTrackerService.class));
    }

    /**
     * Result of isConnected; false until that method first runs.
     */
    boolean connectionInternet;
    /**
     * Sets connectionInternet from the active network: true for Wi-Fi or mobile data, false when
     * there is no active network. Any other network type leaves the previous value, which is false
     * at first.
     */
    public void isConnected(){
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) // connected to the internet
        {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // connected to wifi
                connectionInternet = true;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // connected to the mobile provider's data plan
                connectionInternet = true;
            }
        } else{
            connectionInternet = false;
        }
        Log.i("internetConnection",""+connectionInternet);
    }


    //get permission for the apps

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The answer to either permission request arrives here but is not acted on; code that
        // needs location checks the grant itself, as onConnected does.
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
            }
        }
    }

    /**
     * Connects the client on every start; on the first start getLocation in onCreate has already
     * called connect.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        // googleApiClient is set by getLocation during onCreate, before the activity can stop, so
        // it is disconnected here without a null check.
        googleApiClient.disconnect();
        super.onStop();
    }

    // last known location of the device
    Location lastLocation;

    private void getLocation() {
        // High accuracy request, used only when onConnected finds no last known location.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);        // 10 seconds, in milliseconds
        locationRequest.setFastestInterval(30 * 1000); // 30 seconds, in milliseconds

        fusedLocationProviderApi = LocationServices.FusedLocationApi;
        // The client reports to this activity through both callback interfaces and is built anew
        // on each call of this method.
        googleApiClient = new GoogleApiClient.Builder(DrawerActivity.this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        LogCustom.i(googleApiClient,"google api client get location");
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Coarse location is the grant checked here; without it nothing is read or requested. The last
     * known fix is stored first, and updates are requested only when that fix is null.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.i(DrawerActivity.class.getSimpleName(), "Connected to Google Play Services!");
        if(ContextCompat.checkSelfPermission(DrawerActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            Log.i("last location","last location in on connected:"+lastLocation);

            // no known location yet, ask for updates
            if (lastLocation == null){
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,locationRequest,this);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(DrawerActivity.class.getSimpleName(), "Can't connect to Google Play Services!");

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update replaces lastLocation, so getLastLocation returns the newest fix.
        lastLocation = location;
    }

    /**
     * Returns either the fused provider's last known fix from onConnected or the newest update,
     * and null until one of them has arrived.
     */
    public Location getLastLocation(){
        return lastLocation;
    }
}
