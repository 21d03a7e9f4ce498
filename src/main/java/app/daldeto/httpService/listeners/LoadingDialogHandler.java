package app.daldeto.httpService.listeners;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

/**
 * The Class LoadingDialogHandler.
 */
public final class LoadingDialogHandler extends Handler {
    
    /** The Constant HIDE_LOADING_DIALOG. */
    public static final int HIDE_LOADING_DIALOG = 0;
    
    /** The Constant SHOW_LOADING_DIALOG. */
    public static final int SHOW_LOADING_DIALOG = 1;
    
    /** The m loading dialog container. */
    private ProgressBar mLoadingDialogContainer;
    
    /**
     * Instantiates a new loading dialog handler.
     * 
     * @param loadingDialogContainer
     *            the loading dialog container
     */
    public LoadingDialogHandler(final ProgressBar loadingDialogContainer) {
        // The no-argument Handler constructor binds to the creating thread's Looper. Create this
        // on the UI thread, since the view is only touched there.
        this.mLoadingDialogContainer = loadingDialogContainer;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(final Message msg) {
        // Any other what value is ignored.
        if (msg.what == LoadingDialogHandler.SHOW_LOADING_DIALOG) {
            this.mLoadingDialogContainer.setVisibility(View.VISIBLE);
        }
        else if (msg.what == LoadingDialogHandler.HIDE_LOADING_DIALOG) {
            // GONE also frees the bar's layout space, unlike INVISIBLE.
            this.mLoadingDialogContainer.setVisibility(View.GONE);
        }
    }
}
