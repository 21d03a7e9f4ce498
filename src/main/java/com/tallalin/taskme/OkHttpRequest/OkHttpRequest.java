/*
 * Sends the app's HTTP calls (worker profile, company settings, job lists and details, order
 * assignment, login, logout, location, image upload, store page) and reports results through
 * OKHttpNetwork callbacks. Each public method builds a Request with one of three header sets and
 * hands it to executeLogin or execute. Both enqueue the call on a client built from one shared
 * static builder, so callbacks run on OkHttp's background threads, not the caller's thread.
 * execute also handles a 401 on a first attempt by refreshing the token through RefreshTokenOkHttp
 * and sending the request again once with new headers; executeLogin never does this.
 */
package com.tallalin.taskme.OkHttpRequest;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Constants;
import com.tallalin.taskme.RequestBuilderObject.ExtendedString;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpRequest {

    private static final int TIMEOUT_IN_MINUTE = 3;
    /**
     * Shared static builder: configureClient sets the same settings on it and builds a fresh
     * client on every request.
     */
    private static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
    private static final MediaType MEDIA_JSON = MediaType.parse("application/json");

    private static final MediaType MEDIA_IMAGE = MediaType.parse("image/png");

    private static String PREFS_NAME = "MyPrefsFile";

    /**
     * onSuccess receives the raw body of a 2xx response. onFailure receives either the exception
     * text (isConnectionError true) or the error body (false) together with the HTTP code. The
     * code is 0 when there was no response and the message matched no known connection error.
     */
    public interface OKHttpNetwork {
        void onSuccess(@NonNull String response, int code);

        void onFailure(@NonNull String message, boolean isConnectionError, int code);
    }

    /**
     * Timeouts of 60 seconds each for read, write and connect; retryOnConnectionFailure lets
     * OkHttp retry on connection problems before onFailure is reached.
     */
    private static OkHttpClient configureClient() {
        httpClientBuilder.readTimeout(60, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(60, TimeUnit.SECONDS);
        httpClientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        httpClientBuilder.retryOnConnectionFailure(true);

        return httpClientBuilder.build();
    }

    /**
     * Headers used for login: the "isWMS" preference, default false, picks the app_name header
     * value, either "WMS" or "LDS".
     */
    private static Headers getHeaders(@NonNull Context context) {
        Boolean isWMSP = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isWMS", false);
        Log.i("isWMSP:", isWMSP + "");

        String appName="LDS";
        if(isWMSP){
            appName="WMS";
        }
        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.set("Content-Type", "application/json");
        headersBuilder.set("app_name",appName);
        return headersBuilder.build();
    }

    /**
     * Only a content type and no token, so no credentials go to the store host; the context is not
     * used.
     */
    private static Headers getHeadersVersionPlayStore(@NonNull Context context) {
        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.set("Content-Type", "application/json");
        return headersBuilder.build();
    }

    /**
     * The token is read from default shared preferences on every call, so a request built after
     * the stored value changes carries the new one. An unset token yields the header "Bearer "
     * with nothing after it.
     */
    private static Headers getAccessHeaders(@NonNull Context context) {
        Headers.Builder headersBuilder = new Headers.Builder();
        String accessToken = PreferenceManager.getDefaultSharedPreferences(context).getString("access_token", "");
        // the token itself is not logged, only whether one is set
        LogCustom.i("accessToken"," "+((accessToken == null || accessToken.isEmpty()) ? "" : "***"));
        headersBuilder.set("Authorization", "Bearer " + accessToken);
        headersBuilder.set("Content-Type", "application/json");
        return headersBuilder.build();
    }

    @NonNull
    public static void profileWorker(@NonNull final Context context, String body, OKHttpNetwork callBack) {
        RequestBody requestBody = RequestBody.create(MEDIA_JSON, body != null ? body : "");

        Log.e("body"," "+body);
        // No post() call, so this is a GET; the body is only logged and never sent, including on a
        // retry, because isPost is false.
        Request request = new Request.Builder().headers(getAccessHeaders(context)).url("https://auth-api.fleetapp.example/worker/api/profile/workers").build();
        Log.e("urlprofileWorker"," "+request.url());
        execute(context,request,callBack,"https://auth-api.fleetapp.example/worker/api/profile/workers", requestBody, false);


    }

    @NonNull
    public static void appCompanySetting(@NonNull final Context context, String body, OKHttpNetwork callBack) {
        RequestBody requestBody = RequestBody.create(MEDIA_JSON, body != null ? body : "");

        Log.e("body"," "+body);
        // Also a GET, so the body string passed in is not sent.
        Request request = new Request.Builder().headers(getAccessHeaders(context)).url("https://auth-api.fleetapp.example/api/application_company_settings").build();
        Log.e("urlprofileWorker"," "+request.url());
        execute(context,request,callBack,"https://auth-api.fleetapp.example/api/application_company_settings", requestBody, false);


    }

    @NonNull
    public static void batchUpdate(@NonNull final Context context, String body, OKHttpNetwork callBack) {
        RequestBody requestBody = RequestBody.create(MEDIA_JSON, body != null ? body : "");

        Log.e("body"," "+body);
        // A POST, and isPost true makes a token-refresh retry post the same body again.
        Request request = new Request.Builder().headers(getAccessHeaders(context)).url("https://lds-api.fleetapp.example/api/orders/assign/order").post(requestBody).build();
        Log.e("urlbatchUpdate"," "+request.url());
        execute(context,request,callBack,"https://lds-api.fleetapp.example/api/orders/assign/order", requestBody, true);
    }

    @NonNull
    public static void fetchJobList(@NonNull final Context context,  String start_date,  String end_date, String order_status,String search, OKHttpNetwork callBack) {
        RequestBody requestBody = RequestBody.create(MEDIA_JSON, "");

        // All four filters go into the query string through ExtendedString; the request is a GET,
        // so the empty body is never sent.
        String url= "https://lds-api.fleetapp.example"+ ExtendedString.getString("/api/workers/me/orders?sort=date&start_date=%s&end_date=%s&page=0&take=9999&pagination_by_date=true&order_status=%s&is_admin=false&search=%s",new String[]{start_date,end_date, order_status,search});

        Request request = new Request.Builder().headers(getAccessHeaders(context)).url(url).build();
        Log.e("urlfetchJobList"," "+request.url());

        execute(context,request,callBack,url, requestBody, false);
    }

    @NonNull
    public static void driverLogin(@NonNull final Context context, String body, OKHttpNetwork callBack) {
        RequestBody requestBody = RequestBody.create(MEDIA_JSON, body != null ? body : "");
        // the body holds the password, so only its size is logged
        Log.e("body"," "+(body != null ? body.length() : 0));
        // Login uses the app-name headers, not the access token.
        Request request = new Request.Builder().headers(getHeaders(context)).url("https://auth-api.fleetapp.example/api/login").post(requestBody).build();
        Log.e("urldriverLogin"," "+request.url());

        // Routed through executeLogin, so a 401 here goes straight to onFailure with no refresh
        // attempt.
        executeLogin(context,request,callBack,"https://auth-api.fleetapp.example/api/login", requestBody, true);
    }

    @NonNull
    public static void driverUpdateLocation(@NonNull final Context context, String body, OKHttpNetwork callBack) {
        RequestBody requestBody = RequestBody.create(MEDIA_JSON, body != null ? body : "");

        Log.e("body"," "+body);
        // Location updates go to a separate host and port from the other endpoints, but still
        // carry the bearer token.
        Request request = new Request.Builder().headers(getAccessHeaders(context)).url("https://203.0.113.10:3000/api/locations").post(requestBody).build();
        Log.e("driverUpdateLocation"," "+request.url());

        execute(context,request,callBack,"https://203.0.113.10:3000/api/locations", requestBody, true);
    }

    @NonNull
    public static void driverLogout(@NonNull final Context context, String body, OKHttpNetwork callBack) {
        RequestBody requestBody = RequestBody.create(MEDIA_JSON, body != null ? body : "");
        Log.e("body"," "+body);
        // POST with the access token; a 401 triggers one refresh and retry like the other execute
        // calls.
        Request request = new Request.Builder().headers(getAccessHeaders(context)).url("https://auth-api.fleetapp.example/api/logout").post(requestBody).build();
        LogCustom.i("driverLogout",request.url());
        execute(context,request,callBack,"https://auth-api.fleetapp.example/api/logout", requestBody, true);
    }

    @NonNull
    public static void getJobStepDetails(@NonNull final Context context, @NonNull int job_step_id,OKHttpNetwork callBack) {
        RequestBody requestBody = RequestBody.create(MEDIA_JSON, "");
        // The integer id is placed into the path, for example 42 gives "/api/job_steps/42".
        String url= "https://lds-api.fleetapp.example"+ExtendedString.getString("/api/job_steps/%s",new String[]{String.valueOf(job_step_id)});
        Request request = new Request.Builder().headers(getAccessHeaders(context)).url(url).build();
        Log.e("urlfetchJobList"," "+request.url());

        execute(context,request,callBack,url, requestBody, false);
    }

    @NonNull
    public static void getJobOrderDetails(@NonNull final Context context, @NonNull int job_order_id,OKHttpNetwork callBack) {
        RequestBody requestBody = RequestBody.create(MEDIA_JSON, "");
        // Same GET pattern as getJobStepDetails, keyed by the order id.
        String url= "https://lds-api.fleetapp.example"+ExtendedString.getString("/api/orders/%s",new String[]{String.valueOf(job_order_id)});
        Request request = new Request.Builder().headers(getAccessHeaders(context)).url(url).build();
        Log.e("urlfetchJobList"," "+request.url());

        execute(context,request,callBack,url, requestBody, false);
    }

    @NonNull
    public static void uploadImageBase64ForUrl(@NonNull final Context context, String body, OKHttpNetwork callBack) {
        RequestBody requestBody = RequestBody.create(MEDIA_JSON, body != null ? body : "");

        Log.e("body"," "+body);
        // Sends the image as base64 text inside a JSON body, not as MEDIA_IMAGE; the whole string
        // is logged.
        Request request = new Request.Builder().headers(getAccessHeaders(context)).url("https://auth-api.fleetapp.example/api/upload_base64").post(requestBody).build();
        Log.e("urlbatchUpdate"," "+request.url());
        execute(context,request,callBack,"https://auth-api.fleetapp.example/api/upload_base64", requestBody, true);
    }

    @NonNull
    public static void getVersionFromPlayStore(@NonNull final Context context, String body, OKHttpNetwork callBack) {
        RequestBody requestBody = RequestBody.create(MEDIA_JSON, body != null ? body : "");
        Log.e("body"," "+body);
        // Fetches the public store page with a GET; the HTML text is passed to onSuccess for the
        // caller to read.
        Request request = new Request.Builder().headers(getHeadersVersionPlayStore(context)).url("https://play.google.com/store/apps/details?id=com.tallalin.taskme").build();
        Log.e("getVersionFromPlayStore"," "+request.url());

        executeLogin(context,request,callBack,"https://play.google.com/store/apps/details?id=com.tallalin.taskme", requestBody, true);
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    private static void executeLogin(@NonNull final Context mContext, @NonNull final Request request, OKHttpNetwork okHttpCallBack, String url, RequestBody body, boolean isPost) {

        // Builds a new client for this single call from the shared builder.
        OkHttpClient client = configureClient();

        // only header names are logged so the authorization value stays out of the log
        LogCustom.i("headers",request.headers().names());
        LogCustom.i("url request",url);

        // enqueue returns at once; the result arrives later on a background thread through the
        // callbacks below.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                String message = e.getMessage();
                LogCustom.i("onFailureClient", message);

                // connection and host resolution errors are reported with code 876
                if (message != null && !message.equalsIgnoreCase("")) {
                    // Matches fixed substrings of the exception message, so errors worded
                    // differently, such as timeouts, get code 0.
                    boolean isErrorFail1 = message.contains("failed to connect");
                    boolean isErrorFail2 = message.contains("Unable to resolve host");

                    if(isErrorFail1 || isErrorFail2){
                        okHttpCallBack.onFailure(message, true, Constants.CANNOT_RESOLVE_HOST);
                    }else{
                        okHttpCallBack.onFailure(message, true, 0);
                    }

                } else {
                    okHttpCallBack.onFailure(message, true, 0);
                }

                // Cancels the call after the failure has been reported.
                call.cancel();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // string() reads and closes the whole body, so it cannot be read a second time.
                String responseString = response.body().string();
                int code = response.code();

                // a login response holds the tokens, so only its size is logged
                LogCustom.i("onResponseClient", responseString.length());
                // Used by driverLogin and getVersionFromPlayStore, which have no refresh path; any
                // non-2xx code, including 401, goes to onFailure with the body.
                LogCustom.i("onResponseCode", code);

                // isSuccessful is true for codes 200 to 299.
                if (response.isSuccessful()) {
                    Log.i("success","in");
                    okHttpCallBack.onSuccess(responseString, code);

                } else {
                    LogCustom.i("failed", "onFailure");
                    okHttpCallBack.onFailure( responseString, false, code);
                }
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    private static void execute(@NonNull final Context mContext, @NonNull final Request request, OKHttpNetwork okHttpCallBack, String url, RequestBody body, boolean isPost) {

        // Same flow as executeLogin, with an extra branch for an unauthorized first attempt.
        OkHttpClient client = configureClient();

        // only header names are logged so the authorization value stays out of the log
        LogCustom.i("headers",request.headers().names());
        LogCustom.i("url request",url);


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                String message = e.getMessage();
                LogCustom.i("onFailureClient", message);

                // connection and host resolution errors are reported with code 876
                if (message != null && !message.equalsIgnoreCase("")) {
                    boolean isErrorFail1 = message.contains("failed to connect");
                    boolean isErrorFail2 = message.contains("Unable to resolve host");

                    if(isErrorFail1 || isErrorFail2){
                        okHttpCallBack.onFailure(message, true, Constants.CANNOT_RESOLVE_HOST);
                    }else{
                        okHttpCallBack.onFailure(message, true, 0);
                    }

                } else {
                    okHttpCallBack.onFailure(message, true, 0);
                }

                call.cancel();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responseString = response.body().string();
                int code = response.code();

                // Unlike executeLogin, the full response body is logged here.
                LogCustom.i("onResponseClient", responseString);
                LogCustom.i("onResponseCode", code);

                if (response.isSuccessful()) {
                    Log.i("success","in");
                    okHttpCallBack.onSuccess(responseString, code);

                }else if (response.code() == Constants.STATUS_RESPONSE_UNAUTHORIZED && request.tag() == null) {
                    // refresh the token, then repeat the request once with the new access headers;
                    // the repeat is tagged, so a second 401 goes to onFailure
                    try {
                        // Runs the refresh asynchronously; the result of the original call is sent
                        // to the caller only through the branches below.
                        RefreshTokenOkHttp.refreshToken(mContext, new RefreshTokenOkHttp.RefreshTokenOKHttpNetwork() {
                            @Override
                            public void onSuccess(@NonNull String response, int code) {
                                // The request sent again is built below from url, body and isPost,
                                // not from the original request object.
                                request.newBuilder().headers(getAccessHeaders(mContext));
                                LogCustom.i("headersRefreshToken",request.headers().names());
                                LogCustom.i("headersRefreshToken",request.newBuilder().headers(getAccessHeaders(mContext)));
                                // This local name hides the captured original request inside this
                                // callback.
                                Request request;
                                if (isPost) {
                                    // The retry uses this method's url and body parameters, so a
                                    // caller must pass the same url and body it put into the
                                    // original request.
                                    request = new Request.Builder().headers(getAccessHeaders(mContext)).url(url).post(body).tag("refreshed").build();
                                } else {
                                    request = new Request.Builder().headers(getAccessHeaders(mContext)).url(url).tag("refreshed").build();
                                }

                                // The retry goes through execute again and reaches the caller's
                                // callback; its tag sends a second 401 to the final else branch.
                                execute(mContext, request,okHttpCallBack,url, body, isPost);
                            }

                            @Override
                            public void onFailure(@NonNull String message, boolean isConnectionError, int errorCode) {
                                // A failed refresh is always reported with isConnectionError
                                // false, even if the refresh itself failed for network reasons.
                                okHttpCallBack.onFailure( message, false, errorCode);
                            }
                        });

                    }catch (Exception e) {
                        // If refreshToken throws here, the caller's callback is never called for
                        // this request.
                        e.printStackTrace();
                    }


                } else{
                    LogCustom.i("failed", "onFailure");
                    // Any other non-2xx response, including a 401 on the tagged retry, is passed
                    // on with its body and code.
                    okHttpCallBack.onFailure( responseString, false, code);
                }
            }
        });
    }

}
