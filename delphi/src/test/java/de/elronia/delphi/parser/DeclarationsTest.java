/*
 * Runs the analyzer over the sample project copied from the test resources and checks its SRF,
 * debug and dot output from the declarations and references passes, as well as the declaration,
 * reference and scope-tree windows. copySample, runSample and find are shared with the OPMain and
 * dialog tests. runSample starts OPMain in a separate JVM in the given folder and fails unless it
 * exits with 0.
 */
package de.elronia.delphi.parser;

import static de.elronia.delphi.parser.OPParserTest.assertContains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import de.elronia.delphi.OPMain;
import de.elronia.delphi.OPProjectManager;
import de.elronia.delphi.output.NoOutput;
import de.elronia.delphi.parser.debug.ScopeTree;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The declarations and references passes over the sample project (Zoo.dpr, Animals.pas, Pets.pas): SRF, dot, the windows. */
public class DeclarationsTest {

    /**
     * runSample appends these names after the options, so a unit given among the options is
     * analyzed together with the sample; for example, Q.pas makes 4 of 4 files.
     */
    static final String[] SAMPLE = {"Zoo.dpr", "Animals.pas", "Pets.pas"};

    @TempDir
    Path dir;

    public static void copySample(Path dir) throws Exception {
        for (String file : SAMPLE) {
            // REPLACE_EXISTING lets a test that calls runSample twice copy the sample again into
            // the same folder.
            Files.copy(DeclarationsTest.class.getResourceAsStream("/de/elronia/delphi/sample/" + file), dir.resolve(file), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Copies the sample into the test's folder and runs OPMain there in a JVM of its own; returns its output. */
    public static String runSample(Path dir, String... options) throws Exception {
        copySample(dir);
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), OPMain.class.getName()));
        command.addAll(List.of(options));
        command.addAll(List.of(SAMPLE));
        // stderr is merged into the returned text. All output is read before waitFor, so a full
        // pipe cannot stall the child.
        Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // A nonzero exit fails the test with the output as its message. Errors in single files,
        // such as Broken.pas in OPMainTest, still end with 0.
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void sampleDeclarationsAreWrittenAsSRF() throws Exception {
        // --noref skips the references pass. Symbols are written as dotted paths under [root], and
        // a File record names the unit's path with the extension joined by an underscore, e.g.
        // Pets.pas becomes Pets_PAS.
        assertContains(runSample(dir, "--noref", "-f", "srf"), "3 of 3 files successfully analyzed.");
        assertContains(Files.readString(dir.resolve("output.srf")),
                "CompilationUnit\t[root].Pets\n", "File\t" + dir.resolve("Pets_PAS") + "\n",
                "fileContainsCompilationUnit\t" + dir.resolve("Pets_PAS") + "\t[root].Pets\n",
                "Class\t[root].Pets.TDog\n", "inheritsFrom\t[root].Pets.TDog\t[root].Animals.TAnimal\n",
                "inheritsFrom\t[root].Animals.TAnimal\t[root].TObject\n", "containsGlobalClass\t[root].Pets\t[root].Pets.TDog\n",
                "Attribute\t[root].Animals.TAnimal.FName\t-\t[root].String\tprivate\n",
                "containsAttribute\t[root].Animals.TAnimal\t[root].Animals.TAnimal.FName\n",
                "usesCompilationUnit\t[root].Zoo\tPets\n", "usesCompilationUnit\t[root].Pets\tAnimals\n");
    }

    @Test
    void sampleRoutinesVariablesAndConstantsAreWrittenOnce() throws Exception {
        runSample(dir, "--noref", "-f", "srf");
        String srf = Files.readString(dir.resolve("output.srf"));
        // Overloaded routines are written under their signature, such as Feed/TAnimal,String, as
        // Method.getNameWithParameters builds it, and the plain name Feed hasOverload each of
        // them.
        assertContains(srf, "Method\t[root].Animals.TAnimal.Sound\t-\tSound\tprotected\t0\t0\t0\t0\n",
                "Method\t[root].Pets.TDog.Sound\t-\tSound\tprotected\t5\t1\t0\t1\n",
                "Method\t[root].Pets.TCat.Sound\t-\tSound\tprotected\t7\t0\t1\t3\n",
                "hasMethod\t[root].Pets.TCat\t[root].Pets.TCat.Sound\n", "returns\t[root].Pets.TCat.Sound\t[root].String\n",
                "Method\t[root].Animals.Feed/TAnimal,String\t-\tFeed/TAnimal,String\t\t4\t0\t0\t1\n",
                "hasOverload\t[root].Animals.Feed\t[root].Animals.Feed/TAnimal,Integer\n",
                "hasParameter\t[root].Animals.Feed/TAnimal,String\t[root].String\n",
                "containsGlobalMethod\t[root].Animals\t[root].Animals.Unused\n",
                "Attribute\t[root].Animals.MaxAge\t-\t[root].Integer\t\n", "containsGlobalVariable\t[root].Zoo\t[root].Double\n",
                "Attribute\t[root].Animals.TAnimal.Name\t-\t[root].String\tpublic\n");
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts the occurrences of the TDog.Sound record, which must be exactly one.
        assertEquals(1, srf.split("Method\t\\[root\\].Pets.TDog.Sound\t", -1).length - 1);

        // The debug format names each declaration by its kind. The dot format lower-cases node
        // names and must be one complete digraph.
        assertContains(runSample(dir, "--noref", "-f", "debug"), "Method-declaration of Fetch", "Attribute-declaration of MaxAge",
                "Type-declaration of TCat");
        runSample(dir, "--noref", "-f", "dot");
        String dot = Files.readString(dir.resolve("output.dot"));
        assertContains(dot, "\"[root].animals\"->\"[root].animals.maxage\" [label=\"declares\"", "\"[root].pets.tdog\"->\"[root].animals.tanimal\"");
        assertTrue(dot.startsWith("digraph OP {\n") && dot.endsWith("\n}\n"), dot);
    }

    @Test
    void routineVariableOfAThreePartTypeName() throws Exception {
        // The variable's type System.SysUtils.Exception is declared nowhere, so it is recorded
        // under [root].[Unresolved] by its last part. Q.pas joins the three sample files, which
        // gives 4 of 4.
        Files.writeString(dir.resolve("Q.pas"), "unit Q;\ninterface\nprocedure Run;\nimplementation\nprocedure Run;\nvar\n  E: System.SysUtils.Exception;\nbegin\nend;\nend.\n");
        assertContains(runSample(dir, "--noref", "-f", "srf", "Q.pas"), "4 of 4 files successfully analyzed.");
        assertContains(Files.readString(dir.resolve("output.srf")), "Attribute\t[root].Q.Run.E\t-\t[root].[Unresolved].Exception\t\n");
    }

    @Test
    void sampleReferencesAreWrittenAsSRFAndDot() throws Exception {
        // overloads: an argument of the parameter's own type first, else the first overload it can be assigned to
        Files.writeString(dir.resolve("Ov.pas"), "unit Ov;\ninterface\ntype\n  TBase = class\n  end;\n  TDerived = class(TBase)\n  end;\n"
                + "procedure Show(Value: Double); overload;\nprocedure Show(Value: Integer); overload;\n"
                + "procedure Put(Value: Integer); overload;\nprocedure Put(Obj: TBase); overload;\nprocedure Test;\nimplementation\n"
                + "procedure Show(Value: Double);\nbegin\nend;\nprocedure Show(Value: Integer);\nbegin\nend;\n"
                + "procedure Put(Value: Integer);\nbegin\nend;\nprocedure Put(Obj: TBase);\nbegin\nend;\n"
                + "procedure Test;\nvar\n  X: TDerived;\nbegin\n  Show(1);\n  Show(2.5);\n  Put(3);\n  Put(X);\nend;\nend.\n");
        // Without --noref the references pass runs too. Show(1) gives Show/Integer and Show(2.5)
        // gives Show/Double. Put(3) gives Put/Integer, and Put(X) with X a TDerived gives
        // Put/TBase, because TDerived can be assigned to TBase.
        assertContains(runSample(dir, "-f", "srf", "Ov.pas"), "4 of 4 files successfully analyzed.");
        assertContains(Files.readString(dir.resolve("output.srf")),
                "calls\t[root].Zoo\t[root].Pets.TDog.Create\n", "calls\t[root].Zoo\t[root].Animals.TAnimal.Speak\n",
                "accesses\t[root].Zoo\t[root].Pets.TCat\ncalls\t[root].Zoo\t[root].Animals.TAnimal.Create\ncalls\t[root].Zoo\t[root].Animals.TAnimal.Speak\n",
                "castsTo\t[root].Zoo\t[root].Pets.TDog\n", "calls\t[root].Zoo\t[root].Pets.TDog.Fetch\n",
                "calls\t[root].Zoo\t[root].Animals.Feed/TAnimal,Integer\ncalls\t[root].Zoo\t[root].Animals.Feed/TAnimal,String\n",
                "calls\t[root].Animals.TAnimal.Speak\t[root].Animals.TAnimal.Sound\n",
                "calls\t[root].Animals.Feed/TAnimal,String\t[root].Animals.Feed/TAnimal,Integer\n",
                "calls\t[root].Pets.TDog.Create\t[root].Animals.TAnimal.Create\n",
                "calls\t[root].Pets.TDog.Fetch\t[root].Animals.TAnimal.Speak\n",
                "calls\t[root].Ov.Test\t[root].Ov.Show/Integer\ncalls\t[root].Ov.Test\t[root].Ov.Show/Double\n"
                        + "calls\t[root].Ov.Test\t[root].Ov.Put/Integer\ncalls\t[root].Ov.Test\t[root].Ov.Put/TBase\n");
        runSample(dir, "-f", "dot");
        // In dot, a call is a crimson edge labelled "calls", and using a type is an edge labelled
        // "usesType".
        assertContains(Files.readString(dir.resolve("output.dot")),
                "\"[root].pets.tdog.fetch\"->\"[root].pets.tdog.fetch.speak\" [color=\"crimson\",label=\"calls\"]",
                "\"[root].zoo\"->\"[root].pets.tdog\" [label=\"usesType\"");
    }

    @Test
    void symbolReferenceAndScopeTreeWindowsShowTheSample() throws Exception {
        // This test runs in-process: the parse-tree windows are switched off, the symbol and
        // reference windows on, and NoOutput writes no files. OPMain.run then analyzes the two
        // added units in this JVM.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        copySample(dir);
        for (String window : new String[] {"showParseTree", "showTransformedTree"}) {
            OPProjectManager.getProperties().setProperty(window, "false");
        }
        OPProjectManager.getProperties().setProperty("showSymbolTree", "true");
        OPProjectManager.getProperties().setProperty("showReferenceTree", "true");
        OPProjectManager.setOutput(new NoOutput());
        OPProjectManager.addProjectFile(dir.resolve("Pets.pas").toString(), "");
        OPProjectManager.addProjectFile(dir.resolve("Animals.pas").toString(), "");
        OPMain.run();

        // The scope tree is built from the same project scope after the run. DISPOSE_ON_CLOSE
        // frees its window when closed, rather than using the default action.
        ScopeTree scopes = new ScopeTree(OPProjectManager.getProjectScope());
        scopes.setCloseAction(ScopeTree.DISPOSE_ON_CLOSE);
        SwingUtilities.invokeAndWait(scopes::display);
        // The frames are taken once, after every window exists. Two declaration windows and two
        // reference windows are expected, matching the two files added.
        List<Frame> frames = Arrays.asList(Frame.getFrames());
        try {
            for (String tree : new String[] {"Declarations - ", "References - "}) {
                assertEquals(2, frames.stream().filter(f -> f.isVisible() && f.getTitle().startsWith(tree)).count(), tree);
            }
            JFrame scopeFrame = (JFrame) frames.stream().filter(f -> f.isVisible() && f.getTitle().equals("Scope-Tree: [root]")).findFirst().orElseThrow();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) find(scopeFrame, JTree.class, t -> true).getModel().getRoot();
            // Scope-tree nodes read as "name {kind}", and each analyzed unit carries "(primary)".
            // The path runs unit, class, attribute.
            assertEquals("FName {Attribute}", child(child(child(root, "Animals (primary)"), "TAnimal {ClassType}"), "FName {Attribute}").toString());
            assertEquals("TDog {ClassType}", child(child(root, "Pets (primary)"), "TDog {ClassType}").toString());
        } finally {
            // Every frame is disposed even when an assertion fails, so no window stays open for
            // later tests.
            frames.forEach(Frame::dispose);
        }
    }

    /**
     * Matches only direct children, by their exact toString. It fails with the text and the parent
     * rather than returning null.
     */
    private static DefaultMutableTreeNode child(DefaultMutableTreeNode node, String text) {
        for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
            DefaultMutableTreeNode c = (DefaultMutableTreeNode) e.nextElement();
            if (c.toString().equals(text)) return c;
        }
        throw new AssertionError(text + " not under " + node);
    }

    /**
     * Searches depth-first and tests each child before descending into it; it returns the first
     * match or null. Only getComponents is walked, so windows owned by the container are not
     * searched, which is why showing loops over Window.getWindows.
     */
    public static <T> T find(java.awt.Container c, Class<T> type, Predicate<T> which) {
        for (java.awt.Component child : c.getComponents()) {
            if (type.isInstance(child) && which.test(type.cast(child))) return type.cast(child);
            if (child instanceof java.awt.Container) {
                T found = find((java.awt.Container) child, type, which);
                if (found != null) return found;
            }
        }
        return null;
    }
}
