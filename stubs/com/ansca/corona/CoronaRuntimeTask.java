/*
 * Stand-in for the Corona engine (the host): work to be done with the runtime on its own thread.
 */
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
