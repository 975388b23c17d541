package de.elronia.sissy.metamod;

/**
 * Base of all elements of the source model; each element knows its container.
 */
public class ModelElement {

    /**
     * Null for a top element, where getQualifiedName stops.
     */
    private ModelElement parent;

    public ModelElement getParent() {
        return parent;
    }

    public void setParent(ModelElement parent) {
        this.parent = parent;
    }
}
