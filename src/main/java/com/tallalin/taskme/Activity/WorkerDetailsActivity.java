/*
 * Shows one worker's profile. onCreate reads the worker id from the launching intent, binds the
 * views and configures the image loader. It then sends a request for that worker, authenticated
 * with the stored access token. The REST callbacks show and hide a progress dialog around the
 * request. onRESTResult fills in the name, phone, email and photo, and counts the worker's
 * completed and current orders from the response. Binding happens before the request is sent, so
 * the fields are set before any result can arrive.
 */
package com.tallalin.taskme.Activity;

import Utils.TextFitTextView;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import app.daldeto.httpService.RestManagerFactory;
import app.daldeto.httpService.exceptions.NoInternetConnectionException;
import app.daldeto.httpService.listeners.OnHttpEventListener;
import app.daldeto.httpService.listeners.OnRESTResultCallback;
import app.daldeto.httpService.model.HttpConnection;
import app.daldeto.httpService.services.RestManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import classes.Worker;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tallalin.taskme.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerDetailsActivity extends AppCompatActivity implements OnRESTResultCallback,
        OnHttpEventListener {

    @Nullable
    @Bind(R.id.workerName)
    TextView workerName;
    @Nullable
    @Bind(R.id.workerPhoneNum)
    TextView workerPhoneNum;
    @Nullable
    @Bind(R.id.workerEmail)
    TextFitTextView workerEmail;
    @Nullable
    @Bind(R.id.userProfileImage)
    CircularImageView userProfileImage;
    @Nullable
    @Bind(R.id.completedOrder)
    TextView completedOrder;
    @Nullable
    @Bind(R.id.currentOrder)
    TextView currentOrder;

    private RestManager restManager;
    HttpConnection connection;

    SweetAlertDialog pd;
    int workerId;
    final String PREFS_NAME = "MyPrefsFile";

    /**
     * Static, so every instance shares it; onCreate passes its config to the library's singleton.
     */
    public static ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#194e90")));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        restManager = RestManagerFactory.createRestManagerWithHttpEventListener(this, this);
        pd = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pd.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pd.setTitleText("Getting Details");
        pd.setCancelable(false);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra must be a numeric string, since Integer.valueOf throws on anything else;
            // without extras, workerId stays 0.
            workerId = Integer.valueOf(bundle.getString("WorkerId"));
        }
        setContentView(R.layout.activity_worker_details);
        // Must follow setContentView so the fields find their views; the binder leaves a field
        // null if its id is absent.
        ButterKnife.bind(this);

        // LIFO ordering loads the most recently requested image first; the memory cache is capped
        // at 2 MB and keeps one size per image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(2 * 1024 * 1024)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        imageLoader.getInstance().init(config);
        // Both the loading stub and an empty URI show the person drawable.
        options = new DisplayImageOptions
                .Builder()
                .showStubImage(R.drawable.person)
                .showImageForEmptyUri(R.drawable.person)
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading()
                .build();

        // A NoInternetConnectionException is swallowed, so no request goes out and the views keep
        // their layout contents.
        try {
            JSONObject obj = new JSONObject();
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String accessToken = PreferenceManager.getDefaultSharedPreferences(this).getString("access_token", "");
            // The worker id is appended to the path, and the JSON body is empty.
            connection = new HttpConnection("https://api.example/api/workers/" + workerId, 1, obj, this);
            List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
            // Sends the token saved under access_token in default preferences as a bearer
            // credential.
            Pair<String, String> pair = Pair.create("Authorization", "Bearer " + accessToken);
            headers.add(pair);
            connection.setHeaders(headers);
            restManager.sendRequest(connection);
        } catch (NoInternetConnectionException e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating anything, so the menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item goes back, including the up arrow enabled in onCreate.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the finishing activity uses the custom transition animations.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    public void onRequestInit() {
        pd.show();
    }

    @Override
    public void onRequestFinish() {
        try {
            // The guard dismisses only a dialog that is showing, and any exception from dismissing
            // is ignored.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception e) {
            // fail silently
        }
    }

    @Override
    public void onRESTResult(int requestCode, int httpStatusCode, String response) {
        try {
            // Any JSON error here or in the loop jumps to the catch before a view is updated, so a
            // malformed response leaves the screen unchanged.
            JSONObject responseObj = new JSONObject(response);
            JSONObject worker = responseObj.getJSONObject("worker");
            Worker w = new Worker(worker);

            int completedOrderTemp = 0;
            int currentOrdersTemp = 0;

            // If orders is absent or null, both counts stay 0.
            if(!responseObj.isNull("orders")&&responseObj.has("orders")) {
                JSONArray orders = responseObj.getJSONArray("orders");

                for(int i=0;i<orders.length();i++) {
                    JSONObject orderObj = orders.getJSONObject(i);
                    int orderStatusId = Integer.valueOf(orderObj.getString("order_status_id"));
                    // Absent or null worker ids become 0, so they never match a positive workerId.
                    int pickup_worker_id = orderObj.has("pickup_worker_id")&&!orderObj.isNull("pickup_worker_id")?orderObj.getInt("pickup_worker_id"):0;
                    int dropoff_worker_id = orderObj.has("drop_off_worker_id")&&!orderObj.isNull("drop_off_worker_id")?orderObj.getInt("drop_off_worker_id"):0;
                    android.util.Log.i("","order status id:"+orderStatusId+" dropoffworker id:"+dropoff_worker_id+" worker id:"+workerId+"pickup workerid:"+pickup_worker_id);
                    // A status 8 order that this worker both picked up and dropped off counts
                    // twice. Otherwise && binds tighter than ||, so 1 is added for a status 8
                    // order this worker dropped off, or a status 4 to 8 order this worker picked
                    // up. For example, status 6 with the pickup id equal to workerId adds 1.
                    if(orderStatusId ==8 && dropoff_worker_id==workerId && pickup_worker_id==workerId )
                        completedOrderTemp = completedOrderTemp+2;
                    else if(orderStatusId ==8 && dropoff_worker_id==workerId || (orderStatusId>=4 && orderStatusId <=8 ) &&pickup_worker_id==workerId)
                        completedOrderTemp = completedOrderTemp+1;

                    // Counts as current below status 4 with this worker as pickup, or at status 5
                    // to 7 with this worker as drop-off. A status 6 order with this worker as both
                    // pickup and drop-off counts once as completed and once as current.
                    if(orderStatusId<4 && pickup_worker_id==workerId || orderStatusId >4&&orderStatusId<8 && dropoff_worker_id==workerId)
                        currentOrdersTemp++;
                }
            }


            String workerNameStr = "";
            String workerSurname = "";

            // A missing first or last name becomes an empty string, so a worker with only a first
            // name shows it followed by a space.
            if(w.getFirstName()!=null)
                workerNameStr = w.getFirstName();

            if(w.getLastName()!=null)
                workerSurname = w.getLastName();

            workerName.setText(workerNameStr+" "+workerSurname);
            workerPhoneNum.setText(String.valueOf(w.getContactNo()));
            workerEmail.setText(w.getEmail());
            // Uses the options built in onCreate, so a missing URL shows the person drawable.
            imageLoader.displayImage(w.getProfileImageUrlMedium(), userProfileImage, options);
            completedOrder.setText(String.valueOf(completedOrderTemp));
            currentOrder.setText(String.valueOf(currentOrdersTemp));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
