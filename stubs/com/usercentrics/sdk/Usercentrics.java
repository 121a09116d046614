/*
 * Stand-in for the Usercentrics consent service. The ruleset settings that the service would send come
 * from rulesets.json beside this class; the answers of this device are kept in SharedPreferences.
 */
package com.usercentrics.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.usercentrics.sdk.errors.UsercentricsError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Usercentrics {
    private static final JSONObject RULESETS = readRulesets();
    private static Context context;
    private static UsercentricsOptions options;

    private Usercentrics() {
    }

    public static void initialize(Context context, UsercentricsOptions options) {
        Usercentrics.context = context;
        Usercentrics.options = options;
    }

    public static void isReady(Function1<UsercentricsReadyStatus, Unit> onSuccess, Function1<UsercentricsError, Unit> onFailure) {
        JSONObject ruleset = ruleset();
        if (ruleset == null) {
            onFailure.invoke(new UsercentricsError("Unknown ruleset id: " + options.ruleSetId));
            return;
        }
        boolean bannerRequired = ruleset.optBoolean("bannerRequiredAtLocation");
        List<UsercentricsServiceConsent> consents = consents();
        onSuccess.invoke(new UsercentricsReadyStatus(bannerRequired && consents.isEmpty(), consents, new GeolocationRuleset(bannerRequired)));
    }

    private static JSONObject readRulesets() {
        try (InputStream in = Usercentrics.class.getResourceAsStream("rulesets.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The settings of the ruleset named in the options: null for a missing or unknown id. */
    static JSONObject ruleset() {
        return RULESETS.optJSONObject(options.ruleSetId);
    }

    /** The services of the ruleset, by template id, with their names. */
    static JSONObject services() {
        return ruleset().optJSONObject("services");
    }

    /** One consent for each service of the ruleset that this device has answered. */
    static List<UsercentricsServiceConsent> consents() {
        SharedPreferences answers = answers();
        List<UsercentricsServiceConsent> consents = new ArrayList<>();
        for (Iterator<String> ids = services().keys(); ids.hasNext(); ) {
            String id = ids.next();
            if (answers.contains(id)) {
                consents.add(new UsercentricsServiceConsent(id, answers.getBoolean(id, false)));
            }
        }
        return consents;
    }

    static SharedPreferences answers() {
        return context.getSharedPreferences("usercentrics." + options.ruleSetId, Context.MODE_PRIVATE);
    }
}
