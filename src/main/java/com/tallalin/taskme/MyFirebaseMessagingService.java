/*
 * Receives Firebase Cloud Messaging messages and turns each data payload into a system
 * notification that opens DrawerActivity when tapped. onMessageReceived parses a nested JSON
 * string under notification for the title and body, reads order_id and reference_no from the top
 * level, and passes all four to sendNotification. sendNotification builds a back stack, a one-shot
 * PendingIntent and a notification on a channel named after TAG. Two other private helpers either
 * start an activity named in an intent extra or find this app's base task intent.
 */
package com.tallalin.taskme;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Activity.HomeActivity.DrawerActivity;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Written by startSelectedActivity and kept between calls.
     */
    Class cls;
    SharedPreferences settings;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Defaults stay empty when parsing stops part way; values are read as body, title,
            // order_id, reference_no, so a payload missing title keeps its body while the title,
            // order id and reference stay empty.
            String orderId = "";
            String referenceNo = "";
            String body = "";
            String title = "";
            //Calling method to generate notification
            Log.i("notification dataChat", "notification data chat"+ remoteMessage.getData().toString());
            try {

                Map<String,String> datamap = remoteMessage.getData(); //data-> body
                // The data map is flat string-to-string, so the nested notification object arrives
                // as a JSON string and is parsed a second time on the next line.
                JSONObject dataJSONObj = new JSONObject(datamap);
                Log.i("notificationJSON_OBJECT","data json object 00:"+dataJSONObj.toString());

                JSONObject jsonObject = new JSONObject(dataJSONObj.getString("notification"));
                body = jsonObject.getString("body");
                title = jsonObject.getString("title");
                orderId = dataJSONObj.getString("order_id");
                referenceNo = dataJSONObj.getString("reference_no");

            }catch (Exception e){
                Log.i("","json exception:"+ e);
            }

            Log.i("","notification title:"+title+" body:"+body+" order id:"+ orderId);

            // Runs even after a parse failure, so a malformed payload still posts a notification,
            // possibly with empty title and text.
            sendNotification(body, orderId, title, referenceNo);

        }

        // Messages that carry only a notification part are logged here and no notification is
        // built for them by this method.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String body, String orderId, String title, String referenceNo) {

        Uri notificationSounds = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(MyFirebaseMessagingService.this,DrawerActivity.class);


        LogCustom.i("setnotificationParams", "true");

        // Extras delivered to DrawerActivity on tap: the order id, the reference number, and a
        // flag marking the launch as coming from a push notification.
        intent.putExtra("OrderId", orderId);
        intent.putExtra("order_number", referenceNo);
        intent.putExtra("fromPushNotification",true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(DrawerActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(intent);
        // The request code is the current time in seconds modulo Integer.MAX_VALUE; for example
        // 5,000,999 ms gives 5,000, so notifications posted in different seconds get distinct
        // PendingIntents and do not share extras, while two within the same second share a code.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE),
                        PendingIntent.FLAG_ONE_SHOT
                );

        // from API 26 a notification is shown only on a channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(TAG, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The channel id here must equal the one created above, TAG; from API 26 a notification on
        // an unknown channel is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, TAG);
        builder.setSmallIcon(R.drawable.icon_blue)
                .setContentTitle(title)
                .setContentText(body)
                .setSound(notificationSounds)
                .setContentIntent(resultPendingIntent);

        // Will display the notification in the notification bar
        builder.setAutoCancel(true);

        builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // time based id so that several notifications can be shown
        notificationManager.notify((int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE), builder.build());
    }

    private void handleFirebaseNotificationIntent(Intent intent){
        // Takes the class name from the run_activity extra and passes all of the intent's extras
        // on to the started activity.
        startSelectedActivity(intent.getStringExtra("run_activity"),intent.getExtras());
    }

    private void startSelectedActivity(String classNameToLoad, Bundle args){
        try {
            // On ClassNotFoundException, cls keeps whatever value an earlier call left in it.
            cls = Class.forName(classNameToLoad);
        } catch (ClassNotFoundException ignored) {}

        Intent intent = new Intent(getApplicationContext(), cls);

        if (intent != null) {
            intent.putExtras(args);
            startActivity(intent);
        }
    }

    /**
     * Try to get the previous intent, if its null then get a new intent.
     * @return the base intent of this app's task, or an empty intent
     */
    private Intent getPreviousIntent(){

        Intent intentToReturn = null;

        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // getAppTasks exists from Lollipop (API 21); older versions use getRecentTasks instead.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){

            final List<ActivityManager.AppTask> list = mActivityManager.getAppTasks();

            if ( !list.isEmpty() ) {

                // The loop does not stop at a match, so the last task from this package wins;
                // setFlags then replaces all of its base intent's flags with
                // FLAG_ACTIVITY_NEW_TASK.
                for ( ActivityManager.AppTask task : list ) {
                    if (task.getTaskInfo().baseIntent.getComponent().getPackageName().equals(getApplicationContext().getPackageName())) {
                        intentToReturn = task.getTaskInfo().baseIntent;
                        intentToReturn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }
            }
        }
        else {

            // Asks for at most 1024 recent tasks, with 0 meaning no filter flags.
            final List<ActivityManager.RecentTaskInfo> list = mActivityManager.getRecentTasks( 1024 , 0 );


            if( !list.isEmpty() ){

                for( ActivityManager.RecentTaskInfo task : list ){

                    if( task.baseIntent.getComponent().getPackageName().equals( getApplicationContext().getPackageName() ) ){
                        intentToReturn = task.baseIntent;
                        intentToReturn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }
            }
        }

        // An empty Intent is returned instead of null when no task of this package is found, so
        // callers need no null check.
        if( intentToReturn == null ){
            intentToReturn = new Intent();
        }

        return intentToReturn;
    }
}
