/*
 * Wraps the one function that a call refers to; the target is fixed at construction.
 */
package de.elronia.sissy.metamod;

/**
 * A call of a function.
 */
public class FunctionAccess {

    private Function accessedFunction;

    public FunctionAccess(Function accessedFunction) {
        this.accessedFunction = accessedFunction;
    }

    public Function getAccessedFunction() {
        return accessedFunction;
    }
}
