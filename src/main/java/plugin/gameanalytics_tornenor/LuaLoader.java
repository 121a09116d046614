package plugin.gameanalytics_tornenor;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Implements the Lua interface for the GameAnalytics plugin.
 */
@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    private static final String EVENT_NAME = "pluginLibraryEvent";
    /**
     * -1 means no listener is stored. init sets it and onExiting resets it.
     */
    private int fListener = -1;

    /**
     * Constructor
     */
    public LuaLoader() {
        // Set up this plugin to listen for Corona runtime events to be received by methods
        // onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
        CoronaEnvironment.addRuntimeListener(this);
    }

    /**
     * Called when this plugin is being loaded via the Lua require() function.
     *
     * @param L Reference to the Lua state that the require() function was called from.
     * @return Returns the number of values that the require() function will return. Expected to be 1.
     */
    @Override
    public int invoke(LuaState L) {
        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{new InitWrapper(), new ShowWrapper(), new AddImpressionMaxEventFunction(),
                new setEnabledInfoLogFunction(), new ConfigureBuildFunction(), new InitializeFunction(), new AddDesignEventFunction(),
                new AddProgressionEventFunction()};
        // The first argument to require is the library name. All eight functions below are
        // registered under it.
        String libName = L.toString(1);
        L.register(libName, luaFunctions);

        // Returning 1 indicates that the Lua require() function will return the above Lua library.
        return 1;
    }

    /**
     * Each of these classes exposes one GameAnalyticsPlugin method to Lua. The string from getName
     * is the name Lua scripts call, so renaming it changes the Lua API.
     */
    public static class AddDesignEventFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "addDesignEvent";
        }

        @Override
        public int invoke(LuaState luaState) {
            return GameAnalyticsPlugin.addDesignEvent(luaState);
        }
    }

    public static class AddImpressionMaxEventFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "addImpressionMaxEvent";
        }

        @Override
        public int invoke(LuaState luaState) {
            return GameAnalyticsPlugin.addImpressionMaxEvent(luaState);
        }
    }

    public static class AddProgressionEventFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "addProgressionEvent";
        }

        @Override
        public int invoke(LuaState luaState) {
            return GameAnalyticsPlugin.addProgressionEvent(luaState);
        }
    }

    public static class InitializeFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "initialize";
        }

        @Override
        public int invoke(LuaState luaState) {
            return GameAnalyticsPlugin.initialize(luaState);
        }
    }

    public static class ConfigureBuildFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "configureBuild";
        }

        @Override
        public int invoke(LuaState luaState) {
            return GameAnalyticsPlugin.configureBuild(luaState);
        }
    }

    public static class setEnabledInfoLogFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "setEnabledInfoLog";
        }

        @Override
        public int invoke(LuaState luaState) {
            return GameAnalyticsPlugin.setEnabledInfoLog(luaState);
        }
    }

    /**
     * Called after the Corona runtime has been created.
     *
     * @param runtime Reference to the CoronaRuntime object that has just been loaded/initialized.
     */
    @Override
    public void onLoaded(CoronaRuntime runtime) {
    }

    /**
     * Called when the Corona runtime has started.
     *
     * @param runtime Reference to the CoronaRuntime object that has been started.
     */
    @Override
    public void onStarted(CoronaRuntime runtime) {
    }

    /**
     * Called when the Corona runtime has been suspended.
     *
     * @param runtime Reference to the CoronaRuntime object that has been suspended.
     */
    @Override
    public void onSuspended(CoronaRuntime runtime) {
    }

    /**
     * Called when the Corona runtime has been resumed after a suspend.
     *
     * @param runtime Reference to the CoronaRuntime object that has been resumed.
     */
    @Override
    public void onResumed(CoronaRuntime runtime) {
    }

    /**
     * Called when the Corona runtime terminates.
     *
     * @param runtime Reference to the CoronaRuntime object that is being terminated.
     */
    @Override
    public void onExiting(CoronaRuntime runtime) {
        // Remove the Lua listener reference.
        CoronaLua.deleteRef(runtime.getLuaState(), fListener);
        // Reset after the reference is released so the released id is not dispatched to again.
        fListener = -1;
    }

    /**
     * Dispatches an event to Lua's event listener.
     *
     * @param message The message to be sent to the Lua listener.
     */
    public void dispatchEvent(final String message) {
        // The event is built on the runtime thread through the task dispatcher, not on the
        // caller's thread.
        CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                LuaState L = runtime.getLuaState();

                // Builds an event table named pluginLibraryEvent. After the string push, that
                // table sits at -2 and receives the message field.
                CoronaLua.newEvent(L, EVENT_NAME);
                L.pushString(message);
                L.setField(-2, "message");

                try {
                    // Errors raised by the Lua listener are discarded.
                    CoronaLua.dispatchEvent(L, fListener, 0);
                } catch (Exception ignored) {
                }
            }
        });
    }

    //region LUA INTERFACE

    /**
     * Stores the Lua listener function passed as the first argument, if it is a valid listener.
     * <p>
     * The fListener instance member will be referenced in the dispatchEvent function above.
     *
     * @param L The Lua state.
     * @return Returns zero or more return values.
     */
    public int init(LuaState L) {
        // A reference is stored only when argument 1 is a listener for this event name. Otherwise
        // the previous value of fListener stays. A later valid call releases and replaces it.
        if (CoronaLua.isListener(L, 1, EVENT_NAME)) {
            CoronaLua.deleteRef(L, fListener);
            fListener = CoronaLua.newRef(L, 1);
        }
        return 0;
    }

    /**
     * Defines a function that Lua can call that will show an alert dialog.
     *
     * @param L The Lua state.
     * @return Returns zero or more return values.
     */
    public int show(LuaState L) {
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return 0;
        }

        // Process arguments supplied in Lua.
        String inputMessage = L.checkString(1);
        // Argument 1 becomes the dialog title. The body text is fixed.
        final String finalAlertTitle = inputMessage != null ? inputMessage : "TEST ALERT";

        // Run the alert on the main UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Create the alert.
                AlertDialog alert = null;
                // The activity is read again on the UI thread because it may have gone away
                // between posting and running.
                CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
                if (activity == null) {
                    return;
                }
                alert = new AlertDialog.Builder(activity).create();

                alert.setTitle(finalAlertTitle);
                alert.setMessage("Alert message to be shown");

                alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Show the alert.
                alert.show();
            }
        });

        return 0;
    }

    /**
     * InitWrapper and ShowWrapper are inner classes, so they call this loader's instance methods
     * and share its fListener.
     */
    private class InitWrapper implements com.naef.jnlua.NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            return init(L);
        }
    }

    private class ShowWrapper implements com.naef.jnlua.NamedJavaFunction {
        @Override
        public String getName() {
            return "show";
        }

        @Override
        public int invoke(LuaState L) {
            return show(L);
        }
    }
    //endregion
}
