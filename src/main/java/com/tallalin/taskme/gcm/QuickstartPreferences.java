/*
 * Holds two shared string key constants for registration status.
 */
package com.tallalin.taskme.gcm;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
