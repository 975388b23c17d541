package de.elronia.sissy.metamod;

/**
 * Where an element is declared; there is a position only where the source file is known.
 */
public class Position {

    private SourceFile sourceFile;

    /**
     * Only the file is kept, with no line numbers.
     */
    public Position(SourceFile sourceFile) {
        this.sourceFile = sourceFile;
    }

    public SourceFile getSourceFile() {
        return sourceFile;
    }
}
