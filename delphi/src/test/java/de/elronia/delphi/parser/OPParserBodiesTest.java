/*
 * Parses Pascal files from the test corpus on the classpath with OPParser and checks the trees,
 * printed with OPParserTest.shape, for expected fragments. It also runs OPMain over the corpus
 * list in a child JVM and checks that OPTransformer produces a separate but equal copy of each
 * tree. assertContains matches plain substrings, so a fragment may start or end in the middle of a
 * node.
 */
package de.elronia.delphi.parser;

import static de.elronia.delphi.parser.OPParserTest.assertContains;
import static de.elronia.delphi.parser.OPParserTest.shape;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import antlr.collections.AST;

import de.elronia.delphi.CommonASTWithLineNumber;
import de.elronia.delphi.OPMain;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** OPParser and OPTransformer on routine bodies: statements, expressions and figures over the test corpus. */
class OPParserBodiesTest {

    /**
     * Classpath folder of the corpus files, used by parse and by the job test.
     */
    private static final String CORPUS = "/de/elronia/delphi/corpus/";

    /**
     * JUnit provides a new, empty directory for each test.
     */
    @TempDir
    Path dir;

    /** Parses a corpus file as ProjectListEntry does: the lexer's counters handed to the parser, nodes with lines. */
    private static OPParser parse(String file) throws Exception {
        OPLexer lexer = new OPLexer(OPParserBodiesTest.class.getResourceAsStream(CORPUS + file));
        // setLexer and setASTNodeClass must both be called before goal, because goal builds the
        // tree; transformerCopiesTheWholeTree depends on the node class when it casts nodes to
        // CommonASTWithLineNumber.
        OPParser parser = new OPParser(lexer);
        parser.setLexer(lexer);
        parser.setASTNodeClass("de.elronia.delphi.CommonASTWithLineNumber");
        parser.goal();
        return parser;
    }

    @Test
    void corpusJobParsesEveryFileAndReportsStatistics() throws Exception {
        // The child process runs in the temp directory and gets only the list file's name, so all
        // four files are copied there.
        for (String file : new String[] {"corpus.lst", "Statements.pas", "Expressions.pas", "Corpus.dpr"}) {
            Files.copy(getClass().getResourceAsStream(CORPUS + file), dir.resolve(file));
        }
        // The child uses the same Java home and classpath as the test, so it runs the OPMain
        // classes under test; stderr goes to a file so it can be checked after the run.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), OPMain.class.getName(), "--noref", "-f", "debug", "-l", "corpus.lst")
                .directory(dir.toFile()).redirectError(dir.resolve("err.txt").toFile()).start();
        // stdout is read to the end before waitFor, so the child cannot block on a full output
        // pipe.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        // "rror" matches both "Error" and "error"; the whole stderr text is the failure message.
        assertFalse(Files.readString(dir.resolve("err.txt")).contains("rror"), Files.readString(dir.resolve("err.txt")));
        // The three files analyzed are the three sources copied from corpus.lst's folder, and 181
        // is the line total that the job reports over them.
        assertContains(out, "3 of 3 files successfully analyzed.", "Total: 181 lines",
                "Statements.pas [Statements] Primary: analyzed", "Expressions.pas [Expressions] Primary: analyzed",
                "Corpus.dpr [Corpus] Primary: analyzed");
    }

    @Test
    void statementsAndTheFiguresOfTheirRoutines() throws Exception {
        // Statements.pas is parsed on its own; each fragment below is looked for anywhere in the
        // printed tree.
        String tree = shape(parse("Statements.pas").getAST());
        assertContains(tree,
                // an asm body; inherited with and without a name; try/except with handlers and else; raise at
                "(FUNC_DECL (DOT TCounter Total) (TYPE_NODE Integer) ASM (META_INFO 4 0 0 0))",
                "(begin (try (FUNC_CALL (inherited Add) N) (FUNC_CALL inherited) (except (on (COLON E EOverflow) "
                        + "(raise (FUNC_CALL (DOT Exception Create) 'overflow') at (ADDR_OP (DOT TSafeCounter Add)))) (on EMathError) else raise)))",
                // case with ranges, an empty selector and else, exit as a call: 12 lines, 1 comment line, 3 branches, 6 statements
                "(case C (COLON (EXPR_LIST (DOTDOT 'a' 'z') (DOTDOT 'A' 'Z')) (ASSIGN Result 1)) (COLON (EXPR_LIST (DOTDOT '0' '9')) "
                        + "(begin (ASSIGN Result 2))) (COLON (EXPR_LIST #0 ' ')) else (ASSIGN Result 0) (FUNC_CALL Exit))) (META_INFO 12 1 3 6)",
                // labels and goto, if/else if, for to/downto, while, repeat with an asm statement, with, try/finally
                "(COLON Again (if (LT I (FUNC_CALL High A)) (ASSIGN I (FUNC_CALL Next I)) else (if (GT I 100) (goto 1) else (ASSIGN I 0))))",
                "(for I (FUNC_CALL Low A) to (FUNC_CALL High A) (ASSIGN (ARRAY_INDEX A I) I)) (for J (FUNC_CALL High A) downto 0 "
                        + "(begin (if (EQUALS (ARRAY_INDEX A J) 0) (FUNC_CALL Continue)) (if (EQUALS J 3) (FUNC_CALL Break)))) "
                        + "(while (GT I 0) (FUNC_CALL Dec I)) (repeat (FUNC_CALL Inc I) ASM until (GTE I 10))",
                // the figures of Fill count its nested function's statement too
                "(try (with List (FUNC_CALL (DOT TCounter Create) 1) do (begin (FUNC_CALL Add 'one') (ASSIGN Sorted True))) "
                        + "(finally (FUNC_CALL (DOT List Free)))) (COLON 1)) (META_INFO 43 0 8 27))");
    }

    @Test
    void expressionsWithDelphiPrecedence() throws Exception {
        // Nesting in the expected text shows binding strength: the tighter operator is the inner
        // node, so 1 + 2 * 3 prints as (PLUS 1 (TIMES 2 3)).
        String tree = shape(parse("Expressions.pas").getAST());
        assertContains(tree,
                // unary, multiplying, adding, relational; parentheses; as binds like a multiplication
                "(ASSIGN X (MINUS (PLUS 1 (TIMES 2 3)) (shl (mod (div (UNARY_MINUS 4) 2) 3) 1)))",
                "(ASSIGN Y (or (xor (TIMES (EXPR (PLUS X 1)) (EXPR (MINUS X 1))) (and (not X) $FF)) (shr X 2)))",
                "(ASSIGN Result (EQUALS (or (and (EXPR (GT X Y)) (EXPR (LTE X 10))) (and (and (not (EXPR (NOT_EQUALS Y 0))) "
                        + "(EXPR (GTE X Y))) (EXPR (LT D 1)))) True))",
                "(ASSIGN Result (and (and Result (EXPR (in '3' Digits))) (EXPR (is S TCounter))))",
                "(ASSIGN X (PLUS (DOT (EXPR (as S TCounter)) Total) (DOT (FUNC_CALL TCounter S) Total)))",
                // designators, typecasts to predefined types, (. .) brackets, nil, literals, set constructors
                "(ASSIGN (DOT (DEREF Node) Value) (PLUS (TYPE_CAST Integer (DEREF P)) (TYPE_CAST Byte (ARRAY_INDEX Name 1))))",
                "(ASSIGN (DOT (DEREF (DOT Node Next)) Next) (FUNC_CALL PNode P))",
                "(FUNC_CALL Ord (ARRAY_INDEX Name 2))) (ARRAY_INDEX One 0)) (ARRAY_INDEX Pairs 1 0))",
                "(ASSIGN Name (PLUS (TYPE_CAST string P) (FUNC_CALL IntToStr (FUNC_CALL (DOT Statements Classify) 'a'))))",
                "(ASSIGN (DOT (DEREF Node) Next) nil)", "(ASSIGN Name (PLUS (PLUS (PLUS Quote Crlf) #9) 'x'))",
                "(ASSIGN Digits (SET_CONSTR (DOTDOT '0' '5') '7'))", "(ASSIGN P (ADDR_OP X))",
                // array constants by the levels of their type, a single element too
                "(EQUALS (EXPR_LIST 5))", "(EQUALS (EXPR_LIST (EXPR_LIST 1 2) (EXPR_LIST 3 4)))");
    }

    @Test
    void transformerCopiesTheWholeTree() throws Exception {
        // Each file gets its own transformer, and the same node class as the parser, so the cast
        // on the copy below holds.
        for (String file : new String[] {"Statements.pas", "Expressions.pas", "Corpus.dpr"}) {
            AST parsed = parse(file).getAST();
            OPTransformer transformer = new OPTransformer();
            transformer.setASTNodeClass("de.elronia.delphi.CommonASTWithLineNumber");
            transformer.goal(parsed);
            AST copy = transformer.getAST();
            // assertNotSame and equalsList together require a separate tree with the same types,
            // texts and structure.
            assertNotSame(parsed, copy);
            assertTrue(parsed.equalsList(copy), file);
            // interface or uses: the copies keep the lines
            int line = ((CommonASTWithLineNumber) copy.getFirstChild().getNextSibling()).getLine();
            assertEquals(((CommonASTWithLineNumber) parsed.getFirstChild().getNextSibling()).getLine(), line);
            assertTrue(line > 1, file);
        }
    }
}
