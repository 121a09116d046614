package plugin.googleAnalytics.v2;

import android.os.Bundle;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

/** Implements the Google Analytics (Firebase) plugin. */
@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
    /**
     * Set only by init. logEvent and logScreenName both use it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;


	public LuaLoader()
	{
		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
        CoronaEnvironment.addRuntimeListener(this);
	}


	@Override
	public int invoke(LuaState L) {
		// Register this plugin into Lua with the following functions.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
				new init(),
				new logEvent(),
				new logScreenName()
		};

		String libName = L.toString(1);

		// Register the library.
		L.register(libName, luaFunctions);

		// Returning 1 indicates that the Lua require() function will return the above Lua library.
		return 1;
	}

	@Override
	public void onLoaded(CoronaRuntime runtime) {
	}

	@Override
	public void onStarted(CoronaRuntime runtime) {
	}

	@Override
	public void onSuspended(CoronaRuntime runtime) {
	}

	@Override
	public void onResumed(CoronaRuntime runtime) {
	}

	@Override
	public void onExiting(CoronaRuntime runtime) {
	}



	private class init implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {
            // The Firebase app is initialized before the analytics instance is fetched from it.
            FirebaseApp.initializeApp(CoronaEnvironment.getCoronaActivity());
            LuaLoader.this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(CoronaEnvironment.getCoronaActivity());

			return 0;
		}
	}

	private class logEvent implements NamedJavaFunction {
		@Override
		public String getName() {
			return "logEvent";
		}

		@Override
		public int invoke(LuaState L) {

            Bundle bundle = new Bundle();

			// Three call forms are accepted: (name), (name, action, label or value, value) and
			// (name, parameter table).
			if(L.isString(2)){
	            bundle.putString("action", L.toString(2));

				if(L.isString(3)) {
	            	bundle.putString("label", L.toString(3));
				}

				// isString is also true for numbers. So logEvent("x", "tap", 5) stores label "5"
				// and value 5.0. A number in argument 4 then overwrites value.
				if(L.type(3) == LuaType.NUMBER) {
				bundle.putDouble("value", L.toNumber(3));
				}

				if(L.isNumber(4)) {
					bundle.putDouble("value", L.toNumber(4));
				}
            }
            else if (L.isTable(2)) {
                // Copy the parameters table into the bundle
                L.pushNil();
            	while (L.next(2))
            	{
            		String key = L.toString(-2);
            		// Numeric strings pass isNumber and fall to the number branch. For example,
            		// "42" is stored as the long 42.
            		if (L.isString(-1) && !L.isNumber(-1)) {
            			bundle.putString(key, L.toString(-1));
    				} else if (L.isBoolean(-1)) {
                        bundle.putBoolean(key, L.toBoolean(-1));
            		} else if (L.isNumber(-1)) {
						// Whole numbers are stored as long and others as double. For example, 3.0
						// becomes 3L and 2.5 stays 2.5.
						if(L.toNumber(-1) % 1 == 0) {
                            bundle.putLong(key, (long) L.toNumber(-1));
						} else {
                            bundle.putDouble(key, L.toNumber(-1));
						}
                    }
		            L.pop(1);
            	}
            }


            LuaLoader.this.mFirebaseAnalytics.logEvent(L.toString(1), bundle);
            return 0;

     
		}
	}

	private class logScreenName implements NamedJavaFunction {
		@Override
		public String getName() {
			return "logScreenName";
		}

		@Override
		public int invoke(LuaState L) {

            Bundle bundle = new Bundle();
            // A screen name is logged as a screen_view event with a screen_name parameter.
            bundle.putString("screen_name", L.toString(1));

            LuaLoader.this.mFirebaseAnalytics.logEvent("screen_view", bundle);

		    return 0;
		}
	}

}
