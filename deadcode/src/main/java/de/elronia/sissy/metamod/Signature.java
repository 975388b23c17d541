package de.elronia.sissy.metamod;

/**
 * The parameter list of a function, e.g. "(Integer, String)".
 */
public class Signature {

    private String text;

    public Signature(String text) {
        this.text = text;
    }

    /**
     * The text is returned as given, without parsing.
     */
    public String toString() {
        return text;
    }
}
