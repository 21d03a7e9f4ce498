/*
 * Exposes one custom permission name as a constant under Manifest.permission.
 */
package com.tallalin.taskme;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.tallalin.taskme.permission.C2D_MESSAGE";
    }
}
