package com.quavidor.classic;

/**
 * Automatic build config
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.quavidor.classic";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "production";
    public static final int VERSION_CODE = 57;
    public static final String VERSION_NAME = "1.3.9.15";
    public static final String BASE_URL = "https://api.example/api/v1/";
    public static final String REGISTRATION_BASE_URL = "https://api.example/api/v4/";

    public static final String BASE_URL_V2 = "https://api.example/api/v2/";
    public static final String BASE_URL_V3 = "https://api.example/api/v3/";
    public static final Boolean buildType = true;
    public static final String chrome_cast_app_id = "YOUR_CAST_APP_ID";
    public static final boolean ENABLE_DEBUG_LOG = false;
    public static final boolean ENABLE_CLASSICAL_PRAMOTION = true;
}
