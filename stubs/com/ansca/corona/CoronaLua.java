/*
 * Stand-in for the Corona engine (the host): Lua helpers for listeners, references and events.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public final class CoronaLua {
    private CoronaLua() {
    }

    /** A function, or a table holding a function under eventName. */
    public static boolean isListener(LuaState L, int index, String eventName) {
        if (L.isFunction(index)) {
            return true;
        }
        if (!L.isTable(index)) {
            return false;
        }
        L.getField(index, eventName);
        boolean listener = L.isFunction(-1);
        L.pop(1);
        return listener;
    }

    public static int newRef(LuaState L, int index) {
        L.pushValue(index);
        return L.ref(LuaState.REGISTRYINDEX);
    }

    public static void deleteRef(LuaState L, int ref) {
        L.unref(LuaState.REGISTRYINDEX, ref);
    }

    /** Pushes an event table whose name field is eventName. */
    public static void newEvent(LuaState L, String eventName) {
        L.newTable();
        L.pushString(eventName);
        L.setField(-2, "name");
    }

    public static void pushValue(LuaState L, Object value) {
        if (value instanceof String) {
            L.pushString((String) value);
        } else if (value instanceof Boolean) {
            L.pushBoolean((Boolean) value);
        } else if (value instanceof Number) {
            L.pushNumber(((Number) value).doubleValue());
        } else {
            L.pushNil();
        }
    }

    /**
     * Pops the event on top and calls the listener: a function with the event, a table through its
     * function named after event.name. Without a listener, the event is dropped.
     */
    public static void dispatchEvent(LuaState L, int listenerRef, int nresults) {
        L.rawGet(LuaState.REGISTRYINDEX, listenerRef); // event, listener
        if (L.isTable(-1)) {
            L.getField(-2, "name");
            String name = L.toString(-1);
            L.pop(1);
            L.getField(-1, name); // event, table, function
            L.insert(-3);         // function, event, table
            L.insert(-2);         // function, table, event
            L.call(2, nresults);
        } else if (L.isFunction(-1)) {
            L.insert(-2);         // listener, event
            L.call(1, nresults);
        } else {
            L.pop(2);
        }
    }
}
