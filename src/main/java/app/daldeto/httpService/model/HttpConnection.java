/*
 * Holds everything one request needs as mutable fields: URL, numeric verb, an optional text body
 * or file path, headers, query params, a login flag and the callback for the reply. The three
 * constructors differ only in how the body arrives; headers, query params and the login flag stay
 * null until their setters run.
 */
package app.daldeto.httpService.model;

import android.util.Pair;

import app.daldeto.httpService.listeners.OnRESTResultCallback;

import org.json.JSONObject;

import java.util.List;

/**
 * The Class HttpConnection: one request for a RestManager.
 */
public class HttpConnection implements IHttpConnection {

    /** 1 = GET, 2 = POST, 3 = PUT. */
    private int mHttpVerb;
    private String mUrl;
    private List<Pair<String, String>> mDefaultUriQueryParams;
    /**
     * Null until setHeaders; RestManager then sends no extra headers.
     */
    private List<Pair<String, String>> mHeaders;
    private String mBodyData;
    private String mFilePath;
    private Boolean mLoginRequired;
    /**
     * RestManager hands every reply, failures included, to this callback on the main thread.
     */
    private OnRESTResultCallback mCallback;

    public HttpConnection(final String url, final int httpVerb, final String bodyData, final OnRESTResultCallback callback) {
        this.mUrl = url;
        this.mHttpVerb = httpVerb;
        this.mBodyData = bodyData;
        this.mCallback = callback;
    }

    public HttpConnection(final String url, final int httpVerb, final JSONObject body, final OnRESTResultCallback callback) {
        // The JSON is turned to text here, so later changes to the object do not reach the
        // request.
        this(url, httpVerb, body == null ? null : body.toString(), callback);
    }

    public HttpConnection(final String url, final String filePath, final int httpVerb, final OnRESTResultCallback callback) {
        // The cast picks the String constructor; a bare null would match both the String and
        // JSONObject overloads and not compile.
        this(url, httpVerb, (String) null, callback);
        this.mFilePath = filePath;
    }

    @Override
    public int getHttpVerb() {
        return mHttpVerb;
    }

    @Override
    public void setHttpVerb(final int httpVerb) {
        this.mHttpVerb = httpVerb;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public void setUrl(final String url) {
        this.mUrl = url;
    }

    @Override
    public List<Pair<String, String>> getDefaultUriQueryParams() {
        return mDefaultUriQueryParams;
    }

    @Override
    public void setDefaultUriQueryParams(final List<Pair<String, String>> defaultUriQueryParams) {
        this.mDefaultUriQueryParams = defaultUriQueryParams;
    }

    @Override
    public List<Pair<String, String>> getHeaders() {
        return mHeaders;
    }

    @Override
    public void setHeaders(final List<Pair<String, String>> headers) {
        this.mHeaders = headers;
    }

    @Override
    public String getBodyData() {
        return mBodyData;
    }

    @Override
    public void setBodyData(final String data) {
        this.mBodyData = data;
    }

    @Override
    public String getFilePath() {
        return mFilePath;
    }

    @Override
    public Boolean getLoginRequired() {
        return mLoginRequired;
    }

    @Override
    public void setLoginRequired(final Boolean loginRequired) {
        this.mLoginRequired = loginRequired;
    }

    @Override
    public OnRESTResultCallback getCallback() {
        return mCallback;
    }

    @Override
    public void setCallback(final OnRESTResultCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public String toString() {
        // Prints only verb, URL and body; headers, query params and the file path are left out.
        return String.format("verb: %d --- url: %s --- body: %s", mHttpVerb, mUrl, mBodyData);
    }
}
