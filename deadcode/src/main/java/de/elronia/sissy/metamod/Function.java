/*
 * Holds what every function kind shares: the functions and variables it accesses, in lists the
 * getters hand out for filling, plus an optional position and a signature.
 */
package de.elronia.sissy.metamod;

/**
 * A global function or a member function, with the functions and variables it accesses.
 */
public abstract class Function extends NamedModelElement {

    private ModelElementList functionAccesses = new ModelElementList();
    private ModelElementList variableAccesses = new ModelElementList();
    /**
     * Null until setPosition is called, as for an element whose source file is not known.
     */
    private Position position;
    /**
     * Defaults to "()", so a function never given a signature reads as having no parameters.
     */
    private Signature signature = new Signature("()");

    public Function(String simpleName) {
        super(simpleName);
    }

    public ModelElementList getFunctionAccesses() {
        return functionAccesses;
    }

    public ModelElementList getVariableAccesses() {
        return variableAccesses;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public Signature signature() {
        return signature;
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
    }
}
