/*
 * Pairs a named Variable with an optional getter and setter Method, each assigned separately after
 * construction.
 */
package de.elronia.sissy.metamod;

/**
 * A property: accessing it calls its getter or setter.
 */
public class Property extends Variable {

    /**
     * Both accessor fields start null because the constructor only passes the name on, and they
     * stay null until their setters run.
     */
    private Method getter;
    private Method setter;

    public Property(String simpleName) {
        super(simpleName);
    }

    public Method getGetter() {
        return getter;
    }

    public void setGetter(Method getter) {
        this.getter = getter;
    }

    public Method getSetter() {
        return setter;
    }

    public void setSetter(Method setter) {
        this.setter = setter;
    }
}
