package app.daldeto.httpService.listeners;

/**
 * The Interface OnRESTResultCallback.
 */
public interface OnRESTResultCallback
{
	
	/**
	 * On rest result.
	 * 
	 * @param requestCode
	 *            the request code
	 * @param httpStatus
	 *            the HTTP status
	 * @param data
	 *            the data
	 */
	public void onRESTResult(final int requestCode,
			final int httpStatus,
			final String data);
}
