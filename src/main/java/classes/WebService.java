/*
 * Describes one REST endpoint as a path on a fixed base address, an HTTP method code and optional
 * fixed header pairs, and builds HttpConnection objects for it. Each getHttpConnection overload
 * fills the path template with String.format when extra arguments are given. It then creates the
 * connection with a string body, a JSON body or a parameter string. When a header list is passed,
 * the endpoint's non-null fixed pairs are appended to that list before it is attached.
 */
package classes;

import android.util.Log;
import android.util.Pair;

import app.daldeto.httpService.listeners.OnRESTResultCallback;
import app.daldeto.httpService.model.HttpConnection;

import com.zennorix.mobileprinter.Utils.JavaOp;
import com.zennorix.mobileprinter.Utils.LogCustom;

import java.util.List;

import org.json.JSONObject;

public class WebService {
    public final int mMethod;
    public final String mUrl;
    /**
     * Stays null when the two-argument constructor is used. Otherwise the pairs are added to the
     * caller's header list on every build.
     */
    public final Pair<String, String>[] mPairs;

    public WebService(String url, int method) {
        mMethod = method;
        mPairs = null;
        // The path is appended to the base, so a path such as "/orders/%d" becomes a format
        // template filled in by getHttpConnection.
        mUrl = "https://logistics-api.example" + url;
        LogCustom.i(mUrl, "mUrl");
        LogCustom.i("https://logistics-api.example", "Constants.SAAS_SERVER_LDS");
    }

    public WebService(String url, int method, Pair<String, String>... pairs) {
        mMethod = method;
        mPairs = pairs;
        mUrl = "https://logistics-api.example" + url;
    }

    /**
     * Returns null without building anything when JavaOp.ifNullThenLog reports the callback.
     */
    public HttpConnection getHttpConnection(List<Pair<String, String>> header, String body, OnRESTResultCallback onRESTResultCallback, Object... objects) {
        if (JavaOp.ifNullThenLog(onRESTResultCallback))
            return null;
        String url;
        // With objects {42} and the template ending "/orders/%d", the URL ends "/orders/42". With
        // no objects, mUrl is used unformatted. Too few arguments for the placeholders makes
        // String.format throw.
        if (JavaOp.isArrayNullOrEmpty(objects))
            url = mUrl;
        else
           url = String.format(mUrl,objects);
        LogCustom.i(url,"url");
        HttpConnection httpConnection = new HttpConnection(url, mMethod, body, onRESTResultCallback);
        Log.i("","http connection body:"+httpConnection.getBodyData());
        // The caller's list itself is modified, so passing the same list to a second call adds the
        // fixed pairs to it again. With a null list, no headers are set at all.
        if (header != null) {
            if (!JavaOp.isNullOrEmpty(mPairs)) {
                for (Pair<String, String> pair:
                        mPairs) {
                    if (!JavaOp.ifNullThenLog(pair))
                        header.add(pair);
                }
            }
            httpConnection.setHeaders(header);
        }
        return httpConnection;
    }

    /**
     * Unlike the other two overloads, this one builds the connection even when the callback is
     * null.
     */
    public HttpConnection getHttpConnection(List<Pair<String, String>> header, JSONObject jsonObject, OnRESTResultCallback onRESTResultCallback, Object... objects) {
        String url;
        if (JavaOp.isArrayNullOrEmpty(objects))
            url = mUrl;
        else
            url = String.format(mUrl,objects);
        HttpConnection httpConnection = new HttpConnection(url, mMethod, jsonObject, onRESTResultCallback);
        if (header != null) {
            if (!JavaOp.isNullOrEmpty(mPairs)) {
                for (Pair<String, String> pair:
                        mPairs) {
                    if (!JavaOp.ifNullThenLog(pair))
                        header.add(pair);
                }
            }
            httpConnection.setHeaders(header);
        }
        return httpConnection;
    }

    /**
     * Stops with null when the callback or param fails the JavaOp check.
     */
    public HttpConnection getHttpConnection(List<Pair<String, String>> header, OnRESTResultCallback onRESTResultCallback, String param, Object... objects) {
        if (JavaOp.ifNullOrEmptyThenLog(onRESTResultCallback,param))
            return null;
        String url;
        if (JavaOp.isArrayNullOrEmpty(objects))
            url = mUrl;
        else
            url = String.format(mUrl,objects);
        LogCustom.i(url,"url");
        // This HttpConnection constructor takes param before the method code, unlike the
        // body-based ones.
        HttpConnection httpConnection = new HttpConnection(url, param, mMethod, onRESTResultCallback);
        if (header != null) {
            if (!JavaOp.isNullOrEmpty(mPairs)) {
                for (Pair<String, String> pair:
                        mPairs) {
                    if (!JavaOp.ifNullThenLog(pair))
                        header.add(pair);
                }
            }
            httpConnection.setHeaders(header);
        }
        return httpConnection;
    }

    @Override
    public String toString() {
        return String.format("url: %s --- method: %d", mUrl, mMethod);
    }
}
