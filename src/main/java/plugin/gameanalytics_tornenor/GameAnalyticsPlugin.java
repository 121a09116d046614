/*
 * Bridges Lua calls to the GameAnalytics SDK on Android. Each static method checks that a Corona
 * activity exists, reads and validates its arguments from the Lua stack, and copies them into
 * final locals. It then posts the SDK call to the UI thread with runOnUiThread, so the Lua stack
 * is not touched when the call runs. A method returns 0 when the activity is missing or the
 * arguments are invalid, and returns 1 once the call is queued.
 */
package plugin.gameanalytics_tornenor;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GameAnalytics;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to collect all GameAnalytics functionality
 */
public class GameAnalyticsPlugin implements NamedJavaFunction {

    @Override
    public String getName() {
        return "gameanalytics";
    }

    /**
     * Expects a table at index 1 with a string eventId and an optional numeric value. For example,
     * {eventId = "coin", value = 5} uses the two-argument SDK overload, and {eventId = "coin"}
     * uses the one-argument overload.
     */
    public static int addDesignEvent(LuaState L) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return 0;
        }
        if (L.getTop() < 1 || !L.isTable(1)) {
            return 0;
        }
        L.getField(1, "eventId");
        if (!L.isString(-1)) {
            return 0;
        }
        final String eventId = L.toString(-1);
        // Pops the field so that the next getField starts from the table alone on the stack.
        L.pop(1);
        L.getField(1, "value");
        // A missing or non-numeric value is not an error. It only selects the overload that takes
        // no value.
        final boolean hasValue = L.isNumber(-1);
        final double value = hasValue ? L.toNumber(-1) : 0;
        L.pop(1);
        activity.runOnUiThread(() -> {
            if (hasValue) {
                GameAnalytics.addDesignEvent(eventId, value);
            } else {
                GameAnalytics.addDesignEvent(eventId);
            }
        });
        return 1;
    }

    /**
     * Expects a string event id at index 1 and a table at index 2. Each of the six string fields
     * is copied into the JSON only when it is a string, so other types are left out. Revenue is
     * always present: it is the table's number, or 0 when the field is missing or not numeric.
     */
    public static int addImpressionMaxEvent(LuaState L) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return 0;
        }
        if (L.getTop() < 2 || !L.isString(1) || !L.isTable(2)) {
            return 0;
        }
        final String eventId = L.toString(1);
        final JSONObject impressionData = new JSONObject();
        try {
            L.getField(2, "country");
            if (L.isString(-1)) {
                impressionData.put("country", L.toString(-1));
            }
            L.pop(1);
            L.getField(2, "network_name");
            if (L.isString(-1)) {
                impressionData.put("network_name", L.toString(-1));
            }
            L.pop(1);
            L.getField(2, "adunit_id");
            if (L.isString(-1)) {
                impressionData.put("adunit_id", L.toString(-1));
            }
            L.pop(1);
            L.getField(2, "adunit_format");
            if (L.isString(-1)) {
                impressionData.put("adunit_format", L.toString(-1));
            }
            L.pop(1);
            L.getField(2, "placement");
            if (L.isString(-1)) {
                impressionData.put("placement", L.toString(-1));
            }
            L.pop(1);
            L.getField(2, "creative_id");
            if (L.isString(-1)) {
                impressionData.put("creative_id", L.toString(-1));
            }
            L.pop(1);
            L.getField(2, "revenue");
            if (L.isNumber(-1)) {
                impressionData.put("revenue", L.toNumber(-1));
            } else {
                impressionData.put("revenue", 0);
            }
            L.pop(1);
        } catch (JSONException e) {
            return 0;
        }
        activity.runOnUiThread(() -> {
            // Any exception thrown by the SDK is caught here, so it does not leave the UI-thread
            // runnable.
            try {
                GameAnalytics.addImpressionMaxEvent(eventId, impressionData);
            } catch (Exception ignored) {
            }
        });
        return 1;
    }

    public static int addProgressionEvent(LuaState L) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return 0;
        }
        if (L.getTop() < 1 || !L.isTable(1)) {
            return 0;
        }
        L.getField(1, "progressionStatus");
        if (!L.isString(-1)) {
            return 0;
        }
        final String progressionStatusString = L.toString(-1);
        L.pop(1);
        final GAProgressionStatus progressionStatus;
        // Matching ignores case, so "Complete" and "COMPLETE" both map to Complete. Any other
        // string returns 0.
        switch (progressionStatusString.toLowerCase()) {
            case "start":
                progressionStatus = GAProgressionStatus.Start;
                break;
            case "complete":
                progressionStatus = GAProgressionStatus.Complete;
                break;
            case "fail":
                progressionStatus = GAProgressionStatus.Fail;
                break;
            default:
                return 0;
        }
        // All three fields are pushed before they are read, so progression01 is at -3,
        // progression02 at -2 and progression03 at -1.
        L.getField(1, "progression01");
        L.getField(1, "progression02");
        L.getField(1, "progression03");
        if (!L.isString(-3)) {
            return 0;
        }
        final String progression01 = L.toString(-3);
        // The second and third levels are optional. Missing or non-string values are passed to the
        // SDK as null.
        final String progression02 = L.isString(-2) ? L.toString(-2) : null;
        final String progression03 = L.isString(-1) ? L.toString(-1) : null;
        L.pop(3);
        L.getField(1, "score");
        // A numeric score selects the overload that takes a score. Otherwise the overload without
        // a score is used.
        final boolean hasScore = L.isNumber(-1);
        final int score = hasScore ? L.toInteger(-1) : 0;
        L.pop(1);
        activity.runOnUiThread(() -> {
            if (hasScore) {
                GameAnalytics.addProgressionEvent(progressionStatus, progression01, progression02, progression03, score);
            } else {
                GameAnalytics.addProgressionEvent(progressionStatus, progression01, progression02, progression03);
            }
        });
        return 1;
    }

    public static int initialize(LuaState L) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return 0;
        }
        if (L.getTop() < 1 || !L.isTable(1)) {
            return 0;
        }
        // Both gameKey and gameSecret must be strings. If either is not, nothing is initialized.
        L.getField(1, "gameKey");
        L.getField(1, "gameSecret");
        final String gameKey;
        final String gameSecret;
        // gameKey was pushed first, so it sits below gameSecret on the stack.
        if (L.isString(-2) && L.isString(-1)) {
            gameKey = L.toString(-2);
            gameSecret = L.toString(-1);
        } else {
            return 0;
        }
        L.pop(2);
        activity.runOnUiThread(() -> GameAnalytics.initialize(activity, gameKey, gameSecret));
        return 1;
    }

    public static int configureBuild(LuaState L) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return 0;
        }
        // The build name must be a string at index 1.
        if (L.getTop() < 1 || !L.isString(1)) {
            return 0;
        }
        final String build = L.toString(1);
        activity.runOnUiThread(() -> GameAnalytics.configureBuild(build));
        return 1;
    }

    public static int setEnabledInfoLog(LuaState L) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return 0;
        }
        if (L.getTop() < 1 || !L.isBoolean(1)) {
            return 0;
        }
        final boolean enabled = L.toBoolean(1);
        // One boolean switches both info logging and verbose logging together.
        activity.runOnUiThread(() -> {
            GameAnalytics.setEnabledInfoLog(enabled);
            GameAnalytics.setEnabledVerboseLog(enabled);
        });
        return 1;
    }

    @Override
    public int invoke(LuaState L) {
        // Returns this object itself to Lua as its single result.
        L.pushJavaObject(this);
        return 1;
    }
}
