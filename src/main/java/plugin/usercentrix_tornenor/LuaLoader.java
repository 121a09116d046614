/*
 * Exposes a Lua library whose one function, init, registers a Lua listener, reads a rulesetId
 * option, starts the Usercentrics consent SDK on the UI thread and reports the outcome to Lua as
 * "request" events. The lifecycle callbacks manage static state shared with init: onLoaded creates
 * the task dispatcher that dispatchLuaEvent depends on, init stores the listener reference, and
 * onExiting releases both. Once the SDK is ready, init either reports that no banner is required,
 * shows the first-layer banner and waits for the user's choice, or forwards the stored consents.
 * Both consent paths end in applyConsent, which serializes the consents to a JSON string, while an
 * SDK error becomes an event with isError set to true.
 */
package plugin.usercentrix_tornenor;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;
import com.usercentrics.sdk.Usercentrics;
import com.usercentrics.sdk.UsercentricsBanner;
import com.usercentrics.sdk.UsercentricsOptions;
import com.usercentrics.sdk.UsercentricsReadyStatus;
import com.usercentrics.sdk.UsercentricsServiceConsent;
import com.usercentrics.sdk.errors.UsercentricsError;
import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;

/**
 * Acts both as the Lua entry point, where invoke registers the library, and as the runtime
 * lifecycle listener. All mutable state is static, so it is shared by every instance and lasts
 * until onExiting resets it.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
	// This corresponds to the event name, e.g. [Lua] event.name
	private static final String EVENT_NAME = "request";

	// This corresponds to the event phase, e.g. [Lua] event.phase
	private static final String PHASE_INIT = "init";
	private static final String PHASE_FAILED = "failed";

	private static final String TYPE_CONSETS = "consents";
	private static final String TYPE_NOTREQUIRED = "notRequired";

	// Event Keys
	private static final String EVENT_PHASE_KEY = "phase";
	private static final String EVENT_TYPE_KEY = "type";
	private static final String EVENT_DATA_KEY = "data";
	private static final String EVENT_IS_ERROR_KEY = "isError";

	// Message Constants
	private static final String CORONA_TAG = "Corona";
	private static final String PLUGIN_NAME = "plugin.usercentrix_tornenor";
	private static final String PROVIDER_NAME = "usercentrix";
	private static final String PLUGIN_VERSION = PLUGIN_SDK_VERSION();
	private static final String ERROR_MSG = "ERROR: ";
	private static final String WARNING_MSG = "WARNING: ";

	/**
	 * Prefix for log messages, set by init on entry and cleared in onExiting.
	 */
	private static String functionSignature = "";

	/**
	 * Lua registry reference to the listener given to init, and the target of every dispatched
	 * event; -1 before init stores one and after onExiting.
	 */
	private static int coronaListener = -1;

	/**
	 * Created in onLoaded; while it is null, dispatchLuaEvent drops events without reporting them.
	 */
	private static CoronaRuntimeTaskDispatcher coronaRuntimeTaskDispatcher = null;

	// Plugin Parameters
	private static String appsflyerDelegate = "";

	private static String PLUGIN_SDK_VERSION() {
		return "1.0.0";
	}

	@SuppressWarnings("WeakerAccess")
	public LuaLoader() {
		// Registering in the constructor is what makes onLoaded and onExiting fire for this
		// runtime.
		CoronaEnvironment.addRuntimeListener(this);
	}

	@Override
	public int invoke(LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new Init()
		};
		// The library name is the first argument passed in by require; the one returned value is
		// the library table that register builds.
		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);
		return 1;
	}

	@Override
	public void onLoaded(CoronaRuntime runtime) {
		// Keeps the first dispatcher if onLoaded runs more than once.
		if( coronaRuntimeTaskDispatcher == null ) {
			coronaRuntimeTaskDispatcher = new CoronaRuntimeTaskDispatcher(runtime);
		}
	}

	@Override
	public void onStarted(CoronaRuntime runtime) {}

	@Override
	public void onResumed(CoronaRuntime runtime) {}

	@Override
	public void onSuspended(CoronaRuntime runtime) {}

	@Override
	public void onExiting(CoronaRuntime runtime) {
		// Frees the registry slot, and the reset to -1 means a later init starts with no listener.
		CoronaLua.deleteRef( runtime.getLuaState(), coronaListener );
		coronaListener = -1;

		appsflyerDelegate = null;

		coronaRuntimeTaskDispatcher = null;
		functionSignature = "";
	}

	/**
	 * Joins the parts with no separator after the provider name: for ERROR_MSG, the signature
	 * "init(listener, options)" and the message "x", the logged text is "ERROR:
	 * usercentrixinit(listener, options), x".
	 */
	private void logMsg(String type, String errorMsg) {
		String functionID = functionSignature;
		if (! functionID.isEmpty()) {
			functionID += ", ";
		}

		Log.i(CORONA_TAG, type + PROVIDER_NAME + functionID + errorMsg);
	}

	/**
	 * Posts a task to the Corona runtime so that the Lua state is used on the runtime's thread
	 * rather than on the UI or SDK callback thread. The task builds a "request" event, copies each
	 * map entry into it, adds isError = false unless the map already holds that key, adds
	 * provider, then calls the stored listener. Exceptions are printed and not rethrown.
	 */
	private void dispatchLuaEvent(final Map<String, Object> event) {
		if (coronaRuntimeTaskDispatcher != null) {
			coronaRuntimeTaskDispatcher.send(new CoronaRuntimeTask() {
				@Override
				public void executeUsing(CoronaRuntime runtime) {
					try {
						LuaState L = runtime.getLuaState();
						CoronaLua.newEvent(L, EVENT_NAME);
						boolean hasErrorKey = false;
						// Add event parameters
						for (String key: event.keySet()) {
							CoronaLua.pushValue(L, event.get(key));           // push value
							// Stores the value just pushed into the event table below it on the
							// stack.
							L.setField(-2, key);                      // set key

							if (! hasErrorKey) {
								hasErrorKey = key.equals(EVENT_IS_ERROR_KEY);
							}
						}

						// Add error key if not in event
						if (! hasErrorKey) {
							L.pushBoolean(false);
							L.setField(-2, EVENT_IS_ERROR_KEY);
						}

						// Add provider
						L.pushString(PROVIDER_NAME);
						L.setField(-2, "provider");

						// The listener's return values are discarded, since zero results are
						// requested.
						CoronaLua.dispatchEvent(L, coronaListener, 0);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
	}

	// [Lua] init(listener, options)
	private class Init implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}
		@Override
		public int invoke(LuaState L) {
			// Set before validation so that every error logged below carries this signature.
			functionSignature = "init(listener, options)";

			UsercentricsLoggerLevel loggerLevel =  UsercentricsLoggerLevel.DEBUG;
			String rulesetId = null;

			// Get listener key (required)
			if (CoronaLua.isListener( L, 1, PROVIDER_NAME ) ) {
				// Stored before the options are checked, so a call that later fails on its options
				// still replaces the previous listener.
				coronaListener = CoronaLua.newRef( L, 1 );
			} else {
				logMsg(ERROR_MSG, "Listener expected, got: " + L.typeName(1));
				return 0;
			}

			// Get options table (required)
			if (L.type(2) == LuaType.TABLE) {
				// Traverse options table
				String key;
				// Standard table walk: next pops the previous key and pushes the next key and
				// value, and pop(1) below removes only the value so the key is there for the next
				// call. Any key other than rulesetId, or a rulesetId that isn't a string, ends
				// init. An empty table passes and leaves rulesetId null.
				for(L.pushNil(); L.next(2); ) {
					key = L.toString(-2);

					switch (key) {
						case "rulesetId": {
							if (L.type(-1) == LuaType.STRING) {
								rulesetId = L.toString(-1);
							} else {
								logMsg(ERROR_MSG, "options." + key + " (string) expected, got " + L.typeName(-1));
								return 0;
							}
							break;
						}
						default: {
							logMsg(ERROR_MSG, "Invalid option '" + key + "'");
							return 0;
						}
					}

					L.pop(1);
				}
			} else {
				logMsg(ERROR_MSG, "options table expected, got " + L.typeName(2));
				return 0;
			}

			// With no activity the SDK is never started and no event is ever sent.
			final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
			if (coronaActivity != null) {
				// Copied into a final local so the anonymous Runnable can capture it.
				final String fRulesetId = rulesetId;
				Runnable runnableActivity = new Runnable() {
					public void run() {

						UsercentricsOptions options = new UsercentricsOptions();
						options.setRuleSetId(fRulesetId);
						options.setLoggerLevel(loggerLevel);
						// isReady later calls exactly one of the two callbacks below, the status
						// handler or the error handler.
						Usercentrics.initialize(coronaActivity.getApplicationContext(), options);
						Usercentrics.isReady(new Function1<UsercentricsReadyStatus, Unit>() {
							@Override
							public Unit invoke(UsercentricsReadyStatus status) {
								// Looked up again when the callback runs rather than reusing the
								// captured activity; if it is null, the status is dropped.
								CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
								if (coronaActivity != null) {
									Runnable runnableActivity = new Runnable() {
										public void run() {
											// If geolocationRuleset exists and has false in bannerRequiredat Location, let the user go.
											if (status.getGeolocationRuleset() != null && Boolean.FALSE.equals(status.getGeolocationRuleset().getBannerRequiredAtLocation())) {
												final Map<String, Object> response = new HashMap<>();
												response.put(EVENT_PHASE_KEY, PHASE_INIT);
												response.put(EVENT_TYPE_KEY, TYPE_NOTREQUIRED);
												dispatchLuaEvent(response);
												return;
											}

											// Boolean.FALSE.equals above treats a null banner flag
											// as "required" instead of throwing, so such a status
											// falls through to this check.
											if (status.getShouldCollectConsent()) {
												// User consent is NOT available. First Layer should be shown

												UsercentricsBanner banner = new UsercentricsBanner(CoronaEnvironment.getCoronaActivity(), null);
												// The user's choice is passed to the UI thread
												// before applyConsent runs; the lambda returns null
												// to satisfy the Kotlin Unit return type.
												banner.showFirstLayer(userResponse -> {

													// Forward the collected consents to Lua on the UI thread
													CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
													if (coronaActivity != null) {
														Runnable runnableActivity = new Runnable() {
															public void run() {
																applyConsent(userResponse.getConsents());
															}
														};
														coronaActivity.runOnUiThread(runnableActivity);
													}

													return null;
												});
											} else {
												// User consent is available
												applyConsent(status.getConsents());
											}
										}
									};
									coronaActivity.runOnUiThread(runnableActivity);
								}
								return null;
							}
						}, new Function1<UsercentricsError, Unit>() {
							@Override
							public Unit invoke(UsercentricsError usercentricsError) {
								CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
								if (coronaActivity != null) {
									Runnable runnableActivity = new Runnable() {
										public void run() {
											final Map<String, Object> response = new HashMap<>();
											response.put(EVENT_PHASE_KEY, PHASE_INIT);
											response.put(EVENT_IS_ERROR_KEY, true);
											dispatchLuaEvent(response);
										}
									};
									coronaActivity.runOnUiThread(runnableActivity);
								}
								return null;
							}
						});
					}
				};

				coronaActivity.runOnUiThread(runnableActivity);
			}

			return 1;
		}
	}
	/**
	 * Builds one map per consent holding templateId and status, then serializes the list with
	 * JSONArray, so Lua gets data as a JSON array string, with two services giving "[{...},{...}]"
	 * and an empty list giving "[]". The event is sent with phase init and type consents.
	 */
	private void applyConsent(List<UsercentricsServiceConsent> consents) {


		List<Map<String, Object>> services = new ArrayList<>();
		Map<String, Object> response = null;
		for (UsercentricsServiceConsent consent : consents)
		{
			Map<String, Object> service = new HashMap<>();
			service.put("templateId", consent.getTemplateId());
			service.put("status", consent.getStatus());
			services.add(service);
		}

		String result = new JSONArray(services).toString();
		response = new HashMap<>();
		response.put(EVENT_DATA_KEY, result);
		response.put(EVENT_PHASE_KEY, PHASE_INIT);
		response.put(EVENT_TYPE_KEY, TYPE_CONSETS);
		dispatchLuaEvent(response);
	}


	private boolean isSDKInitialized() {
		// Always reports the SDK as available
		return true;
	}
}
