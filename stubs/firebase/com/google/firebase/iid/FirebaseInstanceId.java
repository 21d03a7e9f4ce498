// Stand-in for the push service's instance id, which no registry here serves pre-AndroidX and which
// needs the vendor's servers: a plain stand-in. The token is a random id made once per install and
// kept in the app's own preferences.
package com.google.firebase.iid;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Gives a local random UUID at once; the real one returns a server-issued token, or null until
     * one is fetched.
     */
    public synchronized String getToken() {
        SharedPreferences pref = application().getSharedPreferences("instance_id", 0);
        String token = pref.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            pref.edit().putString("token", token).commit();
        }
        return token;
    }

    /** getInstance takes no context, so the running application is asked for. */
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
