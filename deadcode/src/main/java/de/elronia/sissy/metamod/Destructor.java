/*
 * A member function that Class.addMember files under its destructors.
 */
package de.elronia.sissy.metamod;

/**
 * A destructor.
 */
public class Destructor extends Member {

    public Destructor(String simpleName) {
        super(simpleName);
    }
}
