/*
 * Logs in to an authentication endpoint with the stored credentials, device details and push
 * token, then saves the returned access and refresh tokens in the default shared preferences.
 * refreshToken builds the JSON body and the POST request, using getHeaders for its headers, and
 * hands it to execute. execute sends it asynchronously on a client built from the shared static
 * builder. Results reach the RefreshTokenOKHttpNetwork listener from OkHttp's background callback,
 * not the calling thread. onSuccess fires only after the token JSON has been read and written;
 * every other outcome goes to onFailure.
 */
package com.tallalin.taskme.OkHttpRequest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zennorix.mobileprinter.Utils.LogCustom;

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

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenOkHttp {

    /**
     * Callback pair for a login attempt; onSuccess receives the raw response body and its HTTP
     * status once both tokens have been committed to preferences.
     */
    public interface RefreshTokenOKHttpNetwork{
        void onSuccess(String body,int code) ;
        /**
         * isConnectionError is true for transport failures, which carry code 0, and false for non-2xx
         * responses and 2xx responses without the tokens, which carry the HTTP status and the raw
         * response body.
         */
        void onFailure(String message,boolean isConnectionError,int code) ;
    }




    /**
     * One builder shared by every request; configureClient reapplies the same settings to it and
     * builds from it, so every client gets identical timeouts.
     */
    private static OkHttpClient.Builder httpClientBuilder ;
    private static String PREFS_NAME = "MyPrefsFile";

    static {
        httpClientBuilder = new OkHttpClient.Builder();
    }



    /**
     * Builds a new OkHttpClient for each request from the shared builder: 10 s read and write
     * timeouts, 30 s connect timeout, with retry on connection failure.
     */
    private static OkHttpClient configureClient(){
        httpClientBuilder.readTimeout(10, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(10, TimeUnit.SECONDS);
        httpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.retryOnConnectionFailure(true);
        return httpClientBuilder.build();
    }


    /**
     * app_name is "WMS" when the isWMS preference is true and "LDS" otherwise; a missing
     * preference counts as false. Each call builds its own headers.
     */
    private static Headers getHeaders(@NonNull Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isWMS = pref.getBoolean("isWMS", false);
        Log.i("isWMSP:",""+isWMS);
        String app_name =isWMS?"WMS":"LDS";
        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.set("Content-Type", "application/json");
        headersBuilder.set("app_name", app_name);

        return headersBuilder.build();
    }

    /**
     * Media type of the request body; getHeaders also sets Content-Type to the same value
     * explicitly.
     */
    private final static MediaType MEDIA_JSON = MediaType.parse("application/json");


    /**
     * Returns at once; the outcome arrives later through the listener. Missing user_name or
     * password preferences are sent as empty strings, together with the grant type "password" and
     * scope "worker".
     */
    @NonNull
    public static void  refreshToken(@NonNull final Context context,final RefreshTokenOKHttpNetwork refreshTokenOKHttpNetwork){
        String body =null;

        JSONObject bodyObject = new JSONObject();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String email = pref.getString("user_name", "");
        String password= pref.getString("password","");
        String androidId=Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String deviceModel = Build.MODEL;
        String deviceManufacturer = Build.MANUFACTURER;
        Log.i("", "google firebase token 11:" + FirebaseInstanceId.getInstance().getToken());
        String google_token;
        // the token may be wrapped in a JSON object; otherwise use it as is
        try {
            Log.i("tokenObject", "tokenObject");
            JSONObject jsonObject = new JSONObject(FirebaseInstanceId.getInstance().getToken());
            google_token = jsonObject.getString("token");
        } catch (Exception e) {
            // Catching Exception covers a plain, non-JSON token string, a JSON object without
            // "token", and a null token.
            google_token = FirebaseInstanceId.getInstance().getToken();
        }
        //store the first token and reuse the stored token when none is available
        if(!pref.contains("googleToken")){ if(google_token != null && !google_token.equalsIgnoreCase("")) pref.edit().putString("googleToken",google_token).commit(); }
        else{ if(google_token == null || google_token.equalsIgnoreCase("")) google_token=pref.getString("googleToken",""); }
        try {
            Log.i("android_id", "is : " + androidId);
            // Android's JSONObject.put removes the key for a null value, so with no current or
            // stored push token, google_token is left out of the body.
            bodyObject
                    .put("email",email)
                    .put("password",password)
                    .put("scope","worker")
                    .put("grant_type","password")
                    .put("device_id",androidId)
                    .put("google_token", google_token)
                    .put("device_manufacturer", deviceManufacturer)
                    .put("device_model", deviceModel)
                    .put("device_platform", "Android")
                    .put("require_design_settings", false);

        } catch (Exception e) {

            // Reporting errors are swallowed; the request is still sent with whatever fields were
            // added before the exception.
            try {
                Crashlytics.logException(e);
            } catch (Throwable e2) {

            }
        }

        body=bodyObject.toString();
        RequestBody requestbody = RequestBody.create(MEDIA_JSON, body!=null? body : "");

        // the body holds the password, so only its size is logged
        Log.e("body"," "+(body!=null? body.length() : 0));


        // Headers come fresh from getHeaders, so a change to the isWMS preference shows up in the
        // next request's app_name.
        Request request = new Request.Builder()
                .headers(getHeaders(context)).url("https://auth-api.example/api/login")
                .post(requestbody)
                .build();

        Log.e("urlrefreshToken"," "+request.url().toString());

        execute(context, request,refreshTokenOKHttpNetwork);
    }



    @NonNull
    private static void execute(@NonNull final Context context, @NonNull Request request, final RefreshTokenOKHttpNetwork okHttpCallBack) {
        OkHttpClient client = configureClient();
        LogCustom.i("headers",request.headers());



        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // IOException.getMessage() may be null, so the listener's onFailure must accept a
                // null message.
                String message = e.getMessage();
                LogCustom.i("onFailureClient",message);
                okHttpCallBack.onFailure(message,true,0);
                call.cancel();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the whole body, so it is read once here and the same
                // text is reused on every branch below.
                String resonseBody = response.body().string();
                int responseCode = response.code();

                // the response holds the tokens, so only the code is logged
                LogCustom.i("onResponseClient",""+responseCode);
                JSONObject result ;
                // isSuccessful means a status from 200 to 299; anything else goes straight to the
                // else branch with the body text as the message.
                if(response.isSuccessful()){
                    if(resonseBody!=null && !resonseBody.isEmpty()) {
                        try {
                            SharedPreferences.Editor editor;
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                            result = new JSONObject(resonseBody);
                            // Expects {"token":{"access_token":...,"refresh_token":...}}; a
                            // missing key throws JSONException, nothing after that point is
                            // stored, and the caller gets onFailure.
                            JSONObject tokenObject = result.getJSONObject("token");
                             editor = pref.edit();
                             editor.putString("access_token",tokenObject.getString("access_token")).commit();
                             editor.putString("refresh_token",tokenObject.getString("refresh_token")).commit();
                             editor.apply();
                            // The listener gets the raw body, not the parsed tokens; callers
                            // either read the tokens from preferences or parse the body again.
                            okHttpCallBack.onSuccess(resonseBody,responseCode);
                        } catch (JSONException e) {
                            LogCustom.e(e);
                            // Crash reporting is wrapped so that a failure there still lets
                            // onFailure below reach the caller.
                            try {
                                Crashlytics.log(responseCode,"refreshToken",resonseBody);
                                Crashlytics.logException(e);
                            } catch (Throwable e2) {

                            }
                            okHttpCallBack.onFailure(resonseBody,false,responseCode);
                        }

                    }else{
                        // A 2xx response with an empty body, for example a 204, is reported as a
                        // failure carrying that status.
                        okHttpCallBack.onFailure(resonseBody,false,responseCode);
                    }

                }else{
                    LogCustom.i("failed","onFailure");
                    okHttpCallBack.onFailure(resonseBody,false,responseCode);

                }

            }
        });
    }


}
