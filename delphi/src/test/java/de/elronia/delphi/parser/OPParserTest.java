/*
 * Parses Delphi programs, libraries, packages and units, from strings or the Shapes.pas resource,
 * and compares the tree printed by shape with expected text. It also checks getUsesList,
 * identifiers that are keywords elsewhere, tagging of identifiers with lines, the filename on a
 * syntax error, the unit-dependency job run in a child JVM, and the tree windows that
 * ProjectListEntry opens. shape and assertContains are package-visible statics that
 * OPParserBodiesTest reuses. Settings go through OPProjectManager.getProperties(), and tests that
 * switch one on set it back afterwards. The class implements OPParserTokenTypes so that IDENT,
 * CLASS_DECL and the other token types can be used without a prefix.
 */
package de.elronia.delphi.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import antlr.RecognitionException;
import antlr.collections.AST;

import de.elronia.delphi.OPMain;
import de.elronia.delphi.OPProjectManager;
import de.elronia.delphi.ProjectListEntry;
import de.elronia.delphi.parser.debug.ExpandableASTFrame;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** OPParser on programs, libraries, packages and units, their declarations and types; the jobs on it. */
class OPParserTest implements OPParserTokenTypes {

    @TempDir
    Path dir;

    /**
     * Nodes of these types print their source text, since their type name would not tell two
     * identifiers or literals apart.
     */
    private static final Set<Integer> SHOWN_BY_TEXT = Set.of(IDENT, INT_LIT, HEX_CONST, REAL_LIT, CHAR_LIT, STRING_LIT);

    /** The tree with node types by name (identifiers and literals by text): (PROC_DECL Beep (DIRECTIVE ...)). */
    static String shape(AST t) {
        // shape follows the sibling chain in a loop and recurses into each first child; a null
        // tree gives an empty string.
        StringBuilder b = new StringBuilder();
        for (; t != null; t = t.getNextSibling()) {
            // Other nodes print their token name without quotes, so the keyword token "unit"
            // prints as unit. CLASS_DECL also gets its text after a colon, as in
            // CLASS_DECL:interface, because one node type covers classes, interfaces, objects and
            // dispinterfaces.
            String name = SHOWN_BY_TEXT.contains(t.getType()) ? t.getText() : OPParser._tokenNames[t.getType()].replace("\"", "")
                    + (t.getType() == CLASS_DECL ? ":" + t.getText() : "");
            // A leaf prints as its name and a node with children as (name children), for example
            // (PROC_DECL Beep (DIRECTIVE ...)) for PROC_DECL over the leaf Beep and a DIRECTIVE
            // subtree.
            b.append(b.length() > 0 ? " " : "").append(t.getFirstChild() == null ? name : "(" + name + " " + shape(t.getFirstChild()) + ")");
        }
        return b.toString();
    }

    /**
     * The filename is set before goal so that a RecognitionException carries it, as
     * syntaxErrorEndsTheParseWithTheFilename checks; unlike the corpus parser, no lexer or node
     * class is handed over.
     */
    private static OPParser parse(String filename, InputStream in) throws Exception {
        OPParser parser = new OPParser(new OPLexer(in));
        parser.setCurrentFilename(filename);
        parser.goal();
        return parser;
    }

    private static OPParser parse(String source) throws Exception {
        // Inline sources are parsed under the name test.pas.
        return parse("test.pas", new ByteArrayInputStream(source.getBytes()));
    }

    static void assertContains(String tree, String... parts) {
        for (String part : parts) {
            // Each part is checked separately, and a failure prints the missing part with the
            // whole tree.
            assertTrue(tree.contains(part), part + " not in " + tree);
        }
    }

    @Test
    void unitWithDeclarationsOfEveryKind() throws Exception {
        // The resource is looked up next to this class, in its package.
        OPParser parser = parse("Shapes.pas", getClass().getResourceAsStream("Shapes.pas"));
        // The list starts with the unit's own name, followed by units from both uses clauses, so
        // Math, which is used in the implementation section, comes last.
        assertEquals(List.of("Shapes", "SysUtils", "Classes", "Math"), parser.getUsesList());

        String tree = shape(parser.getAST());
        // startsWith and endsWith pin the first and last nodes; assertContains then covers the
        // middle.
        assertTrue(tree.startsWith("(unit Shapes (interface (uses SysUtils (Classes (in 'lib\\Classes.pas'))) (DECL_SECT (const "), tree);
        assertTrue(tree.endsWith(" (initialization (ASSIGN Count 0)) (finalization (FUNC_CALL (DOT Shape Free))))"), tree);
        assertContains(tree,
                // constants: typed, untyped, expressions, record, array and set values
                "(VAR_DECL (IDLIST Title) (EQUALS (PLUS 'Shapes' (PLUS #13 #10))))",
                "(VAR_DECL (IDLIST Mask) (TYPE_NODE Byte) (EQUALS (or $0F (shl 3 2))))",
                "(VAR_DECL (IDLIST Primes) (TYPE_NODE (ARRAY_DECL (TYPE_NODE Integer) (TYPE_NODE (RANGE 0 2)))) (EQUALS (EXPR_LIST 2 3 5)))",
                "(EQUALS (OBJ_INIT (COLON X 0) (COLON Y (UNARY_MINUS 1))))",
                "(EQUALS (SET_CONSTR 'a' 'e' (DOTDOT 'i' 'o')))",
                "(resourcestring (VAR_DECL (IDLIST SNoShape) (EQUALS 'no shape')))",
                // types
                "(TYPE_DECL TColor (TYPE_NODE (ENUM_DECL clRed (EQUALS clGreen 5) clBlue)))",
                "(TYPE_DECL TSmall (TYPE_NODE (RANGE 1 MaxShapes)))",
                "(TYPE_DECL PInteger (TYPE_NODE (DEREF (TYPE_NODE Integer))))",
                "(TYPE_DECL TName (TYPE_NODE (string 20)))",
                "(TYPE_DECL TMatrix (TYPE_NODE (packed (ARRAY_DECL (TYPE_NODE Double) (TYPE_NODE (RANGE 1 3)) (TYPE_NODE TColor)))))",
                "(TYPE_DECL TList (TYPE_NODE (ARRAY_DECL (TYPE_NODE (ARRAY_DECL (TYPE_NODE string))))))",
                "(TYPE_DECL TBytes (TYPE_NODE (FILE_TYPE (TYPE_NODE Byte))))",
                "(TYPE_DECL TIntFunc (TYPE_NODE (function (PARAM_LIST (PARAM_SPEC (IDLIST A) (TYPE_NODE Integer)) "
                        + "(PARAM_SPEC const (IDLIST B) (TYPE_NODE string) (EQUALS ''))) (TYPE_NODE Boolean) object (DIRECTIVE stdcall))))",
                "(RECORD_DECL (VAR_DECL (IDLIST Name) (TYPE_NODE string)) (VAR_DECL (IDLIST Fields15) (TYPE_NODE Integer)) "
                        + "(case (VAR_DECL (IDLIST Kind) (TYPE_NODE Integer)) (VARIANT_SECT (EXPR_LIST 0 1) (VAR_DECL (IDLIST I) (TYPE_NODE Integer))) "
                        + "(VARIANT_SECT (EXPR_LIST 2) (VAR_DECL (IDLIST S) (TYPE_NODE (string 10))) "
                        + "(case (TYPE_NODE Boolean) (VARIANT_SECT (EXPR_LIST True) (VAR_DECL (IDLIST B) (TYPE_NODE Byte)))))))",
                "(TYPE_DECL TShape (TYPE_NODE (CLASS_DECL:class forward)))",
                "(TYPE_DECL TShapeClass (TYPE_NODE (class (TYPE_NODE TShape))))",
                "(TYPE_DECL IDrawable (TYPE_NODE (CLASS_DECL:interface (EXTENDS IUnknown) (COM_GUID '{00000000-0000-0000-C000-000000000046}') "
                        + "(PROC_DECL Draw (PARAM_LIST (PARAM_SPEC (IDLIST Canvas) (TYPE_NODE TObject)))) "
                        + "(FUNC_DECL Read (TYPE_NODE Integer) (DIRECTIVE safecall)))))",
                "(CLASS_DECL:dispinterface (PRPTY_DECL Count (TYPE_NODE Integer) readonly (dispid 1)))",
                "(CLASS_DECL:object (EXTENDS TParent) (VAR_DECL (IDLIST Index) (TYPE_NODE Integer)) (PROC_DECL Run (DIRECTIVE virtual)))",
                "(TYPE_DECL EShape (TYPE_NODE (CLASS_DECL:class (EXTENDS Exception))))",
                // a class: fields, visibility sections, methods, properties
                "(CLASS_DECL:class (EXTENDS TInterfacedObject IDrawable) (VAR_DECL (IDLIST FItems) (TYPE_NODE (ARRAY_DECL (TYPE_NODE TShape)))) "
                        + "(VAR_DECL (IDLIST FName FDefault) (TYPE_NODE string)) (private (VAR_DECL (IDLIST FColor) (TYPE_NODE TColor))",
                "(PROC_DECL WMPaint (PARAM_LIST (PARAM_SPEC var (IDLIST Msg))) (DIRECTIVE (message WM_PAINT)))",
                "(protected (PROC_DECL Draw (PARAM_LIST (PARAM_SPEC (IDLIST Canvas) (TYPE_NODE TObject))) (DIRECTIVE virtual abstract)))",
                "(public (CONSTR_DECL Create (PARAM_LIST (PARAM_SPEC (IDLIST AName) (TYPE_NODE string))) (DIRECTIVE overload)) "
                        + "(DESTR_DECL Destroy (DIRECTIVE override)) "
                        + "(FUNC_DECL class Count (PARAM_LIST (PARAM_SPEC out (IDLIST N) (TYPE_NODE Integer)) (PARAM_SPEC var (IDLIST Rest)) "
                        + "(PARAM_SPEC (IDLIST Args) (TYPE_NODE (ARRAY_DECL const)))) (TYPE_NODE Integer)) "
                        + "(PRPTY_DECL Name (TYPE_NODE string) (read FName) (write FName) (stored True) (default 0)) "
                        + "(PRPTY_DECL Color (TYPE_NODE TColor) (index 2) (read FColor) nodefault) "
                        + "(PRPTY_DECL Items (PRPTY_PARAM_LIST (PARAM_SPEC (IDLIST Index) (TYPE_NODE Integer))) (TYPE_NODE TShape) (read GetItem) (write SetItem) default) "
                        + "(PRPTY_DECL Drawable (TYPE_NODE IDrawable) (read FDrawable) (implements IDrawable))) (published (PRPTY_DECL Tag)))",
                // variables, routine headings with directives
                "(var (VAR_DECL (IDLIST Count Total) (TYPE_NODE Integer)) (VAR_DECL (IDLIST Shape) (TYPE_NODE TShape) (EQUALS nil)) "
                        + "(VAR_DECL (IDLIST Alias) (TYPE_NODE Integer) (absolute Count)))",
                "(var (VAR_DECL (IDLIST Current) (TYPE_NODE TShape)))",
                "(FUNC_DECL Area (PARAM_LIST (PARAM_SPEC const (IDLIST Shape) (TYPE_NODE TShape)) (PARAM_SPEC (IDLIST Scale) (TYPE_NODE Double) (EQUALS 1.0))) "
                        + "(TYPE_NODE Double) (DIRECTIVE overload cdecl))",
                "(PROC_DECL Beep (DIRECTIVE (external 'user32.dll' (name 'MessageBeep'))))",
                // implementation: bodies with local declarations and nested routines (statements: OPParserBodiesTest)
                "(implementation (uses Math) (DECL_SECT (label 10 Done) (PROC_DECL Later (DIRECTIVE forward)) "
                        + "(FUNC_DECL (DOT TShape GetItem) (PARAM_LIST (PARAM_SPEC (IDLIST Index) (TYPE_NODE Integer))) (TYPE_NODE TShape) "
                        + "(begin (ASSIGN Result (ARRAY_INDEX FItems Index))) (META_INFO 4 0 0 1))",
                "(DECL_SECT (var (VAR_DECL (IDLIST I) (TYPE_NODE Integer))) (PROC_DECL Inner (begin (case I ",
                "(PROC_DECL (DOT TShape WMPaint) (PARAM_LIST (PARAM_SPEC var (IDLIST Msg))) ASM (META_INFO 4 0 0 0))",
                "(PROC_DECL Beep2 (DIRECTIVE (external 'user32.dll' (index 3))))))");
    }

    @Test
    void programLibraryAndPackage() throws Exception {
        // The program parameters (input, output), the {MainForm} comment and the {$R} directive do
        // not show up in the tree; the main block hangs under MAIN_PROGRAM.
        OPParser program = parse("program Demo(input, output);\nuses Forms, Shapes in 'src\\Shapes.pas' {MainForm};\n{$R *.res}\n"
                + "var S: TShape;\nbegin\n  if S = nil then begin S := TShape.Create('x'); end;\nend.\n");
        assertEquals(List.of("Demo", "Forms", "Shapes"), program.getUsesList());
        assertEquals("(program Demo (uses Forms (Shapes (in 'src\\Shapes.pas'))) (DECL_SECT (var (VAR_DECL (IDLIST S) (TYPE_NODE TShape)))) "
                + "(MAIN_PROGRAM (if (EQUALS S nil) (begin (ASSIGN S (FUNC_CALL (DOT TShape Create) 'x'))))))",
                shape(program.getAST()));

        // The empty begin end body prints as the leaf begin, and each exports entry is followed by
        // its name or index clause.
        OPParser library = parse("library Hooks;\nuses Windows;\nfunction Hook(Code: Integer): Integer; stdcall;\nbegin\nend;\n"
                + "exports Hook name 'HookProc', Hook index 2;\nend.\n");
        assertEquals("(library Hooks (uses Windows) (DECL_SECT (FUNC_DECL Hook (PARAM_LIST (PARAM_SPEC (IDLIST Code) (TYPE_NODE Integer))) "
                + "(TYPE_NODE Integer) (DIRECTIVE stdcall) begin (META_INFO 3 0 0 0)) (exports Hook (name 'HookProc') Hook (index 2))))", shape(library.getAST()));

        OPParser pack = parse("package Tools;\nrequires rtl, vcl;\ncontains Shapes in 'Shapes.pas', Utils;\nend.\n");
        // contains adds Shapes and Utils to the list, but requires adds neither rtl nor vcl.
        assertEquals(List.of("Tools", "Shapes", "Utils"), pack.getUsesList());
        assertEquals("(package Tools (requires rtl vcl) (contains (Shapes (in 'Shapes.pas')) Utils))", shape(pack.getAST()));
    }

    @Test
    void keywordsAsIdentifiersAndIdentsTaggedWithLines() throws Exception {
        // The field names Name, Index and Message, the parameter Default and the function Read are
        // words that work as directive keywords in other places (index, message, read, default in
        // the Shapes tree); here they must parse as plain identifiers.
        String source = "unit Keys;\ninterface\ntype\n  TRec = record Name, Index: Integer; Message: string; end;\n"
                + "function Read(Default: Word): Boolean;\nimplementation\nend.\n";
        assertEquals("(unit Keys (interface (DECL_SECT (type (TYPE_DECL TRec (TYPE_NODE (RECORD_DECL (VAR_DECL (IDLIST Name Index) (TYPE_NODE Integer)) "
                + "(VAR_DECL (IDLIST Message) (TYPE_NODE string)))))) (FUNC_DECL Read (PARAM_LIST (PARAM_SPEC (IDLIST Default) (TYPE_NODE Word))) "
                + "(TYPE_NODE Boolean)))) implementation)", shape(parse(source).getAST()));

        OPProjectManager.getProperties().setProperty("tagIdentsWithLineNumber", "true");
        try {
            assertTrue(shape(parse(source).getAST()).startsWith("(unit Keys_1 (interface (DECL_SECT (type (TYPE_DECL TRec_4 "), source);
        } finally {
            // The property is removed in finally, so later parses in the same JVM get untagged
            // names even if the assertion fails.
            OPProjectManager.getProperties().remove("tagIdentsWithLineNumber");
        }
    }

    @Test
    void syntaxErrorEndsTheParseWithTheFilename() {
        RecognitionException e = assertThrows(RecognitionException.class,
                () -> parse("unit Broken;\ninterface\nvar X Integer;\nimplementation\nend.\n"));
        assertEquals("test.pas", e.getFilename());
        assertEquals(3, e.getLine());
    }

    @Test
    void unitDependenciesJob() throws Exception {
        // A uses B in its interface and C in its implementation, B uses C and SysUtils, and C uses
        // nothing but has an asm routine.
        Files.writeString(dir.resolve("A.pas"), "unit A;\ninterface\nuses B;\nimplementation\nuses C;\nend.\n");
        Files.writeString(dir.resolve("B.pas"), "unit B;\ninterface\nuses C, SysUtils;\nimplementation\nend.\n");
        Files.writeString(dir.resolve("C.pas"), "unit C;\ninterface\nimplementation\nprocedure P;\nasm\n  mov eax, 1\nend;\nend.\n");
        // Output is merged with stderr and discarded, so only the exit code and the deps.srf file
        // are checked.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), OPMain.class.getName(), "-u", "deps.srf", "--noref", "A.pas", "B.pas", "C.pas")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, p.waitFor());
        // The file lists units in the order A, B, C from the command line: for each one, its Unit
        // line, then a Unit line and a uses line for each unit it uses, with interface uses first.
        // Nothing is merged, so Unit C appears three times.
        assertEquals(List.of("ENTITY-TYPE Unit name", "RELATION-TYPE uses usingUnit usedUnit",
                "Unit\tA", "Unit\tB", "uses\tA\tB", "Unit\tC", "uses\tA\tC",
                "Unit\tB", "Unit\tC", "uses\tB\tC", "Unit\tSysUtils", "uses\tB\tSysUtils",
                "Unit\tC"), Files.readAllLines(dir.resolve("deps.srf")));
    }

    /**
     * Each row names the property that opens one window and the title that window must have.
     */
    @ParameterizedTest
    @CsvSource({"showParseTree, OPParser - shapes", "showTransformedTree, OPTransformer - shapes"})
    void treeWindowOpensExpanded(String shown, String title) throws Exception {
        // The test is skipped, not failed, without a display.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        Path unit = dir.resolve("Shapes.pas");
        Files.copy(getClass().getResourceAsStream("Shapes.pas"), unit);
        // Exactly one of the three window properties is true, the one for this row, and the other
        // two are false.
        for (String window : new String[] {"showParseTree", "showTransformedTree", "showSymbolTree"}) {
            OPProjectManager.getProperties().setProperty(window, Boolean.toString(window.equals(shown)));
        }
        new ProjectListEntry(unit.toString(), "Shapes", true).readDeclarations();
        // The property is reset right away, so later code that reads declarations does not open
        // another window.
        OPProjectManager.getProperties().setProperty(shown, "false");

        // The first visible ExpandableASTFrame is used, and orElseThrow fails the test if none
        // opened.
        ExpandableASTFrame frame = (ExpandableASTFrame) Arrays.stream(Frame.getFrames())
                .filter(f -> f.isVisible() && f instanceof ExpandableASTFrame).findFirst().orElseThrow();
        try {
            assertEquals(title, frame.getTitle());
            // The selection must end at the Fields15 node, and isVisible requires all of its
            // ancestors to be expanded.
            TreePath hit = frame.tp.tree.getSelectionPath();
            assertEquals("Fields15", ((AST) hit.getLastPathComponent()).getText());
            assertTrue(frame.tp.tree.isVisible(hit));
        } finally {
            // Disposing in finally hides the frame, so the next row's search cannot pick it up.
            frame.dispose();
        }
    }
}
