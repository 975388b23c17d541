package de.elronia.sissy.metamod;

/**
 * A variable or attribute.
 */
public class Variable extends NamedModelElement {

    public Variable(String simpleName) {
        super(simpleName);
    }
}
