/*
 * Runs each request on a new thread of its own and returns the result through a Handler on the
 * main looper, wrapped in the listener's onRequestInit and onRequestFinish. The connectivity check
 * comes first and throws on the calling thread, so a request without a network reaches neither
 * listener call. onRequestInit runs on the caller's thread; onRequestFinish and the callback run
 * on the main thread, while the worker thread only fills a status and a body.
 */
package app.daldeto.httpService.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Pair;

import app.daldeto.httpService.exceptions.NoInternetConnectionException;
import app.daldeto.httpService.listeners.OnHttpEventListener;
import app.daldeto.httpService.model.IHttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Class RestManager: sends each request over HttpURLConnection on a background thread and
 * hands the reply to the request's callback on the main thread as (request code, HTTP status,
 * body). The body is never null; a request that gets no reply reports status -1.
 */
public class RestManager implements IRestManager {

    private final Context mContext;
    private final OnHttpEventListener mListener;
    /**
     * Bound to the main looper, so replies land on the main thread whichever thread sent the
     * request.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public RestManager(final Context context, final OnHttpEventListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public Boolean hasDeviceConnectionToInternet(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, which counts as offline.
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Requests carry their own Authorization header, so the manager keeps no session.
     */
    @Override
    public boolean isLogged() {
        return false;
    }

    @Override
    public boolean logout() {
        return false;
    }

    /**
     * Replies go to each request's callback, not to a receiver.
     */
    @Override
    public ResultReceiver getResultReceiver() {
        return null;
    }

    @Override
    public void sendRequest(final IHttpConnection request) throws NoInternetConnectionException {
        // Replies sent this way carry request code 0.
        sendRequestWithReturn(0, request);
    }

    @Override
    public void sendRequestWithReturn(final int requestCode, final IHttpConnection request) throws NoInternetConnectionException {
        if (!hasDeviceConnectionToInternet(mContext)) {
            throw new NoInternetConnectionException("No internet connection");
        }
        mListener.onRequestInit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stay -1 and empty if no status arrives; an IOException while reading the body
                // keeps the status but leaves the body empty.
                int status = -1;
                String body = "";
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                    // Verb 1 = GET, 2 = POST, 3 = PUT.
                    String method = request.getHttpVerb() == 2 ? "POST" : request.getHttpVerb() == 3 ? "PUT" : "GET";
                    // Any verb number other than 2 or 3, such as 4, is sent as GET.
                    connection.setRequestMethod(method);
                    if (request.getHeaders() != null) {
                        for (Pair<String, String> header : request.getHeaders()) {
                            // setRequestProperty replaces an earlier value of the same name, so
                            // with duplicate header names the last pair wins.
                            connection.setRequestProperty(header.first, header.second);
                        }
                    }
                    // A GET writes no body: HttpURLConnection would turn it into a POST.
                    if (!method.equals("GET") && request.getBodyData() != null) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        // Sent as UTF-8 bytes; no Content-Type goes out unless a header pair gives
                        // one.
                        out.write(request.getBodyData().getBytes("UTF-8"));
                        out.close();
                    }
                    status = connection.getResponseCode();
                    // getInputStream throws for 4xx and 5xx replies, so those read the error
                    // stream; a null stream there becomes an empty body in read.
                    body = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Copied into finals because the anonymous Runnable may only capture final locals.
                final int httpStatus = status;
                final String data = body;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Finish comes first: a callback may send the next request.
                        mListener.onRequestFinish();
                        request.getCallback().onRESTResult(requestCode, httpStatus, data);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads in 4096-byte chunks into one buffer and decodes it as UTF-8 once at the end, so a
     * character split across two chunks still decodes whole; a null stream gives "".
     */
    private static String read(final InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
