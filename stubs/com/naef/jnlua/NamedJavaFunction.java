/*
 * Stand-in for JNLua, the Corona engine's Java-Lua bridge: a Java function with the name it is registered under.
 */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
