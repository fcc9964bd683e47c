/*
 * Holds the app's custom permission name as a constant string.
 */
package com.android.hsyApp;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.android.hsyApp.permission.JPUSH_MESSAGE";
    }
}
