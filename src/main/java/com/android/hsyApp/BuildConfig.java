package com.android.hsyApp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
