/*
 * Models a class or interface as a named element that sorts its member functions into methods,
 * constructors and destructors, and keeps its direct subclasses, from which getAllDescendants
 * collects the whole subclass tree.
 */
package de.elronia.sissy.metamod;

/**
 * A class or interface with its methods, constructors, destructors and direct subclasses.
 */
public class Class extends NamedModelElement {

    private boolean isInterface;
    private ModelElementList methods = new ModelElementList();
    private ModelElementList constructors = new ModelElementList();
    private ModelElementList destructors = new ModelElementList();
    private ModelElementList directDescendants = new ModelElementList();

    public Class(String simpleName) {
        super(simpleName);
    }

    public boolean isInterface() {
        return isInterface;
    }

    public void setInterface(boolean isInterface) {
        this.isInterface = isInterface;
    }

    public ModelElementList getMethods() {
        return methods;
    }

    public ModelElementList getConstructors() {
        return constructors;
    }

    public ModelElementList getDestructors() {
        return destructors;
    }

    /**
     * Adds a member to the list of its kind and makes this class its surrounding class.
     */
    public void addMember(Member member) {
        // Constructor is tested before Destructor; every other Member, whatever its subclass,
        // lands in methods.
        if (member instanceof Constructor) {
            constructors.add(member);
        } else if (member instanceof Destructor) {
            destructors.add(member);
        } else {
            methods.add(member);
        }
        member.setParent(this);
    }

    public ModelElementList getDirectDescendants() {
        return directDescendants;
    }

    /**
     * All direct and indirect subclasses, each once.
     */
    public ModelElementList getAllDescendants() {
        // The result list is also the work queue: the loop reads by index while appending, so
        // subclasses found on the way are visited too.
        ModelElementList result = new ModelElementList();
        result.addAll(directDescendants);
        for (int i = 0; i < result.size(); i++) {
            Class cls = (Class) result.get(i);
            for (Object sub : cls.getDirectDescendants()) {
                // contains keeps each class once, so if B and C both derive D, D is added a single
                // time, and a cycle ends the walk.
                if (!result.contains(sub)) result.add(sub);
            }
        }
        return result;
    }
}
