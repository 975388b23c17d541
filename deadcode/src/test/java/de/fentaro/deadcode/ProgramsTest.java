/*
 * Runs the main methods of DeadCodeAnalyzer and GraphDumper on databases built by
 * ModelImporterTest.createDatabase and compares the files they write. The csv and
 * CallGraphTest.gml helpers make the output independent of row and line order.
 */
package de.fentaro.deadcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elronia.sissy.sql.ModelImporterTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** deadcode and dumpgraph run from their main over the database of ModelImporterTest. */
class ProgramsTest {

    private static final String HEADER = "id;package;class;function;signature";

    /**
     * A fresh directory per test, so each run writes its own configuration and output files.
     */
    @TempDir
    Path dir;

    @Test
    void deadcodeWritesCallGraphAndFunctionLists() throws Exception {
        String cfg = ModelImporterTest.createDatabase(dir, "deadcode");
        DeadCodeAnalyzer.main(new String[] {"--cfg", cfg, "--db", "deadcode", "-e", "^main$", "-c", file("calls.gml"),
                "-r", file("r.csv"), "-d", file("d.csv"), "-u", file("u.csv"),
                "--initializers", "--introspectables", "--classmeths", "--interfaces", "--apifiles", "/api/"});
        // After sorting, the five pseudo rows come first, since * sorts before any digit.
        assertEquals(List.of(HEADER, "*;;;[classmeth];()", "*;;;[finalize];()", "*;;;[init];()", "*;;;[interface];()",
                "*;;;[introspect];()", "20;App;;main;()", "22;Lib;TBase;Run;(Integer, String)", "23;Lib;TDerived;Run;()",
                "24;Lib;TBase;Create;()", "25;Lib;TBase;Destroy;()", "26;App;;initialization;()", "27;App;IRun;Exec;()",
                "29;Lib;;Helper;()", "31;Lib;TBase;Count;()"), csv("r.csv"));
        assertEquals(List.of(HEADER, "21;App;;Unused;()", "32;App;;Orphan;()"), csv("d.csv"));
        // Orphan (32) is dead but not uncalled: its only caller is the dead Unused (21).
        assertEquals(List.of(HEADER, "21;App;;Unused;()"), csv("u.csv"));
        Set<String> gml = CallGraphTest.gml(Files.readString(dir.resolve("calls.gml")));
        // Twelve function nodes and five pseudo nodes make 17 entries, plus 13 edges.
        assertEquals(17 + 13, gml.size());
        // main gets an edge to TDerived.Run though it calls only TBase.Run, and Helper hangs under
        // [interface] because its file path matches /api/.
        assertTrue(gml.containsAll(Set.of("App.main #00ff00", "Lib.TBase.GetP #00ff00", "[init] #00ff00", "App.Unused #c0c0c0",
                "App.Orphan #c0c0c0", "App.main > Lib.TDerived.Run", "[introspect] > Lib.TDerived.Run", "[interface] > Lib.Helper")));
    }

    @Test
    void dumpgraphWritesInheritanceAndCallsBetweenClasses() throws Exception {
        String cfg = ModelImporterTest.createDatabase(dir, "dumpgraph");
        GraphDumper.main(new String[] {"--cfg", cfg, "--db", "dumpgraph", "-c", "-o", file("calls.gml")});
        GraphDumper.main(new String[] {"-j", cfg, "-b", "dumpgraph", "-i", "--filter", "lib", "-o", file("lib.gml")});
        // The only call between classes is IRun.Exec to TBase.Count.
        assertEquals(Set.of("Lib.TBase #c0c0c0", "Lib.TDerived #c0c0c0", "App.IRun #c0c0c0", "App.IRun > Lib.TBase"),
                CallGraphTest.gml(Files.readString(dir.resolve("calls.gml"))));
        // Filtering by lib keeps only Lib's classes, so the interface drops out.
        assertEquals(Set.of("Lib.TBase #c0c0c0", "Lib.TDerived #c0c0c0", "Lib.TDerived > Lib.TBase"),
                CallGraphTest.gml(Files.readString(dir.resolve("lib.gml"))));
    }

    private String file(String name) {
        return dir.resolve(name).toString();
    }

    /** The header, then the rows in order, the pseudo functions' ids as "*". */
    private List<String> csv(String name) throws Exception {
        List<String> rows = new ArrayList<>();
        // Pseudo functions carry negative ids that the test does not fix, so they are replaced by
        // *.
        for (String line : Files.readAllLines(dir.resolve(name))) rows.add(line.replaceFirst("^-\\d+;", "*;"));
        // The header stays on top; only the rows after it are sorted.
        Collections.sort(rows.subList(1, rows.size()));
        return rows;
    }
}
