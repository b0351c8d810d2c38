/*
 * Writes messages to logcat under one tag and, when a Context is passed, appends them to a text
 * file in app-private storage. Every level method does nothing unless the static useLog flag is
 * on. The one-argument forms forward to the two-argument forms with no Context, so they never
 * write the file. Each message gets a suffix naming the calling methods, found by walking the
 * current stack trace.
 */
package com.zalvovan.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DLog {
    private static final String TAG = "ZalvovanNative";
    /**
     * Off by default; ApplicationInitProvider sets it at process start when the stored flag is
     * "true".
     */
    public static boolean useLog;
    private static final String NAME_DEBUG_DIRECTORY = "debug";
    public static final String FORMAT_TIME_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    public static void v(String msg) {
        v(msg, null);
    }

    public static void i(String msg) {
        i(msg, null);
    }

    public static void d(String msg) {
        d(msg, null);
    }

    public static void w(String msg) {
        w(msg, null);
    }

    public static void e(String msg) {
        e(msg, null);
    }

    public static void v(String msg, Context context){
        if(useLog) {
            msg = getLogTextWithCaller(msg);
            Log.v(TAG, msg);

            if(context != null) {
                writeLog(context, msg);
            }
        }
    }

    public static void i(String msg, Context context){
        if(useLog) {
            msg = getLogTextWithCaller(msg);
            Log.i(TAG, msg);

            if(context != null) {
                writeLog(context, msg);
            }
        }
    }

    public static void d(String msg, Context context){
        if(useLog) {
            msg = getLogTextWithCaller(msg);
            Log.d(TAG, msg);

            if(context != null) {
                writeLog(context, msg);
            }
        }
    }

    public static void w(String msg, Context context){
        if(useLog) {
            msg = getLogTextWithCaller(msg);
            Log.w(TAG, msg);

            if(context != null) {
                writeLog(context, msg);
            }
        }
    }

    public static void e(String msg, Context context){
        if(useLog) {
            msg = getLogTextWithCaller(msg);
            Log.e(TAG, msg);

            if(context != null) {
                writeLog(context, msg);
            }
        }
    }

    /**
     * With isUTC false the formatter keeps the device's default time zone.
     */
    private static String convertTime(Long timeInMillis, String format, Locale locale, Boolean isUTC)
    {
        Date tempDate = new Date(timeInMillis);
        SimpleDateFormat formatTimeYYYYMMDDHHMMSS = new SimpleDateFormat(format, locale);
        if (isUTC) {
            formatTimeYYYYMMDDHHMMSS.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        return formatTimeYYYYMMDDHHMMSS.format(tempDate);
    }

    private static String getCurrentTime(String format, Locale locale, Boolean isUTC)
    {
        long currentTimeMillis = System.currentTimeMillis();

        return convertTime(currentTimeMillis, format, locale, isUTC);
    }

    private static String getDebugFilePath(Context context) {
        File dir = context.getExternalFilesDir(NAME_DEBUG_DIRECTORY);
        return dir.getPath();
    }

    private static File getFileWithName(Context context, String name) {
        return context.getFileStreamPath(name);
    }

    private static String getLogTextWithCaller(String logText) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        int callerIndex = 0;
        // Finds this method's own frame, then steps past the logging frames above it. When the two
        // frames after it share a name, the call came through a one-argument overload forwarding
        // to the two-argument one, so one more frame is skipped (offset 7 instead of 6).
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].getMethodName().equals("getLogTextWithCaller")) {
                if (i + 2 < elements.length && elements[i + 1].getMethodName().equals(elements[i + 2].getMethodName())) {
                    callerIndex = i + 7;
                } else {
                    callerIndex = i + 6;
                }

                break;
            }
        }

        // If the chosen frame and the next one share a method name, the next one is taken instead,
        // so the same name is not printed twice in a row.
        if (callerIndex + 1 < elements.length && elements[callerIndex].getMethodName().equals(elements[callerIndex + 1].getMethodName())) {
            callerIndex = callerIndex + 1;
        }

        String caller = "";
        int printStackSize = 1;
        // With printStackSize 1 the result reads, for example, "msg || [onCreate<-performCreate]".
        // Names containing "$default" or "access$" are dropped from the "<-" part. A stack too
        // short to reach these frames yields "msg || []".
        if (callerIndex + printStackSize < elements.length) {
            for (int i = 0; i < printStackSize; i++) {
                String methodName = "<-" + elements[callerIndex + 1 + i].getMethodName();
                if (!methodName.contains("$default") && !methodName.contains("access$")) {
                    caller += methodName;
                }
            }

            caller = elements[callerIndex].getMethodName() + caller;
        }

        return logText + " || [" + caller + "]";
    }

    /**
     * Synchronized so that concurrent callers append whole entries one after another. Each entry
     * is "yyyy-MM-dd HH:mm:ss | text" in local time with US formatting. A newline goes before an
     * entry only when the file already holds data, so the file does not start with a blank line.
     * I/O failures are printed and swallowed and never reach the caller.
     */
    private static synchronized void writeLog(Context context, String logText) {
        // getFileStreamPath resolves the name inside the app's private files directory.
        File logFile = getFileWithName(context, "DebugLog.txt");
        ByteArrayOutputStream outputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            outputStream.write(getCurrentTime(FORMAT_TIME_YYYY_MM_DD_HH_MM_SS, Locale.US, false).getBytes());
            outputStream.write((" | " + logText).getBytes());

            // The true argument opens the file in append mode and creates it if it is absent.
            fileOutputStream = new FileOutputStream(logFile, true);
            if(logFile.length() > 0) {
                fileOutputStream.write(("\n").getBytes());
            }
            fileOutputStream.write(outputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally{
            try {
                if(outputStream != null)   outputStream.close();
                if(fileOutputStream != null)   fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
