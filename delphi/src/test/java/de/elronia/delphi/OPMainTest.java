/*
 * Tests the analyzer's entry points: the self-test mains, OPMain's command line and its unit
 * selection from list and dpr files, SRF output, the predefined types of the project scope, and
 * DirectoryList2SRF. OPMain runs through runOPMain in a separate JVM whose working folder is the
 * temporary folder. This lets relative names such as p.lst resolve there and makes the exit code
 * the process result. Plain mains run in this JVM through runMain, which captures what they print.
 */
package de.elronia.delphi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elronia.delphi.parser.DeclarationsTest;
import de.elronia.delphi.symbols.ScopePath;
import de.elronia.delphi.symbols.ScopingEngine;
import de.elronia.delphi.symbols.types.ClassType;
import de.elronia.delphi.symbols.types.IntegerType;
import de.elronia.delphi.symbols.types.SubrangeType;
import de.elronia.delphi.tools.DirectoryList2SRF;
import de.elronia.delphi.types.Type;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The analyzer's start: its self tests, its command line, its predefined types. */
class OPMainTest {

    @TempDir
    Path dir;

    @Test
    void selfTestMainsReportSuccess() {
        // Each self-test main prints one word or phrase when it passes. runMain trims the captured
        // text, so the line ending does not matter.
        assertEquals("Test passed", runMain(() -> Type.main(new String[0])));
        assertEquals("succeeded", runMain(() -> SubrangeType.main(new String[0])));
        assertEquals("done", runMain(() -> ScopePath.main(new String[0])));
    }

    @Test
    void helpPrintsUsageAndBadOptionExits2() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // --help exits with 0 and prints the usage text. An unknown option exits with 2 and also
        // starts its output with the usage.
        assertEquals(0, runOPMain(out, "--help"));
        assertTrue(out.toString().startsWith("Usage:" + System.lineSeparator() + "OPParser [--help] [--verbose <verbose level]") && out.toString().contains(" [--include-path path1;path2] "), out.toString());

        out.reset();
        assertEquals(2, runOPMain(out, "--no-such-option"));
        assertTrue(out.toString().startsWith("Usage:"), out.toString());
    }

    @Test
    void predefinedTypesAreBuilt() throws Exception {
        // The project scope already holds the predefined symbols: Integer has the 32-bit signed
        // range, nil resolves to the shared Type.NULL, TForm descends from TObject, IDispatch is
        // an interface and chr is a method. None of the predefined symbols is left unresolved.
        ScopingEngine se = new ScopingEngine(OPProjectManager.getProjectScope());
        IntegerType integer = (IntegerType) se.resolve("integer");
        assertEquals("-2147483648..2147483647", integer.getRange().toString());
        assertSame(Type.NULL, se.resolve("nil"));
        assertTrue(Type.NULL.isNilType());
        assertTrue(((ClassType) se.resolve("TForm")).hasAncestor((ClassType) se.resolve("TObject")));
        assertTrue(((Type) se.resolve("IDispatch")).isInterface());
        assertTrue(se.resolve("chr").isMethod());
        assertEquals(0, OPProjectManager.getProjectScope().countUnresolvedSymbols());
    }

    /** A project: A.pas beside the list and the dpr, B.pas and C.pas in sub, named with \ and /. */
    private void project() throws Exception {
        // charAt(length - 5) takes the letter just before ".pas" as the unit's name; for example
        // "sub/B.pas" gives the unit B.
        Files.createDirectories(dir.resolve("sub"));
        for (String unit : new String[] {"A.pas", "sub/B.pas", "sub/C.pas"}) {
            Files.writeString(dir.resolve(unit), "unit " + unit.charAt(unit.length() - 5) + ";\ninterface\nimplementation\nend.\n");
        }
        // The lines "// the units" and "# C" are not units. The backslash path and the slash path
        // must both come back as the same absolute paths that selected() builds.
        Files.writeString(dir.resolve("p.lst"), "// the units\nA.pas\nsub\\B.pas\n# C\nsub/C.pas\n");
        // The dpr holds a {$R *.res} directive, the unit Forms without an "in" path, and a {Form1}
        // comment. readDprFile still yields only the three unit files, so Forms is not among them.
        Files.writeString(dir.resolve("p.dpr"), "program P;\n{$R *.res}\nuses\n  Forms, A, B in 'sub\\B.pas' {Form1},\n  C in 'sub/C.pas';\nbegin\nend.\n");
    }

    private List<String> selected() {
        return List.of(dir.resolve("A.pas").toString(), dir.resolve("sub/B.pas").toString(), dir.resolve("sub/C.pas").toString());
    }

    @Test
    void listFileSelectsItsUnits() throws Exception {
        project();
        // A list file that does not exist yields an empty list.
        assertEquals(selected(), OPMain.readFileList(dir.resolve("p.lst").toString()));
        assertEquals(List.of(), OPMain.readFileList(dir.resolve("missing.lst").toString()));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With -v 2 the output contains the selected files, compared through the printed form of
        // the list.
        assertEquals(0, runOPMain(out, "-v", "2", "-l", "p.lst"));
        assertTrue(out.toString().contains(selected().toString()), out.toString());
    }

    @Test
    void dprFileSelectsItsUnitsAndWritesTheProjectToSRF() throws Exception {
        project();
        assertEquals(selected(), OPMain.readDprFile(dir.resolve("p.dpr").toString()));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(0, runOPMain(out, "-v", "2", "-f", "srf", "--dpr", "p.dpr"));
        assertTrue(out.toString().contains(selected().toString()), out.toString());
        // The -f srf run writes output.srf into the working folder. The project appears as
        // Subsystem P, which containsUnit each of its units, and Forms is listed first even though
        // it has no file.
        String srf = Files.readString(dir.resolve("output.srf"));
        assertTrue(srf.startsWith("ENTITY-TYPE\tClass\tname\tisAbstract\tisInterface\tisFinal\n"), srf);
        assertTrue(srf.contains("\tmethodName\tparameterType\nSubsystem\tP\nUnit\tForms\ncontainsUnit\tP\tForms\nUnit\tA\ncontainsUnit\tP\tA\nUnit\tB\n"), srf);
    }

    @Test
    void srfOutputThatCannotBeCreatedEndsTheRun() throws Exception {
        project();
        // A folder already named output.srf blocks the output file, and the run must end with exit
        // code 1.
        Files.createDirectory(dir.resolve("output.srf"));
        assertEquals(1, runOPMain(new ByteArrayOutputStream(), "--noref", "-f", "srf", "A.pas"));
    }

    /** The option groups from the start over the sample, with a SysUtils in lib/deep, a unit with a syntax error and two lists. */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "-I none;lib | lib/deep/SysUtils.pas [SysUtils] Secondary: analyzed | ",
            "-I lib -x ex.lst | lib/deep/SysUtils.pas [SysUtils] Secondary: excluded | ",
            "-l sub\\p.lst | sub/../Pets.pas [Pets] Primary: analyzed | Zoo.dpr",
            "-f other | 3 of 3 files successfully analyzed. | Type-declaration",
            "-v 0 | Zoo.dpr [Zoo] Primary: analyzed | declaration-analysis phase",
            "-v 3 | -- listing properties -- | ",
            "--logfile log.txt Broken.pas Missing.pas | 3 of 5 files successfully analyzed. | Parsing error",
            "-d tag-idents -f debug | Type-declaration of TDog_8 | ",
            "-u deps.srf | Zoo.dpr [Zoo] Primary: analyzed | Error in reference analysis"})
    void optionGroupsFromTheStart(String options, String shown, String notShown) throws Exception {
        // Each row passes its options to the sample run and checks one text that must be shown
        // and, if given, one that must not be. The setup adds a SysUtils unit two levels down in
        // lib, a Broken unit whose var declaration lacks its colon, an exclude list naming that
        // SysUtils, and a list in sub that points up to Pets.pas.
        Files.createDirectories(dir.resolve("lib/deep"));
        Files.createDirectories(dir.resolve("sub"));
        Files.writeString(dir.resolve("lib/deep/SysUtils.pas"), "unit SysUtils;\ninterface\nimplementation\nend.\n");
        Files.writeString(dir.resolve("Broken.pas"), "unit Broken;\ninterface\nvar X Integer;\nimplementation\nend.\n");
        Files.writeString(dir.resolve("ex.lst"), "lib\\deep\\SysUtils.pas\n");
        Files.writeString(dir.resolve("sub/p.lst"), "..\\Pets.pas\n");
        // Splitting on spaces turns the row's option text into separate arguments; runSample then
        // appends the sample files after them.
        String out = DeclarationsTest.runSample(dir, options.split(" "));
        assertTrue(out.contains(shown), out);
        // An empty third column reaches the method as null, which is why the null check comes
        // first.
        assertFalse(notShown != null && out.contains(notShown), out);
        // None of the rows may leave an output.srf or output.dot behind.
        assertFalse(Files.exists(dir.resolve("output.srf")) || Files.exists(dir.resolve("output.dot")));
        // With --logfile, the log must name Broken.pas with its parse error and its file, line and
        // column.
        if (options.contains("--logfile")) assertTrue(Files.readString(dir.resolve("log.txt")).contains("Broken.pas - Parsing error: Broken.pas:3:5"));
    }

    @Test
    void directoryListToSRF() throws Exception {
        // The first path must yield the subsystems Sys and Win, with Win inside Sys, and the file
        // Windows.pas in Win. The second path adds no lines.
        Files.writeString(dir.resolve("dirs.txt"), "c:\\source\\delphi\\Rtl\\Sys\\Win\\Windows.pas\nd:\\other\\X.pas\n");
        assertEquals("Subsystem\tSys\nSubsystem\tWin\ncontainsSubsystem\tSys\tWin\nFile\tWindows.pas\ncontainsUnit\tWin\tWindows.pas",
                runMain(() -> DirectoryList2SRF.main(new String[] {dir.resolve("dirs.txt").toString()})));
    }

    /**
     * Replaces System.out with a buffer while the main runs and restores it in finally, so a
     * throwing main cannot leave it redirected. Autoflush makes every println reach the buffer
     * before it is read.
     */
    private static String runMain(Runnable main) {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            main.run();
        } finally {
            System.setOut(saved);
        }
        return out.toString().trim();
    }

    /** OPMain ends with System.exit: it runs in a JVM of its own, in a folder of its own. */
    private int runOPMain(ByteArrayOutputStream out, String... args) throws Exception {
        // The child runs with the same java binary and class path as this JVM. Its stderr is
        // discarded, so only stdout is compared, and stdout is read to the end before waitFor, so
        // a full pipe cannot stall the child.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), OPMain.class.getName()));
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command)
                .directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        p.getInputStream().transferTo(out);
        return p.waitFor();
    }
}
