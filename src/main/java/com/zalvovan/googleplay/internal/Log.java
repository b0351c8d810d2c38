/*
 * Gates all Android logging behind the static useLog switch and splits long messages so each
 * logcat call stays within a fixed size. The five level methods each wrap an Action that calls the
 * matching android.util.Log method, then hand the text to makeFullLogMessage. That method cuts the
 * text into 3000-character chunks and appends a caller tag from getClassApiInfo to the final
 * chunk. The apiCalled, apiCallback and apiReturn helpers log an info banner under the fixed TAG,
 * plus the payload when logging is on. Every path ends in a level method that checks useLog, so
 * nothing reaches logcat while it is false.
 */
package com.zalvovan.googleplay.internal;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Log {
    private static final String TAG = "GooglePlayBilling";
    /**
     * Shared by every method and false until something sets it, so by default every call here
     * returns without logging.
     */
    public static boolean useLog = false;

    public static void apiCalled(String apiName, String request) {
        // The banner goes through i(), which checks useLog itself. The check below only keeps the
        // request line from being built when logging is off or no request was passed.
        i(TAG, "[API] === " + " " + apiName + "  called ===");
        if(useLog && (request != null)) {
            i(TAG, "request: " + request);
        }
    }
    public static void apiCallback(String apiName, String response) {
        i(TAG, "[API] === " + " " + apiName + "  callback ===");
        if(useLog && (response != null)) {
            i(TAG, "response: " + response);
        }
    }
    public static void apiReturn(String apiName, String result) {
        i(TAG, "[API] === " + " " + apiName + "  return ===");
        // Unlike the other two helpers this has no null check, so a null result is logged as the
        // text null through string concatenation.
        if(useLog) {
            i(TAG, "result: " + result);
        }
    }
    public static void apiCalled(String apiName) {
        apiCalled(apiName, null);
    }
    public static void apiCallback(String apiName) {
        apiCallback(apiName, null);
    }
    public static void apiReturn(String apiName) {
        apiReturn(apiName, null);
    }

    public static void v(final String tag, String message) {
        if(useLog) {
            // A null message becomes empty text so makeFullLogMessage can call length() on it. The
            // tag is final so the anonymous Action can capture it.
            makeFullLogMessage(message == null ? "" : message, new Action() {
                @Override
                public void doAction(String message) {
                    android.util.Log.v(tag, message);
                }
            });
        }
    }

    public static void d(final String tag, String message) {
        if(useLog) {
            makeFullLogMessage(message == null ? "" : message, new Action() {
                @Override
                public void doAction(String message) {
                    android.util.Log.d(tag, message);
                }
            });
        }
    }

    public static void i(final String tag, String message) {
        if(useLog) {
            makeFullLogMessage(message == null ? "" : message, new Action() {
                @Override
                public void doAction(String message) {
                    android.util.Log.i(tag, message);
                }
            });
        }
    }

    public static void w(final String tag, String message) {
        if(useLog) {
            makeFullLogMessage(message == null ? "" : message, new Action() {
                @Override
                public void doAction(String message) {
                    android.util.Log.w(tag, message);
                }
            });
        }
    }

    public static void e(final String tag, String message) {
        if(useLog) {
            makeFullLogMessage(message == null ? "" : message, new Action() {
                @Override
                public void doAction(String message) {
                    android.util.Log.e(tag, message);
                }
            });
        }
    }




    /**
     * Worked example for 7000 characters: chunks [0,3000) and [3000,6000) are added in the loop,
     * then the tail from 6000 (1000 characters), giving three logcat calls. For exactly 6000
     * characters the result is two chunks of 3000.
     */
    private static void makeFullLogMessage(String message, Action action) {
        final int MAX_LOG_SIZE = 3000;
        // A message of 3000 characters or fewer goes out in one call with the caller tag appended.
        if(message.length() <= MAX_LOG_SIZE) {
            action.doAction(message + getClassApiInfo());
        } else {
            int startIndex = 0, endIndex = MAX_LOG_SIZE;
            ArrayList<String> messageChunkList = new ArrayList<>();

            // Each pass stores one full chunk and moves the window forward. When the next end
            // reaches or passes the length, the remainder is stored at once, and the loop
            // condition then fails, so no chunk is added twice.
            while(endIndex < message.length()) {
                messageChunkList.add(message.substring(startIndex, endIndex));

                startIndex = endIndex;
                endIndex += MAX_LOG_SIZE;

                if(endIndex >= message.length()) {
                    messageChunkList.add(message.substring(startIndex));
                }
            }

            for(int i = 0 ; i < messageChunkList.size() ; i++) {
                String chunk = messageChunkList.get(i);
                // Only the last chunk gets the caller tag, so that one call can run past 3000
                // characters by the tag's length.
                if(i == messageChunkList.size() - 1) {
                    chunk += getClassApiInfo();
                }
                action.doAction(chunk);
            }
        }
    }

    private static String getClassApiInfo() {
        // Index 0 is this method and 1 is makeFullLogMessage, which calls it directly in both
        // branches. Index 2 is the level method, so index 3 is whoever called v, d, i, w or e. For
        // the api helpers that frame is the Log helper itself.
        StackTraceElement[] stackElements = new Throwable().fillInStackTrace().getStackTrace();
        if(stackElements.length < 4) {
            return " [Unknown]";
        }

        String className = stackElements[3].getClassName();
        int lastDot = className.lastIndexOf('.');
        // With no dot, lastIndexOf returns -1 and the whole name is kept. Otherwise the package
        // prefix is dropped, so a.b.Foo becomes Foo.
        className = className.substring(lastDot + 1);

        return " [" + className + "." +
                stackElements[3].getMethodName() + "() : " +
                stackElements[3].getLineNumber() + "]";
    }

    /**
     * Lets one chunking routine serve all five log levels, with each level supplying only the
     * final android.util.Log call.
     */
    private interface Action {

        void doAction(String message);

    }

}
