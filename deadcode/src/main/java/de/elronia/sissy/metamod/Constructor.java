package de.elronia.sissy.metamod;

/**
 * A constructor; a static constructor is the initializer of its class.
 */
public class Constructor extends Member {

    public Constructor(String simpleName) {
        super(simpleName);
    }

    /**
     * Comes from Member's static flag. A non-static constructor is never an initializer.
     */
    public boolean isInitializer() {
        return isStatic();
    }
}
