package app.daldeto.httpService.services;

import android.content.Context;
import android.os.ResultReceiver;

import app.daldeto.httpService.exceptions.NoInternetConnectionException;
import app.daldeto.httpService.model.IHttpConnection;

/**
 * Contract for sending IHttpConnection requests; both send methods declare
 * NoInternetConnectionException, so callers must handle that case.
 */
public interface IRestManager {

	/**
	 * Returns a boxed Boolean, unlike isLogged, so null is possible.
	 */
	Boolean hasDeviceConnectionToInternet(Context context);

	boolean isLogged();

	boolean logout();

	ResultReceiver getResultReceiver();

	/**
	 * @param request
	 * @throws NoInternetConnectionException
	 */
	void sendRequest(IHttpConnection request) throws NoInternetConnectionException;
	/**
	 * @param requestCode
	 *  An identifier for the request, it will be passed back with the reply.
	 * @param request
	 *  @throws NoInternetConnectionException
	 */
	void sendRequestWithReturn(int requestCode, IHttpConnection request) throws NoInternetConnectionException;
}
