/*
 * Holds the path name of a source file, fixed when it is created.
 */
package de.elronia.sissy.metamod;

/**
 * A source file.
 */
public class SourceFile {

    private String pathName;

    public SourceFile(String pathName) {
        this.pathName = pathName;
    }

    public String getPathName() {
        return pathName;
    }
}
