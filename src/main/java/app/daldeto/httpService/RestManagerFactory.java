/*
 * Keeps RestManager creation behind one static method, passing the context and listener straight
 * through; every call builds a new manager.
 */
package app.daldeto.httpService;

import android.content.Context;

import app.daldeto.httpService.listeners.OnHttpEventListener;
import app.daldeto.httpService.services.RestManager;

/**
 * The Class RestManagerFactory.
 */
public final class RestManagerFactory {

    /**
     * Private, so the class is never instantiated and serves only as the holder of the factory
     * method.
     */
    private RestManagerFactory() {
    }

    /**
     * Creates a rest manager that reports the start and end of each request to the listener.
     *
     * @param context an Activity or a Service
     * @param listener the listener, called on the main thread
     * @return the rest manager
     */
    public static RestManager createRestManagerWithHttpEventListener(final Context context, final OnHttpEventListener listener) {
        return new RestManager(context, listener);
    }
}
