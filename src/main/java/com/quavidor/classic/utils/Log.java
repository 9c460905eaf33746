/*
 * Routes app logging to android.util.Log, but only some overloads write anything. The debug and
 * verbose overloads have empty bodies, as do the String-message overloads of error and warning,
 * with or without a Throwable, so their input is dropped. info with a String always prints, while
 * the varargs info, warning and error overloads go through log, which prints only when the tag is
 * loggable at that level.
 */
package com.quavidor.classic.utils;

public class Log {

    public static void d(String tag, String message) {

    }

    public static void d(String tag, String message, Throwable t) {

    }

    public static void d(String tag, Object... messages) {

    }

    public static void e(String tag, String message) {

    }

    public static void e(String tag, String message, Throwable t) {

    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void i(String tag, Object... messages) {
        log(tag, android.util.Log.INFO, null, messages);
    }

    public static void v(String tag, String message) {

    }

    public static void v(String tag, Object... messages) {

    }

    public static void w(String tag, String message) {

    }

    public static void w(String tag, String message, Throwable t) {

    }

    public static void w(String tag, Object... messages) {
        log(tag, android.util.Log.WARN, null, messages);
    }

    public static void w(String tag, Throwable t, Object... messages) {
        log(tag, android.util.Log.WARN, t, messages);
    }

    /**
     * Overload choice matters here: e(tag, "text") binds to the empty String overload, while
     * e(tag, "a", 5) binds to this one and can print.
     */
    public static void e(String tag, Object... messages) {
        log(tag, android.util.Log.ERROR, null, messages);
    }

    public static void e(String tag, Throwable t, Object... messages) {
        log(tag, android.util.Log.ERROR, t, messages);
    }

    /**
     * A single argument with no throwable is printed as is; otherwise the arguments are joined
     * with no separator and any stack trace follows on a new line, so ("Count ", 3) prints "Count
     * 3".
     */
    public static void log(String tag, int level, Throwable t, Object... message) {
        if (android.util.Log.isLoggable(tag, level)) {
            String messageString;
            if (t == null && message != null && message.length == 1) {
                messageString = String.valueOf(message[0]);
            } else {
                StringBuilder sb = new StringBuilder();
                if (message != null) {
                    for (Object m : message) {
                        sb.append(m);
                    }
                }

                if (t != null) {
                    sb.append("\n").append(android.util.Log.getStackTraceString(t));
                }

                messageString = sb.toString();
            }

            android.util.Log.println(level, tag, messageString);
        }
    }

}
