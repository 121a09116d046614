/*
 * Stand-in for the Corona engine (the host): queues tasks for the runtime. They run later on the main
 * looper, never inside the caller.
 */
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    public void send(CoronaRuntimeTask task) {
        handler.post(() -> task.executeUsing(runtime));
    }
}
