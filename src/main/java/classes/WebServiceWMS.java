/*
 * Mirrors WebService step for step. The only differences are the base address prefixed to every
 * path and the tag on the first constructor's log line. Each overload formats the path template
 * with any extra arguments and creates an HttpConnection from a string body, a JSON body or a
 * parameter string. When a header list is given, the overload appends the fixed non-null pairs to
 * it and then attaches it.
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

public class WebServiceWMS {
    public final int mMethod;
    public final String mUrl;
    /**
     * Null for the two-argument constructor. Otherwise these pairs are copied into each caller's
     * header list.
     */
    public final Pair<String, String>[] mPairs;

    public WebServiceWMS(String url, int method) {
        mMethod = method;
        mPairs = null;
        mUrl = "https://warehouse-api.example" + url;
        LogCustom.i(mUrl, "mUrl");
        LogCustom.i("https://warehouse-api.example", "Constants.SAAS_SERVER_WMS");
    }

    public WebServiceWMS(String url, int method, Pair<String, String>... pairs) {
        mMethod = method;
        mPairs = pairs;
        mUrl = "https://warehouse-api.example" + url;
    }

    /**
     * Returns null when the callback check in JavaOp.ifNullThenLog trips. Otherwise it logs the
     * final URL and the connection's body.
     */
    public HttpConnection getHttpConnection(List<Pair<String, String>> header, String body, OnRESTResultCallback onRESTResultCallback, Object... objects) {
        if (JavaOp.ifNullThenLog(onRESTResultCallback))
            return null;
        String url;
        // For a path "/stock/%s" and objects {"A1"}, the URL ends "/stock/A1". An empty or null
        // objects array leaves mUrl as it is, literal % signs included.
        if (JavaOp.isArrayNullOrEmpty(objects))
            url = mUrl;
        else
            url = String.format(mUrl,objects);
        LogCustom.i(url,"url");
        HttpConnection httpConnection = new HttpConnection(url, mMethod, body, onRESTResultCallback);
        Log.i("","http connection body:"+httpConnection.getBodyData());
        // Adding to the caller's list means reusing one list across calls stacks duplicate fixed
        // pairs. A null list leaves the connection without headers.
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
     * No callback check here, so a null callback is passed straight into HttpConnection.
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
     * Both the callback and param must pass the JavaOp check, or null is returned.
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
        // This HttpConnection constructor expects param before the method code.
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
        // With mUrl ending "/stock" and method 1, this gives "url: <base>/stock --- method: 1".
        return String.format("url: %s --- method: %d", mUrl, mMethod);
    }
}
