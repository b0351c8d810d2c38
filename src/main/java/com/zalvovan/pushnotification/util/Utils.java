/*
 * Small static helpers: substituting a default for a null string, formatting a millisecond
 * timestamp with a pattern and locale (optionally in UTC), reading the application's label, and
 * making a random UUID string without dashes.
 */
package com.zalvovan.pushnotification.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class Utils {
    public static final String FORMAT_TIME_YYYY_MM_DD_HH_MM_SS_SSS = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Returns defValue only when str is null; an empty string is returned unchanged.
     */
    public static String optString(String str, String defValue) {
        if (str == null) {
            str = defValue;
        }
        return str;
    }

    public static String optString(String str) {
        return optString(str, "");
    }

    public static String convertTime(
            Long unixTime, String format, Locale locale, Boolean utc) {
        // unixTime is milliseconds since the epoch, as Date expects; a null unixTime or utc throws
        // NullPointerException on unboxing.
        Date date = new Date(unixTime);
        DateFormat sdf = new SimpleDateFormat(format, locale);
        if (utc)
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String time = sdf.format(date);

        return time;
    }

    /**
     * Returns the application's label.
     */
    public static String getApplicationLabel(Context context) {
        context = context.getApplicationContext();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo.loadLabel(context.getPackageManager()).toString();
    }

    public static String getRandomUUID() {
        // The 36-character UUID form loses its four dashes, leaving 32 upper-case hex digits.
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
    }
}
