/*
 * Sends the app's real requests to a local backend process that is started once for the class.
 * Each test then checks one reply or one effect on the backend. The calls are asynchronous: a
 * Reply collects the OkHttpRequest callback, and await blocks the test thread on its latch. The
 * RestManager test instead pumps the main looper itself. Most tests first call loggedIn, which
 * logs in and stores the returned access token under access_token in the default SharedPreferences
 * before the calls that need a token.
 */
package com.tallalin.taskme.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Pair;

import app.daldeto.httpService.RestManagerFactory;
import app.daldeto.httpService.listeners.OnHttpEventListener;

import classes.CustomerDetails;
import classes.JobOrder;
import classes.JobSteps;

import com.tallalin.taskme.Constants;
import com.tallalin.taskme.OkHttpRequest.OkHttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The app's HTTP layer (OkHttpRequest, RefreshTokenOkHttp, RestManager) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {

    /**
     * These are the application context and its default preferences, the same store the app code
     * reads, so values written here are visible to it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStub.start();
    }

    @AfterClass
    public static void stopBackend() {
        BackendStub.stop();
    }

    /** Waits for one OkHttpRequest reply. */
    static class Reply implements OkHttpRequest.OKHttpNetwork {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Holds the HTTP status in code. body holds the response text on success and the failure
         * message otherwise.
         */
        boolean success;
        int code;
        String body;

        @Override
        public void onSuccess(String response, int code) {
            finish(true, code, response);
        }

        @Override
        public void onFailure(String message, boolean isConnectionError, int code) {
            finish(false, code, message);
        }

        void finish(boolean success, int code, String body) {
            this.success = success;
            this.code = code;
            this.body = body;
            done.countDown();
        }

        Reply await() throws InterruptedException {
            // Fails the test if neither callback arrives within 30 s. It returns this so code or
            // body can be read in the same expression.
            assertTrue("no reply", done.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    private Reply login(String password) throws Exception {
        // Builds the password-grant JSON body for the worker scope that driverLogin sends.
        Reply reply = new Reply();
        OkHttpRequest.driverLogin(context, new JSONObject().put("email", "driver@taskme.example")
                .put("password", password).put("scope", "worker").put("grant_type", "password").toString(), reply);
        return reply.await();
    }

    private void loggedIn() throws Exception {
        // commit writes synchronously, so the token is stored before the next request is made.
        prefs.edit().putString("access_token",
                new JSONObject(login("driver123").body).getJSONObject("token").getString("access_token")).commit();
    }

    @Test
    public void loginReturnsTokensAndAWrongPasswordGets401() throws Exception {
        Reply reply = login("driver123");
        // The login reply nests both tokens under "token".
        JSONObject token = new JSONObject(reply.body).getJSONObject("token");
        assertEquals(200, reply.code);
        assertNotEquals("", token.getString("access_token"));
        assertNotEquals("", token.getString("refresh_token"));

        Reply refused = login("wrong");
        assertEquals(false, refused.success);
        assertEquals(401, refused.code);
    }

    @Test
    public void loginLeavesThePasswordAndTheTokenOutOfTheLog() throws Exception {
        // Clearing first leaves only this login's log lines. Each message is then searched for
        // both the password and the issued token, and String.valueOf turns a null message into
        // "null" instead of throwing.
        ShadowLog.clear();
        String accessToken = new JSONObject(login("driver123").body).getJSONObject("token").getString("access_token");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).contains("driver123") || String.valueOf(item.msg).contains(accessToken));
        }
    }

    @Test
    public void loginAndTheCallsThatCarryTheTokenGoOverTls() throws Exception {
        // BackendStub.start set this to the backend's port; the saved value is put back in
        // finally.
        String plainProxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing listens there, so no plain http gets through
        try {
            // With the plain proxy port dead, only https traffic still reaches the backend through
            // https.proxyPort, so each 200 below means the request went over TLS.
            loggedIn();
            Reply location = new Reply();
            OkHttpRequest.driverUpdateLocation(context, "{\"latitude\":1.3,\"longitude\":103.8}", location);
            assertEquals(200, location.await().code);
            Reply order = new Reply();
            OkHttpRequest.getJobOrderDetails(context, 101, order);
            assertEquals(200, order.await().code);
        } finally {
            System.setProperty("http.proxyPort", plainProxyPort);
        }
    }

    @Test
    public void aTokenTheBackendDidNotIssueLogsInAgainAndRepeatsTheCall() throws Exception {
        // The backend rejects "forged". A 200 carrying order 101, together with a changed stored
        // token, shows the call logged in again with the stored user_name and password and then
        // repeated the request.
        prefs.edit().putString("access_token", "forged").putString("user_name", "driver@taskme.example")
                .putString("password", "driver123").commit();
        Reply reply = new Reply();
        OkHttpRequest.getJobOrderDetails(context, 101, reply);

        assertEquals(200, reply.await().code);
        assertEquals(101, new JobOrder(new JSONObject(reply.body)).getOrderId());
        assertNotEquals("forged", prefs.getString("access_token", ""));
    }

    @Test
    public void jobListOfADayHoldsOnlyThatDaysOrdersInTheAskedStatuses() throws Exception {
        loggedIn();
        // Today's yyyy-MM-dd date is both the start and the end of the range, and "2,6" lists the
        // status ids asked for.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Reply reply = new Reply();
        OkHttpRequest.fetchJobList(context, today, today, "2,6", "", reply);

        // The reply is an array of groups, each with a jobs array of days, each with a job array
        // of orders, and all three levels are walked.
        JSONArray groups = new JSONArray(reply.await().body);
        TreeSet<String> jobs = new TreeSet<>();
        for (int g = 0; g < groups.length(); g++) {
            JSONArray days = groups.getJSONObject(g).getJSONArray("jobs");
            for (int d = 0; d < days.length(); d++) {
                JSONArray job = days.getJSONObject(d).getJSONArray("job");
                for (int j = 0; j < job.length(); j++) {
                    JobOrder order = new JobOrder(job.getJSONObject(j));
                    assertTrue(order.getDropOffDate().startsWith(today));
                    // A TreeSet of "id:status" strings sorts the entries, so the comparison does
                    // not depend on reply order.
                    jobs.add(order.getOrderId() + ":" + order.getOrderStatusId());
                }
            }
        }
        assertEquals("[101:2, 102:2, 103:6]", jobs.toString());
    }

    @Test
    public void batchUpdateChangesWhatTheNextGetOfThatOrderReturns() throws Exception {
        loggedIn();
        Reply update = new Reply();
        // Each data entry names its orders by id and carries a new order status plus, per job
        // step, a step status and a delivery attempt with receiver and note.
        OkHttpRequest.batchUpdate(context, "{\"data\":[{\"id\":[\"111\"],\"order_status_id\":4,\"job_steps\":[{\"job_step_id\":1111,"
                + "\"job_step_status_id\":3,\"order_attempts\":[{\"received_by\":\"Mr Sim\",\"note\":\"At the door\"}]}]}]}", update);
        assertEquals(200, update.await().code);

        Reply reply = new Reply();
        OkHttpRequest.getJobOrderDetails(context, 111, reply);
        JobOrder order = new JobOrder(new JSONObject(reply.await().body));
        assertEquals(4, order.getOrderStatusId());
        for (JobSteps step : order.getJobStepsArrayList()) {
            // Step 1111 is the one the update touched, so its status and first attempt's receiver
            // are compared.
            if (step.getId() == 1111) {
                assertEquals(3, step.getJob_step_status_id());
                assertEquals("Mr Sim", step.getmOrderAttemptsList().get(0).getReceived_by());
            }
        }
    }

    @Test
    public void customersCallOverHttpsArrives() throws Exception {
        loggedIn();
        List<Pair<String, String>> headers = new ArrayList<>();
        // This path takes its headers as an argument, so the bearer token is read from prefs and
        // added here.
        headers.add(Pair.create("Authorization", "Bearer " + prefs.getString("access_token", "")));
        final List<String> replies = new ArrayList<>();
        RestManagerFactory.createRestManagerWithHttpEventListener(context, new OnHttpEventListener() {
            @Override
            public void onRequestInit() {
            }

            @Override
            public void onRequestFinish() {
            }
        }).sendRequest(Constants.WEB_SERVICE_GET_COMPANY_NAME.getHttpConnection(headers, "",
                (requestCode, httpStatus, body) -> replies.add(httpStatus + " " + body), ""));
        // Polls for up to 30 s, sleeping 20 ms and idling the main looper each round so that
        // anything the request posted there can run.
        for (long end = System.currentTimeMillis() + 30000; replies.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(replies.toString(), replies.get(0).startsWith("200 "));
        // substring(4) drops the three-digit status and its space. The first element of the
        // "result" array is then read as a customer.
        JSONObject first = new JSONObject(replies.get(0).substring(4)).getJSONArray("result").getJSONObject(0);
        assertEquals("Acme Parts", new CustomerDetails(first).getCompany_name());
    }
}
