package com.q2.app.core;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.mobile.asb";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "5.8.13";
    public static final int VERSION_CODE = 69;
}
