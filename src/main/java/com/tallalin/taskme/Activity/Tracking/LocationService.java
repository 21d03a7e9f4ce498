/*
 * Streams the device's GPS fixes to the server while the service runs. onStartCommand registers
 * this object with the LocationManager once, each fix arriving in onLocationChanged is handed to
 * sendLocation, and onDestroy unregisters. sendLocation builds a JSON body and posts it through
 * OkHttpRequest. The locationManager field is the shared state: it marks that registration has
 * happened, and the subclass reuses it while keeping onDestroy and sendLocation.
 */
package com.tallalin.taskme.Activity.Tracking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Constants;
import com.tallalin.taskme.OkHttpRequest.OkHttpRequest;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs while the worker is online: takes location updates from the framework location service and
 * sends each fix to the server, until it is stopped.
 */
public class LocationService extends Service implements LocationListener {

    /**
     * Minimum time between fixes, 10 000 ms. The minimum distance passed beside it is 0, so a fix
     * comes however little the device moved.
     */
    private static final long INTERVAL_IN_MILLIS = 10 * 1000;
    LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every startService call, and the null check keeps a second start
        // from registering the listener twice.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL_IN_MILLIS, 0, this);
            } catch (SecurityException e) {
                // locationManager is already set here, so later starts skip registration until the
                // service is created again.
                LogCustom.i("LocationService", "no location permission");
            }
        }
        // The system recreates the service after killing it and may then pass a null intent, which
        // this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // A plain fix has no session id, and org.json's put removes a key given a null value, so
        // this body has no session_id.
        sendLocation(this, location, null);
    }

    /**
     * Posts the worker id, the fix and its time, and the tracking session id when one is given.
     */
    static void sendLocation(Context context, Location location, String sessionId) {
        try {
            // worker_id falls back to "0" when none is stored. time is the fix's own timestamp,
            // not the send time.
            JSONObject body = new JSONObject()
                    .put("worker_id", PreferenceManager.getDefaultSharedPreferences(context).getString("worker_id", "0"))
                    .put("latitude", location.getLatitude())
                    .put("longitude", location.getLongitude())
                    .put("time", new SimpleDateFormat(Constants.TIME_FORMAT_FROM_WEB_SERVICE).format(new Date(location.getTime())))
                    .put("session_id", sessionId);
            // The reply is only logged and a failed post is not retried, so that fix is lost.
            OkHttpRequest.driverUpdateLocation(context, body.toString(), new OkHttpRequest.OKHttpNetwork() {
                @Override
                public void onSuccess(String response, int code) {
                    LogCustom.i("driverUpdateLocation", code);
                }

                @Override
                public void onFailure(String message, boolean isConnectionError, int code) {
                    LogCustom.i("driverUpdateLocation failed", code);
                }
            });
        } catch (Exception e) {
            // Any exception while building the body or starting the request is logged and that one
            // fix dropped, and the service keeps running.
            LogCustom.i("driverUpdateLocation", "" + e);
        }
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

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
