/*
 * Tests Dpr2Lst.readDpr, which returns the units that a program, library or package project file
 * names. Each case writes the project text into a temporary folder first. A unit with an "in"
 * clause gives its quoted path, and a unit without one gives its bare name.
 */
package de.elronia.delphi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The units of programs, libraries and packages. */
class Dpr2LstTest {

    @TempDir
    Path dir;

    /**
     * Writes the text under the given name in the temporary folder and returns what readDpr gives
     * for that path.
     */
    private List read(String name, String text) throws Exception {
        Files.writeString(dir.resolve(name), text);
        return Dpr2Lst.readDpr(dir.resolve(name).toString());
    }

    @Test
    void unitsOfProgramLibraryAndPackage() throws Exception {
        // A lower-case "uses" works after an upper-case "PROGRAM". The {Form1} comment is dropped,
        // and the doubled quote in 'B''s.pas' comes back as one quote.
        assertEquals(List.of("Forms", "sub\\A.pas", "B's.pas"),
                read("p.dpr", "PROGRAM P;\nuses Forms, A in 'sub\\A.pas' {Form1}, B in 'B''s.pas';\nbegin\n  Run;\nend.\n"));
        assertEquals(List.of("A", "C.pas"), read("l.dpr", "library L;\nuses A, C in 'C.pas';\nexports F;\nbegin\nend.\n"));
        // For a package only the "contains" units are listed; the "requires" packages rtl and vcl
        // are not.
        assertEquals(List.of("A.pas", "B"), read("k.dpk", "package K;\nrequires rtl, vcl;\ncontains A in 'A.pas', B;\nend.\n"));
        assertEquals(List.of(), read("u.dpr", "program U;\nbegin\nend.\n"));
    }

    @Test
    void aProjectFileThatCannotBeReadWritesNoLines() throws Exception {
        read("p.dpr", "program P;\nuses A;\nbegin\nend.\n");
        // The dotted unit name System.SysUtils leaves the list empty, and writeSRF then prints
        // nothing at all, even though p.dpr was read first.
        assertEquals(List.of(), read("m.dpr", "program M;\nuses System.SysUtils;\nbegin\nend.\n"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Dpr2Lst.writeSRF(new PrintStream(out));
        assertEquals("", out.toString());
    }
}
