package de.elronia.sissy.metamod;

/**
 * A package (for Delphi: a unit).
 */
public class Package extends NamedModelElement {

    public Package(String simpleName) {
        super(simpleName);
    }
}
