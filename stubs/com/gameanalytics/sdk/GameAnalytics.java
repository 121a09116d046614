/*
 * Stand-in for the GameAnalytics service. Events sent before initialize are dropped with a warning;
 * after it, with the info log on, each event is logged as one line with its fields and the build.
 * The session ends with the activity that initialized it.
 */
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

public class GameAnalytics {
    private static final String TAG = "GameAnalytics";
    private static String build;
    private static boolean infoLog;
    private static boolean verboseLog;
    private static Activity session;

    public static void configureBuild(String build) {
        GameAnalytics.build = build;
    }

    public static void setEnabledInfoLog(boolean flag) {
        infoLog = flag;
    }

    public static void setEnabledVerboseLog(boolean flag) {
        verboseLog = flag;
    }

    public static void initialize(Activity activity, String gameKey, String gameSecret) {
        session = activity;
        if (infoLog) {
            Log.i(TAG, "initialize gameKey=" + gameKey + " build=" + build + " verboseLog=" + verboseLog);
        }
    }

    public static void addDesignEvent(String eventId) {
        send("design eventId=" + eventId);
    }

    public static void addDesignEvent(String eventId, double value) {
        send("design eventId=" + eventId + " value=" + value);
    }

    public static void addProgressionEvent(GAProgressionStatus status, String progression01, String progression02, String progression03) {
        send("progression status=" + status + " levels=" + progression01 + ":" + progression02 + ":" + progression03);
    }

    public static void addProgressionEvent(GAProgressionStatus status, String progression01, String progression02, String progression03, int score) {
        send("progression status=" + status + " levels=" + progression01 + ":" + progression02 + ":" + progression03 + " score=" + score);
    }

    public static void addImpressionMaxEvent(String eventId, JSONObject impressionData) {
        send("impression eventId=" + eventId + " data=" + impressionData);
    }

    /**
     * The real SDK queues events and sends them to the GameAnalytics servers; this stub only
     * writes a log line, and with the info log off it writes nothing for an accepted event.
     */
    private static void send(String event) {
        if (session == null || session.isDestroyed()) {
            Log.w(TAG, "not initialized, event dropped: " + event);
        } else if (infoLog) {
            Log.i(TAG, event + " build=" + build);
        }
    }
}
