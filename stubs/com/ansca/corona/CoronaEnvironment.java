/*
 * Stand-in for the Corona engine (the host): the running activity and the runtime listeners.
 */
package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;

public final class CoronaEnvironment {
    static CoronaActivity activity;
    static final List<CoronaRuntimeListener> listeners = new ArrayList<>();

    private CoronaEnvironment() {
    }

    public static CoronaActivity getCoronaActivity() {
        return activity;
    }

    /** A listener added while a runtime is loaded gets onLoaded at once. */
    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        listeners.add(listener);
        if (activity != null) {
            listener.onLoaded(activity.runtime);
        }
    }
}
