/*
 * Runs login as a chain of three requests, each started only from the previous one's success: the
 * token request, then the worker profile, then the company settings. Every step is a LoginStep,
 * which moves its reply to the UI thread and sends any JSON error or request failure to
 * showLoginError, so a failure at any point stops the chain and closes the progress dialog.
 * Preferences are committed as each step succeeds, so a late failure leaves the earlier values
 * saved. Only the last step opens DrawerActivity and finishes this screen.
 */
package com.tallalin.taskme.Activity.HomeActivity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import classes.AppCompanySettings;
import classes.OrderStatus;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tallalin.taskme.Activity.ErrorHandling.ErrorHandlingResponseCode;
import com.tallalin.taskme.Database.DatabaseHandlerJobs;
import com.tallalin.taskme.OkHttpRequest.OkHttpRequest;
import com.tallalin.taskme.R;
import com.zennorix.mobileprinter.Utils.LogCustom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a worker in: the tokens, the credentials and the worker's profile go to the default
 * preferences, the company's order statuses and rules to the local database, then the drawer opens.
 */
public class LoginActivity extends AppCompatActivity {

    EditText editTextEmail;
    EditText editTextPassword;
    /**
     * Progress dialog kept up for the whole chain; only the last step and showLoginError close it.
     */
    Dialog pdLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);

        pdLogin = new Dialog(LoginActivity.this);
        // Inflated with no parent; the dialog becomes its parent through setContentView.
        View viewLayoutProcess = getLayoutInflater().inflate(R.layout.custom_progress_dialog_process, null);
        ((TextView) viewLayoutProcess.findViewById(R.id.contextProgressDialog)).setText(getResources().getString(R.string.loginLoading));
        pdLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pdLogin.setContentView(viewLayoutProcess);
        pdLogin.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cannot be cancelled, so the screen stays blocked until a step ends the chain.
        pdLogin.setCancelable(false);

        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                driverLogin();
            }
        });
    }

    void driverLogin() {
        // Only the email is trimmed; spaces in the password are sent as typed.
        final String email = editTextEmail.getText().toString().trim();
        final String password = editTextPassword.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(LoginActivity.this, R.string.msgFillEmailAndPassword, Toast.LENGTH_SHORT).show();
            return;
        }

        // the same body that RefreshTokenOkHttp sends when it logs in again
        String googleToken;
        // The token is tried as a JSON object with a "token" key first; plain text, or a null
        // token, makes this throw and the raw value is used.
        try {
            googleToken = new JSONObject(FirebaseInstanceId.getInstance().getToken()).getString("token");
        } catch (Exception e) {
            googleToken = FirebaseInstanceId.getInstance().getToken();
        }
        // Final copy so the inner LoginStep can use it.
        final String google_token = googleToken;
        JSONObject body = new JSONObject();
        try {
            // If the token is null, put drops the google_token key from the body instead of
            // sending a null.
            body.put("email", email)
                    .put("password", password)
                    .put("scope", "worker")
                    .put("grant_type", "password")
                    .put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                    .put("google_token", google_token)
                    .put("device_manufacturer", Build.MANUFACTURER)
                    .put("device_model", Build.MODEL)
                    .put("device_platform", "Android")
                    .put("require_design_settings", false);
        } catch (JSONException e) {
            LogCustom.e(e);
        }

        // Shown before the request starts and kept up through all three steps.
        pdLogin.show();
        OkHttpRequest.driverLogin(getApplicationContext(), body.toString(), new LoginStep() {
            @Override
            void next(String response) throws JSONException {
                // The tokens sit in a nested "token" object; a missing key throws JSONException,
                // which LoginStep reports.
                JSONObject token = new JSONObject(response).getJSONObject("token");
                // commit writes at once, so the tokens are stored before the profile request is
                // sent.
                PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit()
                        .putString("access_token", token.getString("access_token"))
                        .putString("refresh_token", token.getString("refresh_token"))
                        .putString("user_name", email)
                        .putString("password", password)
                        .putString("googleToken", google_token)
                        .commit();
                // Started only from the token step's success, after the tokens are written.
                OkHttpRequest.profileWorker(getApplicationContext(), "", new LoginStep() {
                    @Override
                    void next(String response) throws JSONException {
                        JSONObject worker = new JSONObject(response);
                        // worker_id must be present, since getInt throws without it; the other
                        // values use opt, so a missing one is stored as 0 or false.
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit()
                                .putString("worker_id", String.valueOf(worker.getInt("worker_id")))
                                .putInt("resource_owner_id", worker.optInt("resource_owner_id"))
                                .putBoolean("is_factory", worker.optBoolean("is_factory"))
                                .putBoolean("isManPower", worker.optBoolean("isManPower"))
                                .putBoolean("isWMS", worker.optBoolean("isWMS"))
                                .commit();
                        OkHttpRequest.appCompanySetting(getApplicationContext(), "", new LoginStep() {
                            @Override
                            void next(String response) throws JSONException {
                                // Stored before the dialog closes; a JSON error here reaches
                                // showLoginError while the dialog still shows.
                                saveCompanySettings(new JSONObject(response));
                                pdLogin.dismiss();
                                Intent intent = new Intent(LoginActivity.this, DrawerActivity.class);
                                // Passes on the OrderId this screen was started with, or null when
                                // there was none.
                                intent.putExtra("OrderId", getIntent().getStringExtra("OrderId"));
                                startActivity(intent);
                                // Finished so going back from the drawer does not return to the
                                // login form.
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Each table is emptied and refilled from this reply, so it holds only the statuses and rules
     * just received. A missing array key throws JSONException, which LoginStep turns into the
     * error dialog.
     */
    void saveCompanySettings(JSONObject settings) throws JSONException {
        DatabaseHandlerJobs db = new DatabaseHandlerJobs(LoginActivity.this);
        db.deleteAllDataOrderStatus();
        JSONArray orderStatuses = settings.getJSONArray("order_statuses");
        for (int i = 0; i < orderStatuses.length(); i++) {
            db.updateListingOrderStatus(new OrderStatus(orderStatuses.getJSONObject(i)));
        }
        db.deleteAllDataAppCompanySettings();
        JSONArray rules = settings.getJSONArray("application_company_settings");
        for (int i = 0; i < rules.length(); i++) {
            db.updateAppCompanySettings(new AppCompanySettings(rules.getJSONObject(i)));
        }
    }

    /**
     * Called with the failing reply, or with "", false and 0 after a JSON error; error[0] is the
     * dialog title and error[1] its text.
     */
    void showLoginError(String response, boolean isNetworkError, int responseCode) {
        // The guard skips dismissing a dialog that is already closed.
        if (pdLogin.isShowing()) {
            pdLogin.dismiss();
        }
        String[] error = new ErrorHandlingResponseCode().errorHandlingFromResponseCode(response, isNetworkError, responseCode, getResources());
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(error[0])
                .setContentText(error[1])
                .setConfirmText(getResources().getString(R.string.ok));
        sweetAlertDialog.show();
    }

    /** One call of the login chain: its reply is handled on the UI thread, and any failure shows the error dialog. */
    abstract class LoginStep implements OkHttpRequest.OKHttpNetwork {

        abstract void next(String response) throws JSONException;

        @Override
        public void onSuccess(final String response, int code) {
            // Moved to the UI thread because next works on the dialog and starts activities.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        next(response);
                    } catch (JSONException e) {
                        LogCustom.e(e);
                        showLoginError("", false, 0);
                    }
                }
            });
        }

        @Override
        public void onFailure(final String message, final boolean isConnectionError, final int code) {
            // Same thread hop for failures, so the error dialog is always built on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoginError(message, isConnectionError, code);
                }
            });
        }
    }
}
