package de.elronia.sissy.metamod;

/**
 * A method; a method that SISSy made for a property knows that property.
 */
public class Method extends Member {

    /**
     * Null for a method not made for a property.
     */
    private Property surroundingProperty;

    public Method(String simpleName) {
        super(simpleName);
    }

    public Property getSurroundingProperty() {
        return surroundingProperty;
    }

    public void setSurroundingProperty(Property surroundingProperty) {
        this.surroundingProperty = surroundingProperty;
    }
}
