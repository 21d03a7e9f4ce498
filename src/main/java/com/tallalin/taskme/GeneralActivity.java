/*
 * Helper methods that each take a Context and keep no state, so an instance can be created
 * wherever needed. Two ask the ActivityManager whether a given service class is running by
 * scanning the running-services list and matching class names. One reports whether the active
 * network is a connected Wi-Fi or mobile link. The last starts SelfHostedGPSTrackerService and
 * then logs what the first check sees.
 */
package com.tallalin.taskme;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Activity.Tracking.LocationService;
import com.tallalin.taskme.Activity.Tracking.SelfHostedGPSTrackerService;

public class GeneralActivity {

    public GeneralActivity(){
        super();
    }

    //check if my selfhosted gps tracker service is running
    public boolean isMyServiceRunning(Context context) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every running service, so a match anywhere in the list is
        // found; the match is on the fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SelfHostedGPSTrackerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //check if my location service is running
    public boolean isMyServiceLocationRunning(Context context) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (LocationService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //check for internet connected
    public boolean haveInternetConnected(Context context){

        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network the manager gives null, and both flags stay false.
        if (netInfo != null) {

            // Only Wi-Fi and mobile types set a flag, so any other connected network type, such as
            // Ethernet, makes the method return false.
            if( (netInfo.getType() == ConnectivityManager.TYPE_WIFI) && netInfo.isAvailable() && netInfo.isConnected()){
                haveConnectedWifi = true;
            }

            if( (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)  && netInfo.isAvailable() && netInfo.isConnected()){
                haveConnectedMobile = true;
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    //start the selfhosted gps tracker service
    public void startAlarmManager(Context context){

        Intent intentService = new Intent(context, SelfHostedGPSTrackerService.class);
        context.startService(intentService);

        // startService returns before the service is created, so this check may log false right
        // after the start.
        LogCustom.i("servicesGeneral", "is: " + isMyServiceRunning(context));

    }

}
