/*
 * Stand-in for the Corona engine's runtime (the host): it owns the Lua state, in which
 * require "plugin.NAME" creates plugin.NAME.LuaLoader and calls its invoke with NAME as argument 1.
 */
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

public class CoronaRuntime {
    private final LuaState luaState = new LuaState();

    CoronaRuntime() {
        // A package searcher that finds a plugin's LuaLoader class; require then calls it with NAME.
        luaState.load("table.insert(package.searchers, ...)", "=corona");
        luaState.pushJavaFunction(L -> {
            String name = L.checkString(1);
            try {
                L.pushJavaFunction((JavaFunction) Class.forName(name + ".LuaLoader").getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                L.pushString("\n\tno class '" + name + ".LuaLoader'");
            }
            return 1;
        });
        luaState.call(1, 0);
    }

    public LuaState getLuaState() {
        return luaState;
    }
}
