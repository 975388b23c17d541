package de.elronia.sissy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elronia.delphi.OPProjectManager;
import de.elronia.sissy.sql.JDBCWrapper;
import de.fentaro.deadcode.DeadCodeAnalyzer;
import de.fentaro.deadcode.GraphDumper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SISSy's Main over source folders into an in-memory database, then deadcode and dumpgraph over it. */
class MainTest {

    @TempDir
    Path dir;

    @Test
    void delphiUnitsIntoTheDatabaseTwiceThenDeadcode() throws Exception {
        Files.createDirectories(dir.resolve("src/a"));
        Files.createDirectories(dir.resolve("src/b"));
        Files.writeString(dir.resolve("src/a/Unit0.pas"), "unit Unit0;\ninterface\ntype\n  TBase = class\n  public\n"
                + "    procedure Run; virtual;\n    function Count: Integer;\n  end;\n\nprocedure Unused;\n\nimplementation\n\n"
                + "procedure TBase.Run;\nbegin\nend;\n\nfunction TBase.Count: Integer;\nbegin\n  Result := 0;\nend;\n\n"
                + "procedure Unused;\nbegin\nend;\n\nend.\n");
        Files.writeString(dir.resolve("src/b/Unit1.pas"), "unit Unit1;\ninterface\nuses Unit0;\ntype\n  TFoo = class(TBase)\n"
                + "  public\n    procedure Run; override;\n  end;\n\nimplementation\n\nprocedure TFoo.Run;\nbegin\n  Count;\nend;\n\nend.\n");
        Files.writeString(dir.resolve("src/b/Prog.dpr"), "program Prog;\nuses Unit0, Unit1;\nvar f: TBase;\nbegin\n"
                + "  f := TFoo.Create;\n  f.Run;\nend.\n");
        Path include = dir.resolve("include.txt");
        Files.writeString(include, "i " + dir.resolve("src/a").toString().replace('/', '\\') + "\\\ni src/b\ni missing/\n");
        String cfg = SRFLoaderTest.config(dir, "main");

        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream savedErr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            Main.main(new String[] {"-delphi", include.toString(), "-export", "-cfg", cfg, "-comment", "comment_analyzer.cfg"});
        } finally {
            System.setErr(savedErr);
        }
        assertTrue(err.toString().contains("Include folder not found: " + dir.resolve("missing")), err.toString());
        assertEquals(3, OPProjectManager.getProjectList().size());

        // the second run starts from empty tables and from a fresh analyzer
        Statement db = new JDBCWrapper(cfg, null).getConnection().createStatement();
        db.execute("INSERT INTO TFunctions (Id, Name) VALUES (999, 'FromTheFirstRun')");
        Files.delete(dir.resolve("src/b/Prog.dpr"));
        Main.main(new String[] {"-delphi", include.toString(), "-export", "-cfg", cfg});
        assertEquals(2, OPProjectManager.getProjectList().size());
        ResultSet rs = db.executeQuery("SELECT COUNT(*) FROM TFunctions WHERE Id = 999");
        rs.next();
        assertEquals(0, rs.getInt(1));

        String dead = dir.resolve("dead.csv").toString();
        DeadCodeAnalyzer.main(new String[] {"--cfg", cfg, "-e", "Run", "-r", dir.resolve("r.csv").toString(), "-d", dead,
                "-u", dir.resolve("u.csv").toString(), "-c", dir.resolve("calls.gml").toString()});
        GraphDumper.main(new String[] {"--cfg", cfg, "-i", "-c", "-o", dir.resolve("classes.gml").toString()});
        assertEquals(List.of("id;package;class;function;signature", "Unit0;;Unused;()"), Files.readAllLines(Path.of(dead))
                .stream().map(l -> l.replaceFirst("^\\d+;", "")).toList());
        assertEquals(List.of("Unit0;TBase;Count;()", "Unit0;TBase;Run;()", "Unit1;TFoo;Run;()"), Files.readAllLines(dir.resolve("r.csv"))
                .stream().skip(1).map(l -> l.replaceFirst("^\\d+;", "")).sorted().toList());
        String gml = Files.readString(dir.resolve("classes.gml"));
        String foo = gml.replaceFirst("(?s).*id (\\d+)\\s+label \"Unit1.TFoo\".*", "$1"), base = gml.replaceFirst("(?s).*id (\\d+)\\s+label \"Unit0.TBase\".*", "$1");
        assertTrue(gml.matches("(?s).*source " + foo + "\\s+target " + base + "\\s.*"), gml);
    }
}
