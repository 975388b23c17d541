package de.elronia.sissy.metamod;

/**
 * A function of a class: method, constructor or destructor.
 */
public abstract class Member extends Function {

    private Member overridenMember;
    private boolean introspectable;
    private boolean isStatic;

    public Member(String simpleName) {
        super(simpleName);
    }

    public Class getSurroundingClass() {
        // Null while the parent is not a Class, e.g. before Class.addMember.
        return getParent() instanceof Class ? (Class) getParent() : null;
    }

    public boolean isOverride() {
        // A member is an override exactly when its overridden member is set.
        return overridenMember != null;
    }

    public Member getOverridenMember() {
        return overridenMember;
    }

    public void setOverridenMember(Member overridenMember) {
        this.overridenMember = overridenMember;
    }

    /**
     * true if the member can be called through introspection (e.g. a published Delphi member).
     */
    public boolean isIntrospectable() {
        return introspectable;
    }

    public void setIntrospectable(boolean introspectable) {
        this.introspectable = introspectable;
    }

    /**
     * true for class methods.
     */
    public boolean isStatic() {
        return isStatic;
    }

    public void setStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }
}
