package de.elronia.sissy.metamod;

/**
 * A read or write of a variable.
 */
public class VariableAccess {

    private Variable accessedVariable;

    /**
     * The variable is fixed at construction.
     */
    public VariableAccess(Variable accessedVariable) {
        this.accessedVariable = accessedVariable;
    }

    public Variable getAccessedVariable() {
        return accessedVariable;
    }
}
