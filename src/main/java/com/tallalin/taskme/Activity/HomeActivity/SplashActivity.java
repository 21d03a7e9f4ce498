/*
 * Splash screen that picks and opens the next screen after a text reveal animation. onCreate reads
 * an order id from launch extras, clears the stored "resultData", starts Crashlytics with the
 * stored user name, waits for the first layout to animate the subtitle, and starts
 * GetNextActivityAsyncTask. The task chooses a result from preferences, waits in the background
 * until onShowingAnimationEnd sets splashAnimation, then opens login, the drawer or onboarding,
 * passing the order id as "OrderId". When the result is loading data, the end of the animation
 * also shows a glowing label whose dots grow every 444 ms while the activity is in the foreground.
 */
package com.tallalin.taskme.Activity.HomeActivity;

import Utils.GlowingText;
import Utils.SecretTextView;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Activity.OnBoarding.IntroOnBoardingActivity;
import com.tallalin.taskme.R;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends AppCompatActivity implements SecretTextView.OnShowingAnimationEndListener{
    /**
     * Duration in ms shared by the subtitle reveal, the image fade and the minimum wait in
     * doInBackground.
     */
    public static final int ANIMTATION_TIME_TEXTVIEW = 1999;
    private static final String TITLE_USER_NOT_FOUND = "User Not Found";
    private static final String MSG_USER_NOT_FOUND = "User is not found. Please contact your administrator or reinstall the app.";
    private static final int RESULT_GO_LOGIN = 0;
    private static final int RESULT_LOAD_DATA = 2;
    private static final int RESULT_DEACTIVATED = 3;
    private static final int RESULT_USER_NOT_FOUND = 4;
    private static final int RESULT_GO_TUTORIAL = 5;
    private static final int RESULT_GO_ON_BOARDING = 6;
    private Class loginClass = LoginActivity.class;
    private Class drawerClass = DrawerActivity.class;
    /**
     * Set in onCreate; used for GlowingText and for starting the onboarding task stack.
     */
    public static Activity context;
    private GlowingText glowingText;
    private SplashActivity activity;
    private TextView textViewLoadingData;
    private static final int INTERVAL_DOT_ANIMATION = 444;
    private Handler handler;
    final String PREFS_NAME = "MyPrefsFile";
    private boolean isOnShowingAnimationEndListenerSet = false;

    private boolean isForeground = false;
    /**
     * Written on the UI thread and read by the background spin loop. volatile makes the write
     * visible to that loop.
     */
    private volatile boolean splashAnimation = false;
    /**
     * Stays -1 until onPreExecute sets it, which happens synchronously inside execute() during
     * onCreate.
     */
    private int result = -1;
    String settingsTAG = "AppSettings";
    String userstatus, phoneno;

    boolean fromNotification;
    SharedPreferences mPrefs;
    String orderID;


    /**
     * Runs after the first layout, so onPreExecute has already set result by now. Setting the flag
     * releases the waiting background task.
     */
    @Override
    public void onShowingAnimationEnd() {

        splashAnimation = true;

        if (result == RESULT_LOAD_DATA) {
            textViewLoadingData.setVisibility(View.VISIBLE);
            glowingText = new GlowingText(activity, context, textViewLoadingData, 3f, 22f, 9f, Color.WHITE, 2, true, Color.WHITE);
            // Starts the self-reposting dot chain; handler was created in onCreate, before any
            // layout.
            animateLoadingData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogCustom.i();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);


        Bundle extras = getIntent().getExtras();

        if(extras !=null) {
            for(String key: extras.keySet()) {
                Object value = extras.get(key);
                Log.i("KEYS", "splash extras:" + String.format("%s %s (%s)", key,
                        value, null == value ? null : value.getClass().getName()));
            }

            // a push notice tapped while the app was closed hands its data in as extras
            orderID = extras.getString("order_id");
        }


        // orderID stays null when the launch carried no extras.
        Log.i("","splash order id:"+orderID);

        super.onCreate(savedInstanceState);


        String username = sp.getString("user_name", "");
        SharedPreferences.Editor editor;
        editor = sp.edit();
        // Clears any stored "resultData" on every launch.
        editor.putString("resultData", "");
        editor.commit();
        editor.apply();

        // Crashlytics is set up before setUserName so reports carry the stored user name, which is
        // empty when none is stored.
        Fabric.with(this, new Crashlytics());

        Crashlytics.setUserName(username);
        setContentView(R.layout.activity_login_splash);

        context = this;
        splashAnimation = false;

        TextView textView = (TextView) findViewById(R.id.textViewSubTitle);
        textViewLoadingData = (TextView) findViewById(R.id.textViewLoadingData);

        // get the view's dimensions after views are displayed immediately
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new CustomOnGlobalLayoutListener(textView));

        // Must be set before execute(), because onPreExecute runs right away on this thread and
        // reads activity.
        activity = this;

      new GetNextActivityAsyncTask().execute();

        // Safe to create after execute(), since handler is first used only when the animation
        // ends, after layout.
        handler = new Handler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dot runnable checks this flag and stops reposting, so the chain ends at its next
        // tick.
        isForeground = false;
        if (null != glowingText) {
            glowingText.stopGlowing();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // glowingText is non-null only after the animation has ended with the load-data result.
        // Resuming before that starts nothing.
        if (null != glowingText) {
            // A dot still pending from before the pause is dropped, so only one chain runs.
            handler.removeCallbacks(threadAnimateLoadData);
            animateLoadingData();
        }
    }

    private class CustomOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private View view;

        public CustomOnGlobalLayoutListener(View view) {
            this.view = view;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Removing the listener makes the reveal run only on the first layout pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            if(view instanceof TextView) {
                SecretTextView secretTextView = new SecretTextView((TextView)view, ANIMTATION_TIME_TEXTVIEW);

                // Keeps the end listener from being attached more than once.
                if(!isOnShowingAnimationEndListenerSet) {
                    isOnShowingAnimationEndListenerSet = true;

                    //attach listener here
                    secretTextView.setOnShowingAnimationEndListener(activity);
                }

                secretTextView.show();
            }
            else if(view instanceof ImageView) {
                view.animate().alpha(0.6f).setDuration(ANIMTATION_TIME_TEXTVIEW);
            }
        }
    }

    /**
     * Used as a Runnable posted to handler. Each tick reposts itself every 444 ms while the
     * activity is in the foreground.
     */
    private Thread threadAnimateLoadData = new Thread() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (false == isForeground) {
                        return;
                    }

                    String text = textViewLoadingData.getText().toString();
                    int dotIndex = text.indexOf(".");
                    // Counts the characters from the first dot to the end. For "Loading", dots are
                    // appended one per tick until "Loading........." (length 16, dot at 7, count
                    // 9), then the text is cut back to "Loading".
                    int numbers = (-1 == dotIndex)? 0 : text.length() - dotIndex;
                    if (9 == numbers) {
                        textViewLoadingData.setText(text.substring(0, dotIndex));
                    } else {
                        textViewLoadingData.append(".");
                    }

                    handler.postDelayed(threadAnimateLoadData, INTERVAL_DOT_ANIMATION);
                }
            });
        }
    };

    private void animateLoadingData() {
        handler.postDelayed(threadAnimateLoadData, INTERVAL_DOT_ANIMATION);
    }

    private class GetNextActivityAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // RESULT_GO_ON_BOARDING is not listed, so onboarding skips the wait and opens as soon
            // as the task runs.
            switch (result) {
                case RESULT_GO_LOGIN:
                case RESULT_DEACTIVATED:
                case RESULT_USER_NOT_FOUND:
                case RESULT_LOAD_DATA:
                case RESULT_GO_TUTORIAL:


                    long startTime = System.currentTimeMillis();

                    // wait for splash animation to end.
                    while (false == splashAnimation);


                    long endTime = System.currentTimeMillis();
                    // Pads the wait to at least the animation time from its start. For example,
                    // start 1000 and end 1500 give a 1499 ms sleep; a wait that already took 1999
                    // ms or more gives no sleep.
                    long duration = startTime + ANIMTATION_TIME_TEXTVIEW - endTime;
                    if (0 < duration) {
                        try {
                            Thread.sleep(duration);
                        } catch (InterruptedException e) {
                            // nothing
                        }
                    }
                    break;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            String userId = sharedPref.getString("user_name", "");

            // Defaults to true when absent, so a fresh install goes to onboarding. Nothing here
            // sets it to false.
            boolean firstTimeUserOnBoarding = sharedPref.getBoolean("firstTimeUserOnBoarding", true);
            LogCustom.i("firstTimeUserOnBoarding", "" + firstTimeUserOnBoarding);


            SharedPreferences.Editor editor = sharedPref.edit();
            // Resets the update-message opt-out on every launch.
            editor.putBoolean("neverShowMessageUpdateLatestVersion", false).commit();
            editor.apply();

            if (firstTimeUserOnBoarding) {
                result = RESULT_GO_ON_BOARDING;
            } else {
                // An empty stored user name means nobody is logged in, so login is chosen.
                if (0 ==userId.length() || true == userId.equalsIgnoreCase("")) {
                    result = RESULT_GO_LOGIN;
                } else {
                    result = RESULT_LOAD_DATA;
                    LogCustom.i("userId", "" + userId);
                }

            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Intent activityIntent = null;

            // For onboarding, IntroOnBoardingActivity starts through a task stack. activityIntent
            // stays null, so no OrderId is passed and finish() is not called.
            switch (result) {
                case RESULT_GO_LOGIN:
                    activityIntent = new Intent(activity, loginClass);
                    break;
                case RESULT_LOAD_DATA:
                    activityIntent = new Intent(activity, drawerClass);
                    break;
                case RESULT_GO_TUTORIAL:
                    activityIntent = new Intent(activity, drawerClass);
                    break;
                case RESULT_GO_ON_BOARDING:
                    TaskStackBuilder.create(context)
                            .addNextIntent(new Intent(context, IntroOnBoardingActivity.class))
                            .startActivities();

                    break;
            }
            if (null != activityIntent){
                // Carries the order id from a tapped notification, or null, to the login or drawer
                // screen.
                activityIntent.putExtra("OrderId",orderID);
                Log.i("","splash intent order it before start activity:"+activityIntent.getExtras().getString("OrderId"));
                startActivity(activityIntent);
                finish();
            }
        }

    }

}
