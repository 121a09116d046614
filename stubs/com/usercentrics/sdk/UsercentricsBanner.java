/*
 * Stand-in for the Usercentrics consent service: the first layer is a dialog naming the services, with
 * "Accept All" and "Deny All". A tap stores one answer per service and calls back with the consents.
 */
package com.usercentrics.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class UsercentricsBanner {
    private final Context context;

    public UsercentricsBanner(Context context, Object bannerSettings) {
        this.context = context;
    }

    public void showFirstLayer(Function1<UsercentricsConsentUserResponse, Unit> callback) {
        JSONObject services = Usercentrics.services();
        StringBuilder message = new StringBuilder("This game uses:");
        for (Iterator<String> ids = services.keys(); ids.hasNext(); ) {
            message.append('\n').append(services.optString(ids.next()));
        }
        DialogInterface.OnClickListener answer = (dialog, which) -> {
            SharedPreferences.Editor answers = Usercentrics.answers().edit();
            for (Iterator<String> ids = services.keys(); ids.hasNext(); ) {
                answers.putBoolean(ids.next(), which == DialogInterface.BUTTON_POSITIVE);
            }
            answers.commit();
            callback.invoke(new UsercentricsConsentUserResponse(Usercentrics.consents()));
        };
        new AlertDialog.Builder(context).setTitle("Privacy Settings").setMessage(message)
                .setPositiveButton("Accept All", answer).setNegativeButton("Deny All", answer)
                .setCancelable(false).show();
    }
}
