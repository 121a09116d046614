/*
 * The start: does the Corona host's part under Robolectric. It builds CoronaActivity, sends
 * android.util.Log to stdout, runs the Lua file named by -Dmain.lua (default example/main.lua) in the
 * runtime's Lua state, runs the main looper's pending tasks and prints the dialogs shown. The plugin
 * tests use its helpers.
 */
package com.ansca.corona;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.naef.jnlua.LuaState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static ActivityController<CoronaActivity> controller;

    public static void start() {
        ShadowLog.stream = System.out;
        controller = Robolectric.buildActivity(CoronaActivity.class).setup();
    }

    /** Runs the Lua chunk in the runtime's Lua state and returns its first result as a string. */
    public static String run(String chunk) {
        LuaState L = CoronaEnvironment.activity.runtime.getLuaState();
        L.load(chunk, "lua");
        L.call(0, 1);
        String result = L.toString(-1);
        L.pop(1);
        return result;
    }

    /** Runs the main looper's pending tasks: the runtime's tasks and the UI thread's work. */
    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Ends the runtime: onExiting reaches the runtime listeners. */
    public static void stop() {
        if (CoronaEnvironment.activity != null) {
            controller.destroy();
        }
    }

    /** The plugin loader of that class that require created. */
    public static <T> T plugin(Class<T> type) {
        return CoronaEnvironment.listeners.stream().filter(type::isInstance).map(type::cast).findFirst().get();
    }

    @Test
    public void main() throws Exception {
        start();
        run(new String(Files.readAllBytes(Paths.get(System.getProperty("main.lua", "example/main.lua")))));
        idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
            System.out.println("Dialog shown: " + alert.getTitle() + " / " + alert.getMessage());
        }
    }
}
