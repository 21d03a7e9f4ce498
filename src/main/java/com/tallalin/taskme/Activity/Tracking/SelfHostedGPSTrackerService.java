/*
 * Tracks a session's route. Registration and every fix depend on the currentlyTracking flag in a
 * private prefs file. Each fix updates that file's previous point and running distance, then is
 * sent with the session id and broadcast inside the app. Once the flag is cleared, the next fix
 * stops the service, and the inherited onDestroy unregisters.
 */
package com.tallalin.taskme.Activity.Tracking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Activity.HomeActivity.DrawerActivity;

/**
 * Runs while the tracking session in the "com.websmithing.gpstracker.prefs" prefs is on: takes a
 * fix every intervalInMinutes, adds the distance from the session's last fix to
 * totalDistanceInMeters, sends the fix with the session id and broadcasts it locally.
 */
public class SelfHostedGPSTrackerService extends LocationService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences settings = getSharedPreferences("com.websmithing.gpstracker.prefs", Context.MODE_PRIVATE);
        // Nothing is registered while tracking is off, so the service stays idle until it is
        // started again with the flag set.
        if (locationManager == null && settings.getBoolean("currentlyTracking", false)) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            try {
                // Minutes become milliseconds: the default 1 gives 60 000 ms and 5 gives 300 000.
                // The 1000L makes the product a long.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        settings.getInt("intervalInMinutes", 1) * 60 * 1000L, 0, this);
            } catch (SecurityException e) {
                LogCustom.i("SelfHostedGPSTrackerService", "no location permission");
            }
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        SharedPreferences settings = getSharedPreferences("com.websmithing.gpstracker.prefs", Context.MODE_PRIVATE);
        if (!settings.getBoolean("currentlyTracking", false)) {
            stopSelf();
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        // The first fix of a session has no earlier point, so it only clears the flag and adds no
        // distance.
        if (settings.getBoolean("firstTimeGettingPosition", true)) {
            editor.putBoolean("firstTimeGettingPosition", false);
        } else {
            // Copying the fix keeps its other fields and only the coordinates are replaced. They
            // come back at float precision because they were stored as floats.
            Location previous = new Location(location);
            previous.setLatitude(settings.getFloat("previousLatitude", 0f));
            previous.setLongitude(settings.getFloat("previousLongitude", 0f));
            editor.putFloat("totalDistanceInMeters", settings.getFloat("totalDistanceInMeters", 0f) + location.distanceTo(previous));
        }
        // Saved after the distance step, so the next fix measures from this one.
        editor.putFloat("previousLatitude", (float) location.getLatitude());
        editor.putFloat("previousLongitude", (float) location.getLongitude());
        // apply updates the in-memory prefs at once, so the next fix reads these values even while
        // the disk write is pending.
        editor.apply();

        // sessionID defaults to "", so unlike the plain service this body always has session_id.
        sendLocation(this, location, settings.getString("sessionID", ""));

        Intent intent = new Intent(DrawerActivity.RECEIVE_JSON);
        intent.putExtra("Latitude", location.getLatitude());
        intent.putExtra("Longitude", location.getLongitude());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
