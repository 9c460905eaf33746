/*
 * Reports platform version facts: both era checks return false unconditionally, while the SDK
 * level is read live from Build.VERSION.SDK_INT.
 */
package com.quavidor.classic.utils;

import android.os.Build;

public class AndroidVesrionUtil {

    private AndroidVesrionUtil() {

    }

    public static boolean isBeforeHoneyComb() {
        return false;
    }

    public static boolean isBeforeApi16() {
        return false;
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }


}
