package com.zalvovan.pushnotification.util;

import android.content.Context;

public class DLog {
    /**
     * Sends a DEBUG log message
     *
     * @param message The message you would like logged.
     */
    public static void d(String message) {
        DLog.d(message, null);
    }

    /**
     * Sends a ERROR log message
     *
     * @param message The message you would like logged.
     */
    public static void e(String message) {
        DLog.e(message, null);
    }

    /**
     * Sends a INFO log message
     *
     * @param message The message you would like logged.
     */
    public static void i(String message) {
        DLog.i(message, null);
    }

    /**
     * Sends a VERBOSE log message
     *
     * @param message The message you would like logged.
     */
    public static void v(String message) {
        DLog.v(message, null);
    }

    /**
     * Sends a WARN log message
     *
     * @param message The message you would like logged.
     */
    public static void w(String message) {
        DLog.w(message, null);
    }

    /**
     * Sends a DEBUG log message
     *
     * @param message The messaged you would like logged.
     * @param context Context of application.
     */
    public static void d(String message, Context context) {
        invokeLog("d", message, context);
    }

    /**
     * Sends a ERROR log message
     *
     * @param message The messaged you would like logged.
     * @param context Context of application.
     */
    public static void e(String message, Context context) {
        invokeLog("e", message, context);
    }

    /**
     * Sends a INFO log message
     *
     * @param message The messaged you would like logged.
     * @param context Context of application.
     */
    public static void i(String message, Context context) {
        invokeLog("i", message, context);
    }

    /**
     * Sends a VERBOSE log message
     *
     * @param message The messaged you would like logged.
     * @param context Context of application.
     */
    public static void v(String message, Context context) {
        invokeLog("v", message, context);
    }

    /**
     * Sends a WARN log message
     *
     * @param message The messaged you would like logged.
     * @param context Context of application.
     */
    public static void w(String message, Context context) {
        invokeLog("w", message, context);
    }

    private static void invokeLog(String methodName, String message, Context context) {
        try {
            String ZALVOVAN_CORE_DLOG = com.zalvovan.util.DLog.FORMAT_TIME_YYYY_MM_DD_HH_MM_SS;
            Class<?>[] clazzArgs  = new Class<?>[2];
            clazzArgs[0] = String.class;
            clazzArgs[1] = Context.class;
            com.zalvovan.util.DLog.class.getDeclaredMethod(methodName, clazzArgs).invoke(null, message, context);
        } catch (Exception e) {
        }
    }
}
