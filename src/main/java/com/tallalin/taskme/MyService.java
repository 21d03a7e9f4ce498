/*
 * Sends stored job rows to the batch-update endpoint on a five-minute schedule. Once created, the
 * service schedules itself through AlarmManager to be started every five minutes, and each start
 * sends every job row in DatabaseHandlerJobs to that endpoint. Each row's JSON is posted from the
 * main thread with a bearer token taken from the default shared preferences. A row is deleted only
 * when the response body reports status true. The service is never bound and returns
 * START_NOT_STICKY, so the alarm, not the system, starts it again.
 */
package com.tallalin.taskme;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import app.daldeto.httpService.RestManagerFactory;
import app.daldeto.httpService.listeners.OnHttpEventListener;
import app.daldeto.httpService.listeners.OnRESTResultCallback;

import classes.OrderDatabase;

import com.zennorix.mobileprinter.Utils.AndroidOp;
import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Database.DatabaseHandlerJobs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service implements OnHttpEventListener {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Null because the service is only started, never bound.
        return null;
    }

    Calendar cur_cal = Calendar.getInstance();

    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent(this, MyService.class);
        // Request code 0 and no flags make every creation resolve to the same PendingIntent, so
        // setRepeating replaces the earlier alarm instead of adding a second one.
        PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        //schedule alarm every 5 minutes
        cur_cal.setTimeInMillis(System.currentTimeMillis());
        // RTC_WAKEUP at the current time fires right away and then every 300000 ms, waking the
        // device; from API 19 repeating alarms are inexact, so the spacing may drift.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cur_cal.getTimeInMillis(), 5*60*1000, pintent);//300000ms
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("", "alarm triggered. check db and send data to server");

        //check db and send data to server
        DatabaseHandlerJobs dbUpdateJobs = new DatabaseHandlerJobs(this);

        // The rows are read from the database again on each pass; every row whose JSON is non-null
        // gets its own request.
        for(int i=0; i<dbUpdateJobs.getAllJobs().size(); i++){
            try {
                final OrderDatabase orderDatabase = dbUpdateJobs.getAllJobs().get(i);
                Log.i("", "service order database:" + orderDatabase.getOrderJson());

                // Rows with null order JSON are skipped and stay in the table.
                if(dbUpdateJobs.getAllJobs().get(i).getOrderJson() != null) {
                    //initialize
                    final JSONObject jobOrderObject = new JSONObject(dbUpdateJobs.getAllJobs().get(i).getOrderJson());

                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            OnRESTResultCallback onRESTResultCallback = new OnRESTResultCallback() {
                                @Override
                                public void onRESTResult(int requestCode, int httpStatus, String body) {

                                    LogCustom.i(body, "result");

                                    // Deleted only once the batch update succeeded; a failed send keeps its row.
                                    try {
                                        // A body that is not JSON throws and keeps the row, and a
                                        // missing status field reads as false through optBoolean,
                                        // which also keeps it.
                                        if (new JSONObject(body).optBoolean("status"))
                                            dbUpdateJobs.deleteEntryByKEY_ID(orderDatabase.getDatabaseId());
                                    } catch (JSONException e) {
                                        LogCustom.e(e);
                                    }
                                }
                            };

                            //get access token stored
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            String access_token = prefs.getString("access_token", "");

                            List<Pair<String, String>> headers = new ArrayList<>();
                            // Authorization goes first, then Content-Type application/json for the
                            // order JSON sent as the body.
                            Pair h = Pair.create("Authorization","Bearer "+access_token);
                            headers.add(h);
                            h = Pair.create("Content-Type","application/json");
                            headers.add(h);

                            Log.i("", "access token present:"+ !access_token.isEmpty());
                            Log.i("", "service job order object:"+ jobOrderObject);

                            try {
                                // This service is both the context and the OnHttpEventListener;
                                // any Throwable while building or sending the request is logged
                                // and the row stays for the next alarm.
                                RestManagerFactory.createRestManagerWithHttpEventListener(MyService.this, MyService.this).sendRequest(Constants.WEB_SERVICE_BATCH_UPDATE.getHttpConnection(headers, jobOrderObject.toString(), onRESTResultCallback, ""));
                            } catch (Throwable te) {
                                LogCustom.e(te);
                                Log.i("", "msgNetworkError 11");
                            }
                        }
                    };

                    AndroidOp.runOnMainThread(MyService.this, r);

                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            h.removeCallbacks(r);
                            Log.i("", "time out need to store in databse");

                        }
                    }, 15000);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // If the process is killed, the system does not restart the service by itself; the next
        // alarm start runs the upload again.
        return START_NOT_STICKY;
    }

    /**
     * Required by OnHttpEventListener; nothing is done when a request starts or finishes.
     */
    @Override
    public void onRequestInit() {

    }

    @Override
    public void onRequestFinish() {

    }

}
