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
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static ActivityController<CoronaActivity> controller;
    private static LuaState lua;

    public static void start() {
        controller = Robolectric.buildActivity(CoronaActivity.class).setup();
        lua = CoronaEnvironment.activity.runtime.getLuaState();
    }

    /** Runs the Lua chunk in the runtime's Lua state and returns its first result as a string. */
    public static String run(String chunk) {
        lua.load(chunk, "lua");
        lua.call(0, 1);
        String result = lua.toString(-1);
        lua.pop(1);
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

    /** The messages logged under that tag. */
    public static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The plugin loader of that class that require created. */
    public static <T> T plugin(Class<T> type) {
        return CoronaEnvironment.listeners.stream().filter(type::isInstance).map(type::cast).findFirst().get();
    }

    @Test
    public void main() throws Exception {
        ShadowLog.stream = System.out;
        start();
        run(new String(Files.readAllBytes(Paths.get(System.getProperty("main.lua", "example/main.lua")))));
        idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
            System.out.println("Dialog shown: " + alert.getTitle() + " / " + alert.getMessage());
        }
    }
}
