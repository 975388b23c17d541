/*
 * Models a function outside any class, with two separate flags telling whether it is a unit's
 * initialization or finalization part; both start false until a caller sets them, and neither
 * setter touches the other.
 */
package de.elronia.sissy.metamod;

/**
 * A function outside of classes, e.g. a unit's initialization or finalization part.
 */
public class GlobalFunction extends Function {

    private boolean unitInitializer;
    private boolean unitFinalizer;

    public GlobalFunction(String simpleName) {
        super(simpleName);
    }

    public boolean isUnitInitializer() {
        return unitInitializer;
    }

    public void setUnitInitializer(boolean unitInitializer) {
        this.unitInitializer = unitInitializer;
    }

    public boolean isUnitFinalizer() {
        return unitFinalizer;
    }

    public void setUnitFinalizer(boolean unitFinalizer) {
        this.unitFinalizer = unitFinalizer;
    }
}
