/*
 * Runs SISSy's Main end to end on small Delphi and Java source trees written into a temporary
 * folder, exporting the model into an in-memory database. It then runs DeadCodeAnalyzer and
 * GraphDumper against that database and checks their CSV and GML output and the table rows. Each
 * test gets its own database name through SRFLoaderTest.config, so no test reads another's tables.
 * Output lines start with generated ids, which the assertions strip with a regular expression
 * before comparing.
 */
package de.elronia.sissy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elronia.delphi.OPProjectManager;
import de.elronia.sissy.sql.JDBCWrapper;
import de.fentaro.deadcode.CallGraphTest;
import de.fentaro.deadcode.DeadCodeAnalyzer;
import de.fentaro.deadcode.GraphDumper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SISSy's Main over source folders into an in-memory database, then deadcode and dumpgraph over it. */
class MainTest {

    /**
     * A new folder for each test, since the field is not static.
     */
    @TempDir
    Path dir;

    /**
     * Delphi input: a virtual method overridden in a second unit, a function called only by that
     * override, and a global procedure nothing calls.
     */
    @Test
    void delphiUnitsIntoTheDatabaseTwiceThenDeadcode() throws Exception {
        Files.createDirectories(dir.resolve("src/a"));
        Files.createDirectories(dir.resolve("src/b"));
        // Unused is declared in the interface part, but no unit or program calls it.
        Files.writeString(dir.resolve("src/a/Unit0.pas"), "unit Unit0;\ninterface\ntype\n  TBase = class\n  public\n"
                + "    procedure Run; virtual;\n    function Count: Integer;\n  end;\n\nprocedure Unused;\n\nimplementation\n\n"
                + "procedure TBase.Run;\nbegin\nend;\n\nfunction TBase.Count: Integer;\nbegin\n  Result := 0;\nend;\n\n"
                + "procedure Unused;\nbegin\nend;\n\nend.\n");
        // TFoo.Run calls the inherited Count, which is the only call that reaches Count.
        Files.writeString(dir.resolve("src/b/Unit1.pas"), "unit Unit1;\ninterface\nuses Unit0;\ntype\n  TFoo = class(TBase)\n"
                + "  public\n    procedure Run; override;\n  end;\n\nimplementation\n\nprocedure TFoo.Run;\nbegin\n  Count;\nend;\n\nend.\n");
        // The program calls Run through a TBase variable holding a TFoo.
        Files.writeString(dir.resolve("src/b/Prog.dpr"), "program Prog;\nuses Unit0, Unit1;\nvar f: TBase;\nbegin\n"
                + "  f := TFoo.Create;\n  f.Run;\nend.\n");
        Path include = dir.resolve("include.txt");
        // Three include lines: an absolute path written with backslashes and a trailing backslash,
        // a relative path, and a folder that does not exist. The three projects counted below need
        // both existing folders to be found.
        Files.writeString(include, "i " + dir.resolve("src/a").toString().replace('/', '\\') + "\\\ni src/b\ni missing/\n");
        String cfg = SRFLoaderTest.config(dir, "main");

        // System.err is captured to check the warning for the missing folder, and restored in
        // finally so a failing run does not leave later output going into this buffer.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream savedErr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            Main.main(new String[] {"-delphi", include.toString(), "-export", "-cfg", cfg, "-comment", "comment_analyzer.cfg"});
        } finally {
            System.setErr(savedErr);
        }
        assertTrue(err.toString().contains("Include folder not found: " + dir.resolve("missing")), err.toString());
        // Unit0, Unit1 and Prog.
        assertEquals(3, OPProjectManager.getProjectList().size());

        // the second run starts from empty tables and from a fresh analyzer
        Statement db = new JDBCWrapper(cfg, null).getConnection().createStatement();
        // A marker row that the second export must remove.
        db.execute("INSERT INTO TFunctions (Id, Name) VALUES (999, 'FromTheFirstRun')");
        // Without Prog, the second run must report two projects, so the project list holds only
        // the latest run.
        Files.delete(dir.resolve("src/b/Prog.dpr"));
        Main.main(new String[] {"-delphi", include.toString(), "-export", "-cfg", cfg});
        assertEquals(2, OPProjectManager.getProjectList().size());
        // Zero marker rows means the export emptied the tables before writing.
        ResultSet rs = db.executeQuery("SELECT COUNT(*) FROM TFunctions WHERE Id = 999");
        rs.next();
        assertEquals(0, rs.getInt(1));

        String dead = dir.resolve("dead.csv").toString();
        // Given Run after -e, both Run methods are reachable, and so is Count through TFoo.Run,
        // leaving Unused as the only dead function.
        DeadCodeAnalyzer.main(new String[] {"--cfg", cfg, "-e", "Run", "-r", dir.resolve("r.csv").toString(), "-d", dead,
                "-u", dir.resolve("u.csv").toString(), "-c", dir.resolve("calls.gml").toString()});
        GraphDumper.main(new String[] {"--cfg", cfg, "-i", "-c", "-o", dir.resolve("classes.gml").toString()});
        // The leading id and semicolon are removed, so 12;Unit0;;Unused;() compares as
        // Unit0;;Unused;(); the empty class field belongs to the global procedure.
        assertEquals(List.of("id;package;class;function;signature", "Unit0;;Unused;()"), Files.readAllLines(Path.of(dead))
                .stream().map(l -> l.replaceFirst("^\\d+;", "")).toList());
        // The header is skipped and the lines are sorted, so the file's order is not part of the
        // check.
        assertEquals(List.of("Unit0;TBase;Count;()", "Unit0;TBase;Run;()", "Unit1;TFoo;Run;()"), Files.readAllLines(dir.resolve("r.csv"))
                .stream().skip(1).map(l -> l.replaceFirst("^\\d+;", "")).sorted().toList());
        String gml = Files.readString(dir.resolve("classes.gml"));
        // Each replaceFirst keeps only the node id in front of the given label; if the label were
        // missing, the whole text would be kept and the edge match below would fail.
        String foo = gml.replaceFirst("(?s).*id (\\d+)\\s+label \"Unit1.TFoo\".*", "$1"), base = gml.replaceFirst("(?s).*id (\\d+)\\s+label \"Unit0.TBase\".*", "$1");
        // The class graph must hold an edge from TFoo's node to TBase's node.
        assertTrue(gml.matches("(?s).*source " + foo + "\\s+target " + base + "\\s.*"), gml);
    }

    /**
     * Java input with a static initializer, varargs, a method reference, an enum constructor,
     * constructor chaining and a call made from a field initializer.
     */
    @Test
    void javaPackagesIntoTheDatabaseThenDeadcodeAndDumpgraphAndCppLoadsNothing() throws Exception {
        Files.createDirectories(dir.resolve("src/demo/app"));
        Files.createDirectories(dir.resolve("src/demo/lib"));
        // App is created only by its own static block, and Mode only by the constant FAST(1); the
        // --initializers run below depends on this.
        Files.writeString(dir.resolve("src/demo/app/App.java"), "package demo.app;\n\nimport demo.lib.Base;\nimport demo.lib.Derived;\n\n"
                + "public class App extends Derived {\n    static {\n        new App();\n    }\n\n"
                + "    public static void main(String[] args) {\n        Base b = new Derived();\n        b.run();\n"
                + "        helper(\"a\", \"b\");\n        java.util.function.Consumer<Derived> adder = b::add;\n    }\n\n"
                + "    static void helper(String... names) {\n    }\n\n    void unused(String... names) {\n    }\n\n"
                + "    enum Mode {\n        FAST(1);\n\n        Mode(int speed) {\n        }\n    }\n}\n");
        Files.writeString(dir.resolve("src/demo/lib/Runner.java"), "package demo.lib;\n\npublic interface Runner {\n    void run();\n}\n");
        // The field initializer first = count() runs as part of the Base constructor, which shows
        // up below as the access row Base count Base.
        Files.writeString(dir.resolve("src/demo/lib/Base.java"), "package demo.lib;\n\npublic class Base implements Runner {\n"
                + "    protected int count;\n    protected java.util.List<Runner> runners;\n    private int first = count();\n\n"
                + "    public void run() {\n    }\n\n    public int count() {\n        return count;\n    }\n\n"
                + "    protected Base(int count) {\n        this.count = count;\n    }\n\n"
                + "    public void add(Runner runner) {\n        this.runners.add(runner);\n    }\n}\n");
        // Derived() chains to Derived(int), which calls super; dead is private and never called.
        Files.writeString(dir.resolve("src/demo/lib/Derived.java"), "package demo.lib;\n\npublic class Derived extends Base {\n"
                + "    public Derived() {\n        this(1);\n    }\n\n    Derived(int count) {\n        super(count);\n    }\n\n"
                + "    @Override\n    public void run() {\n        count();\n        runners.add(this);\n    }\n\n"
                + "    private void dead() {\n    }\n}\n");
        Path include = dir.resolve("include.txt");
        // One line naming the parent folder src loads both packages below it.
        Files.writeString(include, "i src\n");
        String cfg = SRFLoaderTest.config(dir, "java");
        Main.main(new String[] {"-java", include.toString(), "-export", "-cfg", cfg, "-comment", "comment_analyzer.cfg"});

        Statement db = new JDBCWrapper(cfg, null).getConnection().createStatement();
        // Four queries are run in a row: packages with their parents, chosen members with kind,
        // visibility, static flag, lines and file, the types each file imports, and each access as
        // caller, callee and callee's class. The two count rows separate the protected field from
        // the public method of the same name. b.run() is recorded against both Base and the
        // interface Runner.
        assertEquals(List.of("demo null", "demo.app demo", "demo.lib demo", "main 50 145 1 11 16 App.java", "FAST 65 145 0 25 25 App.java",
                "count 65 146 0 4 4 Base.java", "count 50 145 0 11 13 Base.java", "Derived 51 145 0 4 6 Derived.java",
                "Derived 51 148 0 8 10 Derived.java", "App.java Base", "App.java Derived", "main helper App", "main run Base",
                "main add Base", "main Derived Derived", "main run Runner", "App Derived Derived", "Mode Mode Mode", "Base count Base",
                "Derived Derived Derived", "Derived Base Base", "run count Base"), rows(db,
                "SELECT p.FullName, q.FullName FROM TPackages p LEFT JOIN TPackages q ON q.Id = p.ParentPackageId ORDER BY p.Id",
                "SELECT e.Name, e.KindOfElement, m.Visibility, COALESCE(f.IsStatic, 0), s.StartLine, s.EndLine, fi.Pathname FROM TModelElements e"
                        + " JOIN TMembers m ON m.Id = e.Id JOIN TSourceEntities s ON s.Id = e.Id JOIN TFiles fi ON fi.Id = s.SourceFileId"
                        + " LEFT JOIN TFunctions f ON f.Id = e.Id WHERE e.Name IN ('main', 'Derived', 'count', 'FAST') AND e.KindOfElement <> 33 ORDER BY e.Id",
                "SELECT fi.Pathname, t.Name FROM TImports i JOIN TFiles fi ON fi.Id = i.FileId JOIN TTypes t ON t.Id = i.TargetId ORDER BY t.Id",
                "SELECT f.Name, c.Name, t.Name FROM TFunctionAccesses a JOIN TFunctions f ON f.Id = a.FunctionId JOIN TFunctions c"
                        + " ON c.Id = a.TargetFunctionId JOIN TTypes t ON t.Id = c.ClassId ORDER BY a.FunctionId, a.TargetFunctionId"));

        String dead = dir.resolve("dead.csv").toString(), classes = dir.resolve("classes.gml").toString();
        // Without --initializers, the App constructor and both Mode constructors count as dead,
        // alongside unused and dead.
        DeadCodeAnalyzer.main(new String[] {"--cfg", cfg, "-r", dir.resolve("r.csv").toString(), "-d", dead});
        // A set, since the order of the CSV lines is not checked.
        assertEquals(Set.of("id;package;class;function;signature", "app;App;unused;(String...)", "lib;Derived;dead;()",
                "app;App;App;()", "app;Mode;Mode;()", "app;Mode;Mode;(int)"), Files.readAllLines(Path.of(dead)).stream().map(l -> l.replaceFirst("^\\d+;", "")).collect(Collectors.toSet()));
        // With --initializers, the static block and the enum constant make those three
        // constructors reachable, leaving only unused and dead.
        DeadCodeAnalyzer.main(new String[] {"--cfg", cfg, "-d", dead, "--initializers"});
        assertEquals(Set.of("id;package;class;function;signature", "app;App;unused;(String...)", "lib;Derived;dead;()"),
                Files.readAllLines(Path.of(dead)).stream().map(l -> l.replaceFirst("^\\d+;", "")).collect(Collectors.toSet()));
        GraphDumper.main(new String[] {"--cfg", cfg, "-i", "-c", "-o", classes});
        // Every class is a node with the same colour; App has edges to Derived, Base and Runner,
        // and Derived and Base each have one to their supertype.
        assertEquals(Set.of("demo.app.App #c0c0c0", "demo.lib.Base #c0c0c0", "demo.lib.Derived #c0c0c0", "demo.lib.Runner #c0c0c0",
                "demo.app.App.Mode #c0c0c0", "demo.lib.Derived > demo.lib.Base", "demo.lib.Base > demo.lib.Runner", "demo.app.App > demo.lib.Derived",
                "demo.app.App > demo.lib.Base", "demo.app.App > demo.lib.Runner"), CallGraphTest.gml(Files.readString(Path.of(classes))));

        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream savedErr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            Main.main(new String[] {"-cpp", include.toString(), "-export", "-cfg", cfg});
        } finally {
            System.setErr(savedErr);
        }
        // The C/C++ switch only prints this warning.
        assertTrue(err.toString().contains("SISSy has no C/C++ front end"), err.toString());
        // The run still emptied the tables the Java run had filled, so -export with nothing loaded
        // clears them.
        assertEquals(List.of("0 0"), rows(db, "SELECT (SELECT COUNT(*) FROM TFiles), (SELECT COUNT(*) FROM TFunctions) FROM TDummyTable"));
    }

    /**
     * Sub overrides the one-argument put, and the call through a Base reference must reach it;
     * only the two-argument overload, also with generic parameters, stays dead.
     */
    @Test
    void javaOverrideOfAnOverloadWithGenericParametersIsCalled() throws Exception {
        Files.createDirectories(dir.resolve("src/demo"));
        Files.writeString(dir.resolve("src/demo/Base.java"), "package demo;\n\nimport java.util.*;\n\npublic class Base {\n"
                + "    public void put(Map<String, Integer> a, List<String> b) {\n    }\n\n    public void put(Map<String, Integer> a) {\n    }\n}\n");
        Files.writeString(dir.resolve("src/demo/Sub.java"), "package demo;\n\nimport java.util.*;\n\npublic class Sub extends Base {\n"
                + "    public void put(Map<String, Integer> a) {\n    }\n\n    public static void main(String[] args) {\n"
                + "        Base b = new Sub();\n        b.put(new HashMap<String, Integer>());\n    }\n}\n");
        Files.writeString(dir.resolve("include.txt"), "i src\n");
        // A separate database name keeps this test's tables apart from the other tests.
        String cfg = SRFLoaderTest.config(dir, "overloads"), dead = dir.resolve("dead.csv").toString();
        Main.main(new String[] {"-java", dir.resolve("include.txt").toString(), "-export", "-cfg", cfg});
        DeadCodeAnalyzer.main(new String[] {"--cfg", cfg, "-d", dead});
        assertEquals(List.of("id;package;class;function;signature", "demo;Base;put;(Map<String,Integer>, List<String>)"),
                Files.readAllLines(Path.of(dead)).stream().map(l -> l.replaceFirst("^\\d+;", "")).toList());
    }

    /**
     * Runs each query in turn and joins every row's columns with spaces. NULL becomes the text
     * null, and FILE:/tmp/x/src/demo/lib/Base.java shrinks to Base.java, because the greedy
     * pattern removes everything up to the last slash.
     */
    private static List<String> rows(Statement db, String... queries) throws Exception {
        List<String> rows = new ArrayList<String>();
        for (String query : queries) {
            ResultSet rs = db.executeQuery(query);
            while (rs.next()) {
                List<String> columns = new ArrayList<String>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    columns.add(String.valueOf(rs.getObject(i)).replaceFirst("^FILE:.*/", ""));
                }
                rows.add(String.join(" ", columns));
            }
        }
        return rows;
    }
}
