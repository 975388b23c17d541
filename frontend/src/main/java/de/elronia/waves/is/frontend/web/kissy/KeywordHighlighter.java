/*
 * Turns source text into an HTML table of numbered lines with a keyword emphasized. turnToHTMLCode
 * picks a KissyHTMLMaker lexer by language and keeps the text between the outer pre tags. Then
 * highlight gives each token span that starts with the keyword a "-keyworded" class and quotes all
 * class attributes. Each line becomes a table row after correctWhitespaces turns spaces inside
 * whitespace spans into &nbsp;. Separate helpers swap path separators and split off file names or
 * directories.
 */
package de.elronia.waves.is.frontend.web.kissy;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This Class is for highlighting the keywords in the highlighted source code
 * At the end it gets HTML CODE which marks the keyword
 *
 *
 */
public class KeywordHighlighter {
	/**
	 * Class names looked for in the lexer's unquoted span tags; "unknown" is not listed, so such
	 * spans stay unquoted.
	 */
	private static String[] spans = {"reservedWord", "identifier", "seperator", "operator", "literal", "whitespace", "lcomm", "comment",
									 "treepackage", "treeclass", "treemethod", "treevar"};

	public static String changeBackslashesToSlashes(String path) {
		char chars[] = path.toCharArray();
		for (int i=0; i < chars.length; i++) {
			if (chars[i]=='\\') chars[i] = '/';
		}
		return new String(chars);
	}

	public static String changeSlashesToBackslashes(String path) {
		char chars[] = path.toCharArray();
		for (int i=0; i < chars.length; i++) {
			if (chars[i]=='/') chars[i] = '\\';
		}
		return new String(chars);
	}

	/**
	 * MarkUp the keywords
	 *
	 * @param code    highlighted source code as HTML
	 * @param keyword keyword to mark
	 * @return the HTML with the keyword marked
	 */
	public static String highlight(String code, String keyword) {
		for (String cls : spans) {
			// With keyword "main", "<span class=identifier>main" becomes "<span
			// class=\"identifier-keyworded\">main"; any token merely starting with the keyword,
			// such as mainLoop, is marked too.
			String from = "<span class=" +cls +">" +keyword;
			String to = "<span class=\"" + cls + "-keyworded\">" + keyword;
			code = code.replaceAll(Pattern.quote(from), Matcher.quoteReplacement(to));
			// Must run after the keyword replacement, because the unquoted form it rewrites is
			// what the keyword pattern matches.
			code = code.replaceAll("<span class=" +cls +">", "<span class=\"" +cls +"\">");
		}
		return code;
	}

	public static String getFileName(String filePath) {
		// Splits only on backslashes, so "a\b\c.java" gives "c.java" while a path with forward
		// slashes only is returned whole.
		int index = filePath.lastIndexOf("\\");

		if (index == -1) return filePath;
		else return filePath.substring(index + 1);
	}

    public static String getDirectoryPath(String filePath) {
        // Splits on forward slashes, so "a/b/c.java" gives "a/b" and a path without one is
        // returned whole.
        int index = filePath.lastIndexOf("/");

        if (index == -1) return filePath;
        else return filePath.substring(0, index);
    }

	public static String turnToHTMLCode(String language, String fileText, String keyword, int startLineNumber, int indexToSkip) {
		try {
			StringReader sr = new StringReader(fileText);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// For any other language nothing is written, so the substring below throws and the
			// method returns null.
			if (language.equalsIgnoreCase("java"))
				KissyHTMLMaker.htmlifyJava(sr, pw);
			else if (language.equalsIgnoreCase("cpp"))
				KissyHTMLMaker.htmlifyC(sr, pw);
			else if (language.equalsIgnoreCase("delphi"))
				KissyHTMLMaker.htmlifyDelphi(sr, pw);
            String html = sw.toString();
			// The +5 skips the five characters of "<pre>".
			html = html.substring(html.indexOf("<pre>") + 5, html.lastIndexOf("</pre>"));
			html = highlight(html, keyword);
			BufferedReader br = new BufferedReader(new StringReader(html));
			String line = "";
			String linesHTML = "<table>";
			do {
				line = br.readLine();
					if (line != null) {
						// The line numbered indexToSkip + 1 gets no row, only a closing span; with
						// startLineNumber 1 and indexToSkip 0 the first line is dropped.
						if (startLineNumber - 1 != indexToSkip) {
							linesHTML += "<tr><td width=\"10\">"
									+ "<span class=\"linenumber\">" + startLineNumber + "</span>"
									+ "</td>" + "<td width=\"590\">" + "<font size=\"3\">"
									+ correctWhitespaces(line).replaceAll("span&nbsp;class", "span class")
									+ "</font>" + "</td>" + "</tr>";
						} else {
							linesHTML += "</span>";
						}
					}
					startLineNumber = startLineNumber + 1;
			} while (line != null);
			linesHTML += "</table>";
			return "<font size=3>" +linesHTML +"</font>";
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Reached after any exception, whose stack trace has been printed.
		return null;
	}

	/**
	 * Replaces the spaces inside whitespace spans (and before stray closing spans) with non-breaking spaces.
	 */
	private static String correctWhitespaces(String line) {
		String newline = "";
		String spantag = "<span class=\"whitespace\">";
		int previousPos = 0;
		int pos = 0;
		int posOfNextSpan = 0;
		// Each pass handles the next whitespace span, or a closing span that comes before it.
		while (pos > -1) {
			pos = line.indexOf(spantag, previousPos);
			if (pos > -1) {
				posOfNextSpan = line.indexOf("</span>", previousPos);
				// A closing span first means the line starts inside a whitespace token carried
				// over from the previous line.
				if (posOfNextSpan < pos) {
					// With no closing span at all, the rest is copied unchanged.
					if (posOfNextSpan == -1) {
						return newline + line.substring(previousPos);
					}
					while (previousPos < posOfNextSpan) {
						if (line.charAt(previousPos) == ' ')
							newline += "&nbsp;";
						else
							newline += line.charAt(previousPos);
						previousPos++;
					}
					// Copies the closing tag and plain text up to the next whitespace span
					// unchanged.
					newline += line.substring(posOfNextSpan, pos);
					previousPos = pos;
				} else {
					newline += line.substring(previousPos, pos);
					newline += spantag;

					// A whitespace span left open at line end is copied without conversion.
					if (posOfNextSpan == -1) {
						return newline + line.substring(pos + spantag.length());
					}
					pos = pos + spantag.length();
					// For "a<span class=\"whitespace\">  </span>b" this writes "&nbsp;&nbsp;"
					// between the tags.
					while (pos < posOfNextSpan) {
						if (line.charAt(pos) == ' ')
							newline += "&nbsp;";
						else
							newline += line.charAt(pos);
						pos++;
					}
					newline += "</span>";
					// 7 is the length of "</span>".
					previousPos = posOfNextSpan + 7;
				}
			}
		}
		// Appends the text after the last handled span.
		return newline + line.substring(previousPos, line.length());
	}

	public static void main(String[] args) {

		// Demo input with a leading stray closing span, two whitespace spans and an unclosed one
		// at the end.
		System.out.println(correctWhitespaces("    </span>sro rules" +
				"<span class=\"whitespace\">     " +
				"   </span>hi how are you" +
				"<span class=\"whitespace\">     " +
				"   </span>asdfqqqq" +
				"<span class=\"whitespace\">"));
 	}
}
