/*
 * Stand-in for JNLua, the Corona engine's Java-Lua bridge. It keeps JNLua's value stack and hands the
 * Lua work on to LuaJ. Only the members that the plugins and the Corona stand-in call are here.
 */
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

public class LuaState {
    /** Pseudo-index of the registry, where references are kept. */
    public static final int REGISTRYINDEX = -10000;

    private final Globals globals = JsePlatform.standardGlobals();
    private final LuaTable registry = new LuaTable();
    /** The stack of the running Java function: its arguments stand at 1..n. */
    private List<LuaValue> stack = new ArrayList<>();

    /** The list position of a stack index: 1..n from the bottom, negative from the top. */
    private int position(int index) {
        return index > 0 ? index - 1 : stack.size() + index;
    }

    private LuaValue value(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int i = position(index);
        return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
    }

    private void push(LuaValue value) {
        stack.add(value);
    }

    private LuaValue popValue() {
        return stack.remove(stack.size() - 1);
    }

    private LuaValue wrap(JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                List<LuaValue> caller = stack;
                stack = new ArrayList<>();
                for (int i = 1; i <= args.narg(); i++) {
                    push(args.arg(i));
                }
                try {
                    int results = function.invoke(LuaState.this);
                    return LuaValue.varargsOf(stack.subList(stack.size() - results, stack.size()).toArray(new LuaValue[0]));
                } finally {
                    stack = caller;
                }
            }
        };
    }

    public int getTop() {
        return stack.size();
    }

    public void pop(int count) {
        stack.subList(stack.size() - count, stack.size()).clear();
    }

    /** Moves the top value to the given index, shifting the values above it up. */
    public void insert(int index) {
        stack.add(position(index), popValue());
    }

    public void pushValue(int index) {
        push(value(index));
    }

    public void newTable() {
        push(new LuaTable());
    }

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushBoolean(boolean b) {
        push(LuaValue.valueOf(b));
    }

    public void pushNumber(double n) {
        push(LuaValue.valueOf(n));
    }

    public void pushString(String s) {
        push(LuaValue.valueOf(s));
    }

    public void pushJavaObject(Object object) {
        push(LuaValue.userdataOf(object));
    }

    public void pushJavaFunction(JavaFunction function) {
        push(wrap(function));
    }

    public LuaType type(int index) {
        return LuaType.values()[value(index).type()];
    }

    public String typeName(int index) {
        return value(index).typename();
    }

    public boolean isBoolean(int index) {
        return value(index).isboolean();
    }

    /** True for numbers and for strings that convert to numbers. */
    public boolean isNumber(int index) {
        return value(index).isnumber();
    }

    /** True for strings and for numbers. */
    public boolean isString(int index) {
        return value(index).isstring();
    }

    public boolean isTable(int index) {
        return value(index).istable();
    }

    public boolean isFunction(int index) {
        return value(index).isfunction();
    }

    public boolean toBoolean(int index) {
        return value(index).toboolean();
    }

    public double toNumber(int index) {
        return value(index).tonumber().todouble();
    }

    public int toInteger(int index) {
        return (int) toNumber(index);
    }

    /** The string, or a number as a string; null for anything else. */
    public String toString(int index) {
        return isString(index) ? value(index).tojstring() : null;
    }

    public String checkString(int index) {
        if (!isString(index)) {
            throw new LuaError("bad argument #" + index + " (string expected, got " + typeName(index) + ")");
        }
        return toString(index);
    }

    public void getField(int index, String key) {
        push(value(index).get(key));
    }

    /** Sets t[key] to the value on top, which it pops. */
    public void setField(int index, String key) {
        LuaValue table = value(index);
        table.set(key, popValue());
    }

    public void rawGet(int index, int key) {
        push(value(index).rawget(key));
    }

    /** Pops a key and pushes the next key and value of the table; false at the end, with nothing pushed. */
    public boolean next(int index) {
        LuaValue table = value(index);
        Varargs entry = table.next(popValue());
        if (entry.arg1().isnil()) {
            return false;
        }
        push(entry.arg1());
        push(entry.arg(2));
        return true;
    }

    /** Pops the top value into the table at a new integer key and returns that key; -1 for nil. */
    public int ref(int index) {
        LuaValue table = value(index);
        LuaValue value = popValue();
        if (value.isnil()) {
            return -1;
        }
        int ref = table.length() + 1;
        table.set(ref, value);
        return ref;
    }

    public void unref(int index, int ref) {
        value(index).set(ref, LuaValue.NIL);
    }

    /** Builds the library table, stores it under moduleName and in package.loaded, and leaves it on the stack. */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaValue loaded = globals.get("package").get("loaded");
        LuaValue module = loaded.get(moduleName);
        if (!module.istable()) {
            module = new LuaTable();
            LuaValue owner = globals;
            String[] names = moduleName.split("\\.");
            for (int i = 0; i < names.length - 1; i++) {
                if (!owner.get(names[i]).istable()) {
                    owner.set(names[i], new LuaTable());
                }
                owner = owner.get(names[i]);
            }
            owner.set(names[names.length - 1], module);
            loaded.set(moduleName, module);
        }
        for (NamedJavaFunction function : functions) {
            module.set(function.getName(), wrap(function));
        }
        push(module);
    }

    /** Compiles the chunk and pushes it as a function. */
    public void load(String chunk, String chunkname) {
        push(globals.load(chunk, chunkname));
    }

    /** Calls the function below the nargs arguments on top; leaves nresults results, or all for -1. */
    public void call(int nargs, int nresults) {
        int base = stack.size() - nargs - 1;
        LuaValue function = stack.get(base);
        LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[0]);
        stack.subList(base, stack.size()).clear();
        Varargs results = function.invoke(LuaValue.varargsOf(args));
        for (int i = 1; i <= (nresults < 0 ? results.narg() : nresults); i++) {
            push(results.arg(i));
        }
    }
}
