package de.elronia.sissy;

import de.elronia.delphi.Dpr2Lst;
import de.elronia.delphi.OPDebug;
import de.elronia.delphi.OPMain;
import de.elronia.delphi.OPProjectManager;
import de.elronia.delphi.ProjectListEntry;
import de.elronia.delphi.output.SRFOutput;
import de.elronia.delphi.symbols.Method;
import de.elronia.delphi.symbols.Scope;
import de.elronia.delphi.symbols.Symbol;
import de.elronia.delphi.symbols.types.ClassType;
import de.elronia.sissy.sql.JDBCWrapper;
import de.elronia.sissy.sql.ModelExporter;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * SISSy's start: analyzes the sources under the folders of an include file and exports their model into the
 * database. It never ends the JVM and can run again in it.
 *
 * <pre>
 * Main -delphi|-java|-cpp &lt;include file&gt; [-export] [-cfg &lt;jdbc.cfg&gt;] [-comment &lt;comment_analyzer.cfg&gt;]
 * </pre>
 * The include file names the folders, one <code>i &lt;folder&gt;</code> line each (relative to the include file's
 * folder). -export empties the database and fills it anew, through -cfg's configuration (default conf/jdbc.cfg).
 * -comment names the comment analyzer's settings, which SISSy takes but does not use. -delphi analyzes the .pas and
 * .dpr files with the Delphi analyzer (SRFLoader), -java the .java files with JavaParser (JavaLoader); -cpp is a
 * stand-in that loads nothing.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        String language = null, includeFileName = null, cfg = null;
        boolean export = false;
        // The last language switch and the last plain argument win; -cfg or -comment with nothing
        // after it is taken as a language switch and ends as unknown.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-export")) export = true;
            else if (args[i].equals("-cfg") && i + 1 < args.length) cfg = args[++i];
            else if (args[i].equals("-comment") && i + 1 < args.length) i++;
            else if (args[i].startsWith("-")) language = args[i].substring(1);
            else includeFileName = args[i];
        }
        if (language == null || includeFileName == null) {
            System.err.println("Usage: Main -delphi|-java|-cpp <include file> [-export] [-cfg <jdbc.cfg>] [-comment <comment_analyzer.cfg>]");
            return;
        }
        File includeFile = new File(includeFileName).getAbsoluteFile();
        if (!includeFile.isFile()) {
            System.err.println("Include file not found: " + includeFile);
            return;
        }
        List<File> folders = readIncludeFile(includeFile);

        JDBCWrapper db = export ? new JDBCWrapper(cfg, null) : null;
        try {
            ModelExporter exporter = null;
            // The database is emptied only with -export and a known language, before any analysis;
            // -cpp empties it too and then loads nothing.
            if (export && language.matches("delphi|java|cpp")) {
                db.resetDatabase();
                exporter = new ModelExporter(db);
            }
            // Without -export the Delphi analyzer still runs but nothing is loaded, and -java
            // parses nothing.
            if (language.equals("delphi")) {
                analyzeDelphi(includeFile, folders, exporter);
            } else if (language.equals("java")) {
                if (exporter != null) new JavaLoader(exporter).load(sourceFiles(folders, ".java"));
            } else if (language.equals("cpp")) {
                // a stand-in: SISSy's own C/C++ front end can't be had, and no served package parses C/C++ for Java
                System.err.println("SISSy has no C/C++ front end: nothing loaded.");
                return;
            } else {
                System.err.println("Unknown language: -" + language);
                return;
            }
            System.out.println(exporter != null ? "Exported " + exporter : "Nothing exported (no -export).");
        } finally {
            // Reached on every return and exception once the database is open, the -cpp return
            // included.
            if (db != null) db.getConnection().close();
        }
    }

    /**
     * @return the existing folders of the include file's "i" lines; the others are reported
     */
    static List<File> readIncludeFile(File includeFile) throws IOException {
        List<File> folders = new ArrayList<File>();
        for (String line : Files.readAllLines(includeFile.toPath())) {
            // The letter i, one whitespace character that substring(2) drops, then the folder.
            if (line.matches("i\\s.*")) {
                // Backslashes become the platform separator, so include files written for either
                // platform work.
                File folder = new File(line.substring(2).trim().replace('\\', File.separatorChar));
                if (!folder.isAbsolute()) folder = new File(includeFile.getParentFile(), folder.getPath());
                if (folder.isDirectory()) folders.add(folder);
                else System.err.println("Include folder not found: " + folder);
            }
        }
        return folders;
    }

    /**
     * @return the files under the folders whose names end in one of the extensions, in name order
     */
    static TreeSet<File> sourceFiles(List<File> folders, String... extensions) throws IOException {
        // A TreeSet orders the files by path and keeps a file once where folders overlap; the name
        // is lower-cased, so extensions must be given in lower case.
        TreeSet<File> files = new TreeSet<File>();
        for (File folder : folders) {
            try (Stream<Path> paths = Files.walk(folder.toPath())) {
                paths.map(p -> p.toFile().getAbsoluteFile()).filter(File::isFile).forEach(file -> {
                    for (String extension : extensions) {
                        if (file.getName().toLowerCase().endsWith(extension)) files.add(file);
                    }
                });
            }
        }
        return files;
    }

    /**
     * Runs the Delphi analyzer as OPMain does (-f srf) over the .pas and .dpr files, then loads its SRF.
     */
    private static void analyzeDelphi(File includeFile, List<File> folders, ModelExporter exporter) throws Exception {
        // The project manager keeps static state; resetting it lets a second run in the same JVM
        // start empty.
        OPProjectManager.resetProject();
        Properties properties = OPProjectManager.getProperties();
        // Keeps a verbose level already set, else 1.
        properties.setProperty("verboseLevel", properties.getProperty("verboseLevel", "1"));
        for (String view : new String[] {"showParseTree", "showTransformedTree", "showSymbolTree", "showReferenceTree", "showScopeTree"}) {
            properties.setProperty(view, "false");
        }
        properties.setProperty("format", "SRFOutput");
        properties.setProperty("noReferenceAnalysis", "false");
        properties.setProperty("ProjectBasePath", includeFile.getParent());
        List<String> includePath = new ArrayList<String>();
        for (File folder : folders) includePath.add(folder.getPath());
        properties.setProperty("include_path", String.join(";", includePath));
        properties.setProperty("dontSpawnSubparsers", "false");
        OPDebug.setVerboseLevel(Integer.parseInt(properties.getProperty("verboseLevel")));

        File srf = File.createTempFile("sissy", ".srf");
        try {
            // The SRF stream is closed before loading, so the loader reads the complete file.
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(srf))) {
                SRFOutput output = new SRFOutput(out);
                output.writeHeader();
                OPProjectManager.setOutput(output);
                for (File file : sourceFiles(folders, ".pas", ".dpr")) {
                    OPProjectManager.addProjectFile(file.getPath(), "");
                    // Dpr2Lst's SRF for a .dpr goes into the same file, after the header and
                    // before OPMain.run's output.
                    if (file.getName().toLowerCase().endsWith(".dpr")) {
                        Dpr2Lst.readDpr(file.getPath());
                        Dpr2Lst.writeSRF(new PrintStream(out));
                    }
                }
                OPMain.run();
            }
            if (exporter != null) {
                SRFLoader loader = new SRFLoader(exporter);
                // Lines, interfaces and unit files are handed over before load reads the SRF.
                readSymbolTable(OPProjectManager.getProjectScope(), loader);
                for (Object entry : OPProjectManager.getProjectList().values()) {
                    ProjectListEntry unit = (ProjectListEntry) entry;
                    loader.setUnitFile(Scope.ROOT_SCOPE_NAME + "." + unit.getUnitname(), unit.getFilename());
                }
                try (BufferedReader in = new BufferedReader(new FileReader(srf))) {
                    loader.load(in);
                }
            }
        } finally {
            // The temporary SRF is deleted also where analysis or loading fails.
            srf.delete();
        }
    }

    /**
     * Hands the lines of the declarations and the interfaces to the loader, under their SRF names.
     */
    private static void readSymbolTable(Scope scope, SRFLoader loader) {
        for (Object o : scope.getSymbols()) {
            Symbol symbol = (Symbol) o;
            String name = symbol.getFullName();
            // Overloaded methods get their parameter list appended, so each overload has its own
            // name.
            if (symbol.isMethod() && ((Method) symbol).isOverloaded()) name += "/" + ((Method) symbol).parameterListToString();
            // A symbol with no line (0 or less) is not passed.
            if (symbol.getLine() > 0) loader.setLine(name, symbol.getLine());
            if (symbol.isInstanceOf("ClassType") && ((ClassType) symbol).isInterface()) loader.setInterface(name);
        }
        for (Object child : scope.getChildScopes()) readSymbolTable((Scope) child, loader);
    }
}
