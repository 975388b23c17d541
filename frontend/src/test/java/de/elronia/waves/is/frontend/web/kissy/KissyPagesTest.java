/*
 * Crawls two Delphi units from a local svn repository into the in-memory database once, records
 * their file ids, and then starts the web app over that home. The tests check search paging,
 * on-demand subtree loading, quoted-word links, click feedback, the GraphML dependency service and
 * redirects after a POST. All tests share the crawled data and the one server, because setup runs
 * in @BeforeAll.
 */
package de.elronia.waves.is.frontend.web.kissy;

import static de.elronia.waves.is.frontend.web.WebAppServer.get;
import static de.elronia.waves.is.frontend.web.WebAppServer.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.miridor.is.api.RenderingInterface;
import org.miridor.is.api.data.CrawlInfo;
import org.miridor.is.api.data.KissyItem;
import org.miridor.is.api.data.KissyReport;
import org.miridor.is.api.data.QueryRequestInfo;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.miridor.is.backend.kissy.KissyCrawlManagerExperimental;
import org.miridor.is.backend.kissy.KissyHome;
import org.tmatesoft.svn.core.SVNURL;

import de.elronia.sissy.sql.ModelExporter;
import de.elronia.waves.is.frontend.web.WebAppServer;

/** The KISSy pages over two crawled Delphi units. */
class KissyPagesTest {

	@TempDir
	static File home;

	// the address of the crawled Circles.pas, the files' ids
	static String url;
	/**
	 * File ids from TFiles, taken in the order set by the query in crawled.
	 */
	static int circles, shapes;

	@BeforeAll
	static void crawled() throws Exception {
		// Circles uses Shapes and declares TCircle with FRadius and Area, a global Circle and two
		// procedures. That gives "*circle" several matches of different kinds and gives the
		// dependency graph an edge.
		SVNURL svn = KissyHome.svn(home, "unit Shapes;\ninterface\ntype\n  TShape = class\n  end;\nimplementation\nend.\n",
				String.join("\n", "unit Circles;", "", "interface", "", "uses Shapes;", "", "type", "  TCircle = class(TShape)",
						"  private", "    FRadius: Double;", "  public", "    function Area: Double;", "  end;", "", "var",
						"  Circle: TCircle;", "", "procedure DrawCircle(C: TCircle);", "procedure ScaleCircle(C: TCircle);", "",
						"implementation", "", "function TCircle.Area: Double;", "begin",
						"  Result := Pi * FRadius * FRadius; // pi r squared", "end;", "", "procedure DrawCircle(C: TCircle);",
						"begin", "  WriteLn('circle of area ', C.Area:0:2);", "end;", "", "procedure ScaleCircle(C: TCircle);",
						"begin", "end;", "", "end.", ""));
		url = svn + "/Circles.pas";
		// The configuration is written before WebAppServer.start, so start finds conf/ and skips
		// its own schema.
		KissyHome.conf(home, WebAppServer.DB, KissyHome.repository("shapes", "svn", svn), scoring -> scoring);
		// The crawl must report FINISHED before the file ids are read and the server starts.
		assertEquals(CrawlInfo.FINISHED, KissyHome.crawled(new KissyCrawlManagerExperimental()));
		// Rows without a url are skipped. Ordered by url, ".../Circles.pas" sorts before
		// ".../Shapes.pas", so the first row is Circles and the second is Shapes.
		ResultSet files = DriverManager.getConnection(WebAppServer.DB, "SA", "").createStatement()
				.executeQuery("SELECT url, id FROM TFiles WHERE url IS NOT NULL ORDER BY url");
		files.next();
		circles = files.getInt(2);
		files.next();
		shapes = files.getInt(2);
		WebAppServer.start(home);
	}

	@AfterAll
	static void stop() throws Exception {
		WebAppServer.stop();
	}

	@Test
	void searchShowsPackagesClassesRoutinesAndVariablesPageByPage() throws Exception {
		assertTrue(get("kissy.jsf").body().contains("<form action=\"render.jsf\" method=\"get\">"));
		// With count=2, page one shows two of the 4 hits, starting with TCircle and its members,
		// and links to the next page with start=2.
		String page1 = get("render.jsf?searchString=*circle&count=2").body();
		assertTrue(page1.contains("4 hits"), page1);
		// With a trailing wildcard, the package result carries a link that loads its subtree from
		// renderajax.jsf.
		assertTrue(get("render.jsf?searchString=*circle*").body().contains("zpLoadHTML=renderajax.jsf?filename=Circles&boldword=*circle*"));
		assertTrue(page1.contains("<span class=\"treeclass\">TCircle</span><ul><li><span class=\"treevar\">- FRadius : Double</span></li>"
				+ "<li><span class=\"treemethod\">+ Area()</span>"), page1);
		assertTrue(page1.contains("searchString=tcircle"), page1);
		assertTrue(page1.contains("start=2"), page1);
		// Page two starts at offset 2 and shows highlighted code: DrawCircle and the variable
		// Circle, marked as keyworded.
		String page2 = get("render.jsf?searchString=*circle&count=2&start=2").body();
		assertTrue(page2.contains("<span class=\"reservedWord\">procedure</span><span class=\"whitespace\">&nbsp;</span>"
				+ "<span class=\"identifier-keyworded\">DrawCircle</span>"), page2);
		assertTrue(page2.contains("&nbsp;&nbsp;</span><span class=\"identifier-keyworded\">Circle</span>"), page2);
		// The result link carries the file's URL encoded, followed by the bold word.
		assertTrue(page2.contains("?url=" + java.net.URLEncoder.encode(url, "UTF-8") + "&amp;boldword=*circle"), page2);
	}

	@Test
	void packageSubTreeIsLoadedOnDemand() throws Exception {
		// The subtree is an HTML list fragment, not a whole page, and it marks ScaleCircle.
		String tree = get("renderajax.jsf?filename=Circles&boldword=*circle*").body();
		assertTrue(tree.startsWith("<ul><li>"), tree);
		assertTrue(tree.contains("<span class=\"identifier-keyworded\">ScaleCircle</span>"), tree);
	}

	@Test
	void packageLinksCarryAQuotedWordWhole() throws Exception {
		// "Circles"~ encodes as %22Circles%22%7E. The attribute's closing quote and bracket follow
		// it directly, which shows the word is passed whole and not cut at its quotes.
		String word = "boldword=%22Circles%22%7E\">";
		String page = get("render.jsf?searchString=%22Circles%22~").body();
		assertTrue(page.contains("zpLoadHTML=renderajax.jsf?filename=Circles&" + word), page);
		KissyItem sub = new KissyItem(true);
		sub.setKind(ModelExporter.KIND_PACKAGE);
		sub.setPackageName("Shapes.Circles");
		// The bean gets a stub RenderingInterface that answers every subtree request with the
		// single package item, so callSubtree's link can be checked without the server.
		RenderBean bean = new RenderBean();
		bean.setRenderingInterface(new RenderingInterface() {
			public KissyReport doQueryRequest(QueryRequestInfo info) { return null; }
			public KissyReport getSubItems(String p, String w) { return new KissyReport(List.of(sub), null, 1, 0, 1, w); }
			public void addClick(String sha) {}
			public boolean addClick(String uri, String keyword) { return false; }
			public String getDependenciesForGraphml(int fileid) { return null; }
		});
		bean.setFilename("Shapes");
		bean.setBoldword("\"Circles\"~");
		bean.callSubtree();
		assertTrue(bean.getFilename().contains("filename=Shapes.Circles&" + word), bean.getFilename());
	}

	@Test
	void emptySearchGetsThePageMessage() throws Exception {
		assertTrue(get("render.jsf?searchString=").body().contains("Please enter a name to search for."));
	}

	@Test
	void clickRedirectsAndIsStored() throws Exception {
		// A click on a crawled URL redirects to it and stores one feedback row: the file's id, the
		// keyword and one click.
		HttpResponse<String> click = get("render.jsf?url=" + url + "&boldword=circle");
		assertEquals(302, click.statusCode());
		assertEquals(url, click.headers().firstValue("Location").get());
		ResultSet rs = DriverManager.getConnection(WebAppServer.DB, "SA", "").createStatement()
				.executeQuery("SELECT * FROM TRelevanceFeedback");
		assertTrue(rs.next());
		assertEquals(circles, rs.getInt("FileId"));
		assertEquals("circle", rs.getString("Keyword"));
		assertEquals(1, rs.getInt("Clicks"));
		// A URL that is not among the crawled files gets a normal page instead of a redirect.
		assertEquals(200, get("render.jsf?url=http://example.org/other.pas&boldword=circle").statusCode());
	}

	@Test
	void dependencyGraphIsGraphML() throws Exception {
		// The graph comes back as text/xml. It holds Circles' node with its URL, Shapes' node and
		// at least one edge.
		HttpResponse<String> graph = get("renderviz.jsf?fileid=" + circles);
		assertTrue(graph.headers().firstValue("Content-Type").get().startsWith("text/xml"));
		String xml = graph.body();
		assertTrue(xml.startsWith("<?xml"), xml);
		assertTrue(xml.contains("<data key=\"fileid\">" + circles + "</data><data key=\"filename\">" + url), xml);
		assertTrue(xml.contains("<data key=\"fileid\">" + shapes + "</data>") && xml.contains("<edge "), xml);
	}

	@Test
	void postedSearchIsRedirectedWithItsValuesEncoded() throws Exception {
		// The POST is answered with a redirect to a GET that carries the values encoded again: &
		// as %26, a space as + and # as %23.
		HttpResponse<String> posted = post("render.jsf", "searchString=a%26b+c%23");
		assertEquals(302, posted.statusCode());
		assertTrue(posted.headers().firstValue("Location").get().endsWith("render.jsf?searchString=a%26b+c%23"));
	}
}
