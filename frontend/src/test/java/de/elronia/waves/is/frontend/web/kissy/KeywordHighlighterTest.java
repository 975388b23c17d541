/*
 * Checks the HTML that KeywordHighlighter.turnToHTMLCode makes for a one-line Java snippet: the
 * searched word is wrapped in the identifier-keyworded span, also when it contains a dollar sign,
 * and the markup is closed properly at the end.
 */
package de.elronia.waves.is.frontend.web.kissy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The snippet of a Java or C++ result (Ostermiller's highlighter). */
class KeywordHighlighterTest {

	@Test
	void javaSnippetEndsCleanlyAndMarksTheKeyword() {
		String html = KeywordHighlighter.turnToHTMLCode("java", "int area = 1;\n", "area", 5, -1);
		assertTrue(html.contains("<span class=\"identifier-keyworded\">area</span>"), html);
		// No stray "<" may come before a closing font tag, and the output must end by closing the
		// span, font and table it opened.
		assertTrue(!html.contains("<</font>") && html.endsWith("</span></font></td></tr></table></font>"), html);
	}

	@Test
	void keywordWithADollarSignIsMarked() {
		String html = KeywordHighlighter.turnToHTMLCode("java", "int area$1 = 1;\n", "area$1", 5, -1);
		assertTrue(html.contains("<span class=\"identifier-keyworded\">area$1</span>"), html);
	}
}
