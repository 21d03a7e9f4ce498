package app.daldeto.httpService.listeners;

/**
 * The Interface OnHttpEventListener.
 */
public interface OnHttpEventListener
{

	/**
	 * On request init.
	 */
	public void onRequestInit();

	/**
	 * On request finish.
	 */
	public void onRequestFinish();
}
