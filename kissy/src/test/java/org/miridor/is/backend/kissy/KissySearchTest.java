package org.miridor.is.backend.kissy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.miridor.is.api.data.CrawlInfo;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.miridor.is.api.RenderingInterface;
import org.miridor.is.api.data.KissyItem;
import org.miridor.is.api.data.KissyReport;
import org.miridor.is.api.data.TermFreq;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNClientManager;

/** The keyword search over three crawled Delphi units as the web front end calls it, and KISSy's own self tests. */
class KissySearchTest {

	/**
	 * Static: one repository and one crawl serve the whole test.
	 */
	@TempDir
	static File home;

	static SVNURL svn;

	@BeforeAll
	static void crawled() throws Exception {
		svn = KissyHome.svn(home, String.join("\n", "unit Shapes;", "interface", "type", "  TShape = class", "  end;",
				"implementation", "end.", ""),
				String.join("\n", "unit Circles;", "", "interface", "", "uses Shapes;", "", "type", "  TCircle = class(TShape)",
						"  private", "    FRadius: Double;", "  public", "    function Area: Double;", "  end;", "", "var",
						"  UnitCircle: TCircle;", "", "procedure DrawCircle(C: TCircle);", "", "implementation", "",
						"function TCircle.Area: Double;", "begin", "  Result := Pi * FRadius * FRadius;", "end;", "",
						"procedure DrawCircle(C: TCircle);", "begin", "  WriteLn('circle of area ', C.Area:0:2);", "end;", "", "end.", ""),
				String.join("\n", "unit Drawing;", "interface", "uses Shapes, Circles;", "procedure DrawAll;", "implementation",
						"procedure DrawAll;", "begin", "  DrawCircle(UnitCircle);", "end;", "end.", ""));
		// The lambda returns the scoring unchanged.
		KissyHome.conf(home, "jdbc:hsqldb:mem:search", KissyHome.repository("units", "svn", svn), scoring -> scoring);
		assertEquals(CrawlInfo.FINISHED, KissyHome.crawled(new KissyCrawlManagerExperimental()));
	}

	private static List<String> names(List<?> items) {
		List<String> names = new ArrayList<String>();
		for (Object item : items) {
			// A TermFreq reads as "entity freq", a KissyItem as "kind highlight word".
			names.add(item instanceof TermFreq ? ((TermFreq) item).getEntity() + " " + ((TermFreq) item).getFreq()
					: ((KissyItem) item).getKind() + " " + ((KissyItem) item).getHighlightWord());
		}
		return names;
	}

	@Test
	void searchSubTreeClickGraphAndSelfTests() throws Exception {
		RenderingInterface kissy = new RenderingInterfaceImpl();
		String circles = svn + "/Circles.pas";

		// a class with its members and URL; a click on it raises its score
		KissyItem circle = KissyHome.search(kissy, "TCircle", 10).getSearchResults().get(0);
		assertEquals(circles, circle.getUri());
		assertEquals(List.of("global: - FRadius : Double", "method: + Area()"), circle.getSnippet());
		kissy.addClick(circles, "tcircle");
		// The click must raise the relevance by exactly 0.25, compared as float.
		assertEquals(circle.getRelevance() + 0.25f, KissyHome.search(kissy, "TCircle", 10).getSearchResults().get(0).getRelevance());

		// a routine with the lines around it, numbered as in the file (its body starts at line 27)
		KissyItem draw = KissyHome.search(kissy, "drawcircle", 10).getSearchResults().get(0);
		assertEquals("procedure DrawCircle(C: TCircle);", draw.getSnippet().get(27 - draw.getStartline()));

		// a wildcard finds the unit Circles, whose sub-tree lists its class, routine and variable; a fuzzy word a similar name
		KissyReport wildcard = KissyHome.search(kissy, "*circle*", 10);
		assertEquals(List.of("18 Circles"), names(wildcard.getSearchResults()));
		assertTrue(names(wildcard.getRelatedTerms()).contains("tcircle 1"), names(wildcard.getRelatedTerms()) + "");
		// Sorted because sub-items come in no fixed order.
		assertEquals(List.of("33 TCircle", "49 DrawCircle", "63 UnitCircle"), names(kissy.getSubItems("Circles", "*circle*").getSearchResults()).stream().sorted().toList());
		KissyReport fuzzy = KissyHome.search(kissy, "radus~", 10);
		assertEquals(List.of("fradius 1"), names(fuzzy.getRelatedTerms()));
		assertEquals(List.of("65 FRadius"), names(fuzzy.getSearchResults()));
		KissyReport nothing = KissyHome.search(kissy, "nothing", 10);
		assertEquals(0, nothing.getNumHits() + nothing.getSearchResults().size());
		// the best of the three units of five letters or more (paging: one a page)
		KissyReport paged = KissyHome.search(kissy, "?????*", 1);
		assertEquals(3, paged.getNumHits());
		assertEquals(List.of("18 Shapes"), names(paged.getSearchResults()));

		// Drawing uses Shapes and Circles, Circles uses Shapes
		int drawing = KissyHome.search(kissy, "DrawAll", 10).getSearchResults().get(0).getFileId();
		String graph = kissy.getDependenciesForGraphml(drawing);
		// Count of "<edge ": three edges, Drawing to Shapes, Drawing to Circles, Circles to
		// Shapes.
		assertEquals(3, graph.split("<edge ").length - 1, graph);
		// draw is DrawCircle, so its file id is that of Circles.
		assertTrue(graph.contains("<edge source=\"" + drawing + "\" target=\"" + draw.getFileId() + "\"/>"), graph);
		assertTrue(graph.contains("<data key=\"shorttext\">Shapes.pas</data>"), graph);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Auto-flushing, and restored in finally so a throwing runner does not leave System.out
		// redirected.
		System.setOut(new PrintStream(printed, true));
		try {
			KissyUnitTestRunner.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Pins each suite's printed counts, including the single reported failure of
		// testAutoComplete.
		assertTrue(printed.toString().matches("(?s).*AntipatternTester.*OK \\(1 test\\).*QueryGeneratorTest.*1\\) testAutoComplete\\(.*"
				+ "Tests run: 5,  Failures: 1,  Errors: 0.*RenderingInterfaceTest.*OK \\(2 tests\\).*"), printed.toString());

		// crawled as Java: a class's fields with their types, read from their lines left of the name (a tab is 8 columns)
		File inventory = new File(home, "Inventory.java");
		Files.writeString(inventory.toPath(), "package shop;\n\npublic class Inventory {\n\tprivate java.util.List<String>\titems;\n"
				+ "    protected int counter;\n}\n");
		// Committed into the same repository, so the second crawl picks it up.
		SVNClientManager.newInstance().getCommitClient().doImport(inventory, svn.appendPath("Inventory.java", false), "java", null, true, true, SVNDepth.INFINITY);
		// and in a folder whose name has a quote, a field whose name has a dollar sign
		File shelf = new File(home, "Shelf.java");
		Files.writeString(shelf.toPath(), "package shop;\n\npublic class Shelf {\n\tint rows;\n\tint row$count;\n}\n");
		SVNClientManager.newInstance().getCommitClient().doImport(shelf, svn.appendPath("it's/Shelf.java", false), "java", null, true, true, SVNDepth.INFINITY);
		KissyConfig.setKissyLanguage("java");
		assertEquals(CrawlInfo.FINISHED, KissyHome.crawled(new KissyCrawlManagerExperimental()));
		// The marks follow visibility: - private, # protected, + public as for Area above.
		assertEquals(List.of("global: - items : java.util.List<String>", "global: # counter : int"),
				KissyHome.search(kissy, "Inventory", 10).getSearchResults().get(0).getSnippet());
		assertEquals(List.of("65 rows"), names(KissyHome.search(kissy, "rows", 10).getSearchResults()));
		assertEquals(List.of("65 row$count"), names(KissyHome.search(kissy, "row$count", 10).getSearchResults()));
	}
}
