package app.daldeto.httpService.listeners;

/**
 * The Interface OnRESTResultCallback.
 */
public interface OnRESTResultCallback
{
	
	/**
	 * On rest result.
	 * 
	 * @param dataType
	 *            the data type
	 * @param serviceID
	 *            the service id
	 * @param data
	 *            the data
	 */
	public void onRESTResult(final int dataType,
			final int serviceID,
			final String data);
}
