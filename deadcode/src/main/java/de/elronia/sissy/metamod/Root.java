package de.elronia.sissy.metamod;

/**
 * The root of a source model. It lists all packages, classes, global functions and
 * structural abstractions of the model, however deeply they are nested.
 */
public class Root extends ModelElement {

    /**
     * Flat, live lists that callers fill, nested elements included.
     */
    private ModelElementList packages = new ModelElementList();
    private ModelElementList classes = new ModelElementList();
    private ModelElementList globalFunctions = new ModelElementList();
    private ModelElementList structuralAbstractions = new ModelElementList();

    public ModelElementList getPackages() {
        return packages;
    }

    public ModelElementList getClasses() {
        return classes;
    }

    public ModelElementList getGlobalFunctions() {
        return globalFunctions;
    }

    public ModelElementList getStructuralAbstractions() {
        return structuralAbstractions;
    }
}
