package com.dallatro.publisher.util;

import android.util.Log;

public class LogUtil {

    /**
     * This is the default tag for every method except the WithTag variants.
     */
    private static  String tag = "BokePublishSDK";

    /**
     * Off by default. This flag gates only logDebug, logInfoIfEnabled and logInfoWithTag; logInfo,
     * logWarn and both error methods always print.
     */
    private static boolean debugEnabled = false;


    /**
     * If is debuggable, print logs.
     * @param enabled true or false
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Print info logs.<br>
     * Always printed.
     * @param msg logs
     */
    public static void logInfo(String msg) {
        Log.i(tag, msg);
    }

    /**
     * Print info logs.<br>
     * Only debugEnabled.
     * @param msg logs
     */
    public static void logInfoIfEnabled(String msg) {
        if (debugEnabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * Print info logs.<br>
     * Only debugEnabled.
     * @param tag to locate
     * @param msg logs
     */
    public static void logInfoWithTag(String tag, String msg) {
        // The tag parameter shadows the class tag. Output still depends on debugEnabled, unlike
        // logErrorWithTag.
        if (debugEnabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * Print debug logs. <br>
     * Only debugEnabled.
     * @param msg logs
     */
    public static void logDebug(String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * Print warn logs.<br>
     * and it will also be printed on the official log.<br>
     * @param msg logs
     */
    public static void logWarn(String msg) {
        Log.w(tag, msg);
    }

    /**
     * Print error logs.<br>
     * and it will also be printed on the official log.<br>
     * @param msg logs
     */
    public static void logError(String msg) {
        Log.e(tag, msg);
    }

    /**
     * Print error logs.<br>
     * and it will also be printed on the official log.<br>
     * @param tag to locate
     * @param msg logs
     */
    public static void logErrorWithTag(String tag, String msg) {
        Log.e(tag, msg);
    }
}
