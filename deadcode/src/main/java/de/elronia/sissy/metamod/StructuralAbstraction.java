package de.elronia.sissy.metamod;

/**
 * A named group of model elements, e.g. a subsystem.
 */
public class StructuralAbstraction extends NamedModelElement {

    /**
     * A live list that callers fill.
     */
    private ModelElementList modelElements = new ModelElementList();

    public StructuralAbstraction(String simpleName) {
        super(simpleName);
    }

    public ModelElementList getModelElements() {
        return modelElements;
    }
}
