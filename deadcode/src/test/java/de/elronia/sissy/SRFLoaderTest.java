/*
 * Feeds one fixed SRF text through SRFLoader into an in-memory database, once for the whole class,
 * then checks the rows it wrote and runs DeadCodeAnalyzer and GraphDumper on them. Before loading,
 * the loader is given extra facts: a unit's file, which class is an interface, and two source
 * lines; each of these shows up in the assertions. The tests only read the shared tables. MainTest
 * also uses config to give each of its runs its own database.
 */
package de.elronia.sissy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elronia.sissy.sql.JDBCWrapper;
import de.elronia.sissy.sql.ModelExporter;
import de.fentaro.deadcode.DeadCodeAnalyzer;
import de.fentaro.deadcode.GraphDumper;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SRF of units U0 (TBase with overloaded Add, interface IRun, a routine nothing calls), U1 (TFoo overriding
 * TBase.Run, with a nested routine) and program Prog, as SRFOutput prints it, loaded and read by deadcode.
 */
public class SRFLoaderTest {

    /**
     * Tab-separated lines. Several entries, such as TObject, chr, the bare Add lines, the nested
     * variable i and the unit Forms, appear in none of the rows the tests below expect.
     */
    private static final String SRF = String.join("\n",
            "ENTITY-TYPE\tFile\tfilename",
            "% dumping declarations",
            "CompilationUnit\t[root]",
            "Class\t[root].TObject",
            "Method\t[root].chr\t-\tchr\t\t0\t0\t0\t0",
            "CompilationUnit\t[root].U0",
            "File\t/src/U0_PAS",
            "fileContainsCompilationUnit\t/src/U0_PAS\t[root].U0",
            "Class\t[root].U0.TBase",
            "inheritsFrom\t[root].U0.TBase\t[root].TObject",
            "fileContainsClass\t.TBase_PAS\t[root].U0.TBase",
            "containsGlobalClass\t[root].U0, l.4\t[root].U0.TBase",
            "Class\t[root].U0.IRun",
            "Method\t[root].U0.TBase.Run\t-\tRun\tpublic\t3\t0\t0\t0",
            "hasMethod\t[root].U0.TBase\t[root].U0.TBase.Run",
            "Method\t[root].U0.TBase.Add/Integer\t-\tAdd/Integer\tpublic\t4\t0\t0\t1",
            "Method\t[root].U0.TBase.Add\t-\tAdd\t0\t0\t0\t0",
            "hasOverload\t[root].U0.TBase.Add\t[root].U0.TBase.Add/Integer",
            "hasParameter\t[root].U0.TBase.Add/Integer\t[root].Integer",
            "Method\t[root].U0.TBase.Add/String,Integer\t-\tAdd/String,Integer\tprotected\t4\t0\t0\t1",
            "Method\t[root].U0.TBase.Add\t-\tAdd\t0\t0\t0\t0",
            "hasOverload\t[root].U0.TBase.Add\t[root].U0.TBase.Add/String,Integer",
            "hasParameter\t[root].U0.TBase.Add/String,Integer\t[root].String",
            "hasParameter\t[root].U0.TBase.Add/String,Integer\t[root].Integer",
            "returns\t[root].U0.TBase.Add/String,Integer\t[root].Integer",
            "UnresolvedMethod\t[root].U0.Unused\t-\tUnused\t\t0\t0\t0\t0",
            "containsGlobalMethod\t[root].U0\t[root].U0.Unused",
            "Attribute\t[root].U0.TBase.FCount\t-\t[root].Integer\tprivate",
            "containsAttribute\t[root].U0.TBase\t[root].U0.TBase.FCount",
            "Attribute\t[root].U0.Counter\t-\t[root].Integer\t",
            "containsGlobalVariable\t[root].U0, l.3\t[root].Integer",
            "CompilationUnit\t[root].U1",
            "File\t/src/U1_PAS",
            "fileContainsCompilationUnit\t/src/U1_PAS\t[root].U1",
            "Class\t[root].U1.TFoo",
            "inheritsFrom\t[root].U1.TFoo\t[root].U0.TBase",
            "Method\t[root].U1.TFoo.Run\t-\tRun\tpublished\t6\t0\t0\t2",
            "Method\t[root].U1.TFoo.Run.Inner\t-\tInner\t\t3\t0\t0\t1",
            "hasMethod\t[root].U1.TFoo.Run\t[root].U1.TFoo.Run.Inner",
            "Attribute\t[root].U1.TFoo.Run.i\t-\t[root].Integer\t",
            "usesCompilationUnit\t[root].U1\tu0",
            "CompilationUnit\t[root].Prog",
            "File\tProg_PAS",
            "fileContainsCompilationUnit\tProg_PAS\t[root].Prog",
            "File\t/src/notes.txt",
            "% References of unit 'u1'",
            "calls\t[root].U1.TFoo.Run\t[root].U1.TFoo.Run.Inner",
            "calls\t[root].U1.TFoo.Run.Inner\t[root].U0.TBase.Add",
            "calls\t[root].U1.TFoo.Run.Inner\t[root].chr",
            "accesses\t[root].U1.TFoo.Run\t[root].U0.TBase",
            "calls\t[root].U1\t[root].U0.TBase.Add/Integer",
            "calls\t[root].Prog\t[root].U0.TBase.Run",
            "UnresolvedType\t[root].[Unresolved].TMissing",
            "Subsystem\tProg",
            "Unit\tU0",
            "containsUnit\tProg\tU0",
            "containsUnit\tProg\tForms");

    /**
     * Static, so the folder, the config and the loaded data last for all tests of the class.
     */
    @TempDir
    static Path dir;
    private static String cfg;
    private static JDBCWrapper db;

    /** The shipped jdbc.cfg with an in-memory database of this name; written into the folder. */
    public static String config(Path dir, String database) throws Exception {
        Path file = dir.resolve(database + ".cfg");
        String shipped = Files.readString(Path.of(System.getProperty("kissy.home"), JDBCWrapper.DEFAULT_CONFIG_FILE));
        Files.writeString(file, shipped.replace("hsql://localhost/sissy", "mem:" + database));
        return file.toString();
    }

    @BeforeAll
    static void load() throws Exception {
        cfg = config(dir, "srf");
        db = new JDBCWrapper(cfg, null);
        // Empties the tables first, so the loaded rows are the only ones the tests see.
        db.resetDatabase();
        SRFLoader loader = new SRFLoader(new ModelExporter(db));
        // The key is written in lower case, yet Prog's rows below carry /src/Prog.dpr.
        loader.setUnitFile("[root].prog", "/src/Prog.dpr");
        loader.setInterface("[root].U0.IRun");
        loader.setLine("[root].U1.TFoo.Run", 15);
        loader.setLine("[root].U0.TBase.FCount", 7);
        loader.load(new BufferedReader(new StringReader(SRF)));
    }

    @Test
    void unitsTypesFunctionsAndVariablesWithTheirFilesAndLines() throws Exception {
        // notes.txt gets the lowest id although it comes last in the text; the _PAS names are
        // stored as .pas paths.
        assertEquals(List.of("FILE:/src/notes.txt", "FILE:/src/U0.pas", "FILE:/src/U1.pas", "FILE:/src/Prog.dpr"),
                rows("SELECT Pathname FROM TFiles ORDER BY Id"));
        // Each unit and the program become packages tied to their files.
        assertEquals(List.of("U0 18 /src/U0.pas", "U1 18 /src/U1.pas", "Prog 18 /src/Prog.dpr"),
                rows("SELECT p.Name, e.KindOfElement, SUBSTR(f.Pathname, 6) FROM TPackages p JOIN TModelElements e ON p.Id = e.Id"
                        + " JOIN TSourceEntities s ON s.Id = p.Id JOIN TFiles f ON f.Id = s.SourceFileId ORDER BY p.Id"));
        // IRun gets the interface code 34 from setInterface; neither TObject nor TBase's link to
        // it appears in these rows.
        assertEquals(List.of("TBase 33 U0", "IRun 34 U0", "TFoo 33 U1", "TFoo TBase"),
                rows("SELECT t.Name, t.KindOfType, p.Name FROM TTypes t JOIN TPackages p ON p.Id = t.PackageId ORDER BY t.Id",
                        "SELECT s.Name, t.Name FROM TInheritance i JOIN TTypes s ON s.Id = i.SubTypeId JOIN TTypes t ON t.Id = i.SuperTypeId"));
        // One row per overload, with its parameter list as signature. TFoo.Run overrides
        // TBase.Run, and Inner belongs to TFoo with no member row. The unit U1 gets kind 53, the
        // unit-initializer code ModelImporter reads; '-1' marks a function that overrides nothing.
        assertEquals(List.of("Run 50 TBase 145 () null null /src/U0.pas -1", "Add 50 TBase 145 (Integer) null null /src/U0.pas -1",
                "Add 50 TBase 146 (String, Integer) null null /src/U0.pas -1", "Run 50 TFoo 147 () 15 20 /src/U1.pas Run",
                "Inner 50 TFoo null () null null /src/U1.pas -1", "Unused 49 null null () null null /src/U0.pas -1",
                "U1 53 null null () null null /src/U1.pas -1", "Prog 49 null null () null null /src/Prog.dpr -1"),
                rows("SELECT f.Name, f.KindOfFunction, c.Name, m.Visibility, g.Signature, s.StartLine, s.EndLine,"
                        + " SUBSTR(fi.Pathname, 6), COALESCE(o.Name, '-1') FROM TFunctions f LEFT JOIN TTypes c ON c.Id = f.ClassId"
                        + " LEFT JOIN TMembers m ON m.Id = f.Id JOIN TSignatures g ON g.FunctionId = f.Id"
                        + " JOIN TSourceEntities s ON s.Id = f.Id JOIN TFiles fi ON fi.Id = s.SourceFileId"
                        + " LEFT JOIN TFunctions o ON o.Id = f.OverriddenId ORDER BY f.Id"));
        assertEquals(List.of("FCount 65 TBase 149 7 7", "Counter 63 null null null null"),
                rows("SELECT v.Name, v.KindOfVariable, c.Name, m.Visibility, s.StartLine, s.EndLine FROM TVariables v"
                        + " LEFT JOIN TTypes c ON c.Id = v.ClassId LEFT JOIN TMembers m ON m.Id = v.Id"
                        + " JOIN TSourceEntities s ON s.Id = v.Id ORDER BY v.Id"));
    }

    @Test
    void callsImportsAndAbstractions() throws Exception {
        // The call to the bare Add name gives two rows, one per overload; the call to chr and the
        // access to TBase give none.
        assertEquals(List.of("Run Inner", "Inner Add", "Inner Add", "U1 Add", "Prog Run"),
                rows("SELECT f.Name, t.Name FROM TFunctionAccesses a JOIN TFunctions f ON f.Id = a.FunctionId"
                        + " JOIN TFunctions t ON t.Id = a.TargetFunctionId ORDER BY f.Id, t.Id"));
        // U1's use of u0 imports U0's types TBase and IRun; the subsystem Prog becomes an
        // abstraction holding U0, with no row for Forms.
        assertEquals(List.of("/src/U1.pas TBase", "/src/U1.pas IRun", "Prog U0"),
                rows("SELECT SUBSTR(f.Pathname, 6), t.Name FROM TImports i JOIN TFiles f ON f.Id = i.FileId JOIN TTypes t ON t.Id = i.TargetId",
                        "SELECT a.Name, p.Name FROM TAbstractions a JOIN TAbstractionElements e ON e.AbstractionId = a.Id"
                                + " JOIN TPackages p ON p.Id = e.ElementId"));
    }

    @Test
    void deadcodeAndDumpgraphReadTheLoadedModel() throws Exception {
        String csv = dir.resolve("dead.csv").toString(), gml = dir.resolve("classes.gml").toString();
        // Given ^Prog$ after -e and --initializers: Prog reaches TBase.Run, its override TFoo.Run,
        // then Inner and both Add overloads, while U1 reaches Add/Integer, leaving Unused as the
        // only dead function.
        DeadCodeAnalyzer.main(new String[] {"--cfg", cfg, "-e", "^Prog$", "-r", dir.resolve("r.csv").toString(), "-d", csv,
                "-c", dir.resolve("calls.gml").toString(), "--initializers"});
        assertEquals(List.of("id;package;class;function;signature", "U0;;Unused;()"),
                Files.readAllLines(Path.of(csv)).stream().map(l -> l.replaceFirst("^\\d+;", "")).toList());
        // TFoo.Run is reached only as the override of the TBase.Run that Prog calls.
        assertTrue(Files.readString(dir.resolve("r.csv")).contains(";U1;TFoo;Run;()"));
        GraphDumper.main(new String[] {"--cfg", cfg, "-i", "-c", "-o", gml});
        // Whitespace is collapsed so the label check does not depend on the GML layout.
        assertTrue(Files.readString(Path.of(gml)).replaceAll("\\s+", " ").contains("label \"U1.TFoo\""));
    }

    /**
     * Uses a new statement for each query; String.valueOf turns NULL columns into the text null,
     * which the expected rows above rely on.
     */
    private static List<String> rows(String... queries) throws Exception {
        List<String> rows = new ArrayList<String>();
        for (String query : queries) {
            ResultSet rs = db.getConnection().createStatement().executeQuery(query);
            while (rs.next()) {
                List<String> columns = new ArrayList<String>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) columns.add(String.valueOf(rs.getObject(i)));
                rows.add(String.join(" ", columns));
            }
        }
        return rows;
    }
}
