/*
 * Describes one HTTP request through paired getters and setters for verb, URL, default query
 * parameters, headers, body, login flag and result callback; only the file path has no setter.
 */
package app.daldeto.httpService.model;

import android.util.Pair;

import app.daldeto.httpService.listeners.OnRESTResultCallback;

import java.util.List;

/**
 * Contract for an http request
 */
public interface IHttpConnection {

	int getHttpVerb();
	void setHttpVerb(int httpVerb);

	String getUrl();
	void setUrl(String url);

	List<Pair<String, String>> getDefaultUriQueryParams();
	void setDefaultUriQueryParams(List<Pair<String, String>> defaultUriQueryParams);

	List<Pair<String, String>> getHeaders();
	void setHeaders(List<Pair<String, String>> headers);

	String getBodyData();
	void setBodyData(String data);

	String getFilePath();

	/**
	 * A boxed Boolean, so callers may get null as well as true or false.
	 */
	Boolean getLoginRequired();
	void setLoginRequired(Boolean loginRequired);

	OnRESTResultCallback getCallback();
	void setCallback(OnRESTResultCallback callback);
}
