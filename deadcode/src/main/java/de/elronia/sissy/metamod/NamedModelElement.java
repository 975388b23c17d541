package de.elronia.sissy.metamod;

/**
 * A model element with a name and an id. Elements read from the database carry their row id;
 * all others (e.g. the analyzer's pseudo functions) get a negative id of their own.
 */
public class NamedModelElement extends ModelElement {

    /**
     * A shared counter: elements get -1, -2, … in creation order.
     */
    private static int lastFreeId = 0;

    private String simpleName;
    /**
     * Every element takes a fresh id even if setUniqueId replaces it later.
     */
    private int uniqueId = --lastFreeId;

    public NamedModelElement(String simpleName) {
        this.simpleName = simpleName;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * The dot-separated names of the named containers (up to the root) and of this element.
     */
    public String getQualifiedName() {
        ModelElement parent = getParent();
        // Unnamed containers such as Root are skipped. Package U > Class C > Method m gives
        // "U.C.m".
        while (parent != null && !(parent instanceof NamedModelElement)) {
            parent = parent.getParent();
        }
        if (parent == null) return simpleName;
        return ((NamedModelElement) parent).getQualifiedName() + "." + simpleName;
    }
}
