package app.daldeto.httpService.exceptions;

/**
 * The Class NoInternetConnectionException.
 */
public class NoInternetConnectionException extends Exception {
    
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 970452226189062435L;
    
    /**
     * Instantiates a new no internet connection exception.
     */
    public NoInternetConnectionException() {
        // No message, so getMessage() returns null.
        super();
    }
    
    /**
     * Instantiates a new no internet connection exception.
     *
     * @param detailMessage the detail message
     */
    public NoInternetConnectionException(final String detailMessage) {
        super(detailMessage);
    }
    
    /**
     * Instantiates a new no internet connection exception.
     *
     * @param detailMessage the detail message
     * @param throwable the throwable
     */
    public NoInternetConnectionException(final String detailMessage, final Throwable throwable) {
        // Keeps the underlying failure as the cause, so its stack trace is shown with this one.
        super(detailMessage, throwable);
    }
    
    /**
     * Instantiates a new no internet connection exception.
     *
     * @param throwable the throwable
     */
    public NoInternetConnectionException(final Throwable throwable) {
        // The message becomes the cause's toString(), or null when the cause is null.
        super(throwable);
    }
}
