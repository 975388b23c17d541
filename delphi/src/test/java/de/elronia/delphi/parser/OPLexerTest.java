/*
 * Runs one small Delphi unit, held in a string, through OPLexer in three ways: reading the lexer
 * directly, reading through the shared selector with an AsmLexer that shares the lexer's input
 * state, and with keepWhitespace turned on. Each time, the token type names that are read are
 * compared with TYPES, and the lexer's line, comment-line and asm-line counters are checked. read
 * appends every token to the tokens list, so each test reads once and then indexes into that list.
 */
package de.elronia.delphi.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import antlr.Token;
import antlr.TokenStream;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The lexers on a small unit: tokens, counts, the asm hand-over, the whitespace mode. */
class OPLexerTest {

    /**
     * The source mixes comment styles, compiler directives, hex, real, string and char literals,
     * (. .) brackets and an asm block whose comments and label contain the word end, so the lexer
     * has to find the real END that closes the block.
     */
    static final String UNIT = "unit Sample; // comment\n"
            + "{ two\n  lines } {$R *.res}\n"
            + "INTERFACE\n"
            + "(* star *) (*$I x*)\n"
            + "Const X = $FF; Y = 1.5E-3; S = 'it''s'#13#$0A; R = 2.5;\n"
            + "var a: array(.1..2.) of ^Integer;\n"
            + "Implementation\n"
            + "procedure P; assembler;\n"
            + "asm\n  mov eax, 1 // end\n  { end } @@end: ret\n"
            + "END;\n"
            + "begin p := @a; if x <> 1 then x := x + 1 end.\n";

    /**
     * The expected type names, in order and separated by single spaces: comments and directives
     * yield no tokens, and the whole asm block yields one ASM token.
     */
    static final String TYPES = "\"unit\" IDENT SEMI \"interface\" "
            + "\"const\" IDENT EQUALS HEX_CONST SEMI IDENT EQUALS REAL_LIT SEMI IDENT EQUALS STRING_LIT CHAR_LIT CHAR_LIT SEMI "
            + "IDENT EQUALS REAL_LIT SEMI "
            + "\"var\" IDENT COLON \"array\" LBRACKET_ALT INT_LIT DOTDOT INT_LIT RBRACKET_ALT \"of\" DEREF \"integer\" SEMI "
            + "\"implementation\" \"procedure\" IDENT SEMI \"assembler\" SEMI ASM \"end\" SEMI "
            + "\"begin\" IDENT ASSIGN ADDR_OP IDENT SEMI \"if\" IDENT NOT_EQUALS INT_LIT \"then\" IDENT ASSIGN IDENT PLUS INT_LIT \"end\" DOT";

    /**
     * Indexes into this list follow TYPES: for example index 7 is the HEX_CONST after "const" "X"
     * "=", and 15 to 17 are the string and the two char literals.
     */
    private final List<Token> tokens = new ArrayList<>();

    private String read(TokenStream in) throws Exception {
        StringBuilder types = new StringBuilder();
        // The loop stops at EOF_TYPE, so the end token is neither stored nor named.
        for (Token t = in.nextToken(); t.getType() != Token.EOF_TYPE; t = in.nextToken()) {
            tokens.add(t);
            // The names come from DPRParser._tokenNames, so OPLexer's type numbers must index that
            // table; the separator is left out before the first name.
            types.append(types.length() > 0 ? " " : "").append(DPRParser._tokenNames[t.getType()]);
        }
        return types.toString();
    }

    private static void assertCounts(OPLexer lexer) {
        // 14 lines, comments on lines 1-3 and 5 (not those in the asm block, not the directives), asm on lines 10-13
        assertEquals("14 4 4", lexer.getCurrentLine() + " " + lexer.getCommentLines() + " " + lexer.getAsmLines());
    }

    @Test
    void tokensAndCountsOfASampleUnit() throws Exception {
        OPLexer lexer = new OPLexer(new ByteArrayInputStream(UNIT.getBytes()));
        assertEquals(TYPES, read(lexer));
        assertEquals("$FF 1.5E-3 'it''s' #13 #$0A", tokens.get(7).getText() + " " + tokens.get(11).getText() + " "
                + tokens.get(15).getText() + " " + tokens.get(16).getText() + " " + tokens.get(17).getText());
        assertEquals(13, tokens.get(43).getLine()); // END after the asm block
        assertCounts(lexer);
    }

    @Test
    void asmBlockHandedToAsmLexerThroughSelector() throws Exception {
        OPLexer lexer = new OPLexer(new ByteArrayInputStream(UNIT.getBytes()));
        // Both lexers are registered under names in the selector, and the AsmLexer gets the main
        // lexer's input state, so the two read from the same position in the stream.
        OPLexer.selector.addInputStream(lexer, "main");
        OPLexer.selector.addInputStream(new AsmLexer(lexer.getInputState()), "asmlexer");
        // The main lexer must be selected before reading starts, because the text begins outside
        // any asm block.
        OPLexer.selector.select("main");
        assertEquals(TYPES, read(OPLexer.selector));
        assertEquals("asm", tokens.get(42).getText());
        // After the asm block the selector is back on the main lexer.
        assertEquals(lexer, OPLexer.selector.getCurrentStream());
        assertCounts(lexer);
    }

    @Test
    void whitespaceAndCommentsAsTokens() throws Exception {
        OPLexer lexer = new OPLexer(new StringReader(UNIT));
        // With this flag set, whitespace, comments and directives come out as tokens instead of
        // being dropped.
        lexer.keepWhitespace = true;
        String start = "\"unit\" WS IDENT SEMI WS COMMENT WS ML_COMMENT1 WS COMPILER_DIRECTIVE WS \"interface\" WS ML_COMMENT2 WS COMPILER_DIRECTIVE";
        // Only the first tokens are compared, because the full list is long.
        assertEquals(start, read(lexer).substring(0, start.length()));
        StringBuilder text = new StringBuilder();
        tokens.forEach(t -> text.append(t.getText()));
        // Joining the texts of all tokens gives back UNIT exactly, so in this mode no character is
        // lost or duplicated.
        assertEquals(UNIT, text.toString());
        assertCounts(lexer);
    }
}
