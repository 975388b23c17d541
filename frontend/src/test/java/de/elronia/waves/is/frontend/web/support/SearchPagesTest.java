/*
 * Starts the web app over an empty home, so WebAppServer writes the schema itself. It then indexes
 * three documents and checks the generic search pages: sorting, paging and refining, the date
 * filter, autocomplete, click statistics, the feedback form, index info and the OpenSearch
 * description. Each of the three documents contains the word circle. Two are Pascal files from svn
 * and one is an HTML page, which the mime-type counts depend on.
 */
package de.elronia.waves.is.frontend.web.support;

import static de.elronia.waves.is.frontend.web.WebAppServer.get;
import static de.elronia.waves.is.frontend.web.WebAppServer.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.miridor.is.api.data.KnowledgeArtifact;
import org.miridor.is.backend.index.KissyIndexManager;

import de.elronia.waves.is.frontend.web.WebAppServer;

/** The generic search pages and their services over three indexed documents. */
class SearchPagesTest {

	private static final String PAS = "http://svn.example.org/shapes/Circles.pas";

	@TempDir
	static File home;

	@BeforeAll
	static void indexed() throws Exception {
		// The server starts first, which writes conf/ into the empty home and sets the home
		// property before the index is created.
		WebAppServer.start(home);
		KissyIndexManager index = new KissyIndexManager();
		index.initIndex();
		// Columns: id and URI, label, content, mime type, source.
		String[][] docs = { { "http://docs.example.org/circles.html", "Circles", "circle radius area", "text/html", "docs" },
				{ PAS, "Circles.pas", "circle tcircle drawcircle", "text/x-pascal", "svn" },
				{ "http://svn.example.org/shapes/Squares.pas", "Squares.pas", "square tsquare circle", "text/x-pascal", "svn" } };
		for (String[] d : docs) {
			KnowledgeArtifact doc = new KnowledgeArtifact();
			doc.setId(d[0]);
			doc.setUri(d[0]);
			doc.setLabel(d[1]);
			doc.setContent(d[2]);
			doc.setMimetype(d[3]);
			doc.setSource(d[4]);
			index.addItem(doc);
		}
		// Flushing makes the documents searchable before any test runs.
		index.flush();
	}

	@AfterAll
	static void stop() throws Exception {
		WebAppServer.stop();
	}

	/**
	 * Fetches the page, takes its ViewState and appends the fields, which must already be encoded.
	 * For example, fields "a=1" and "b=2" give "javax.faces.ViewState=...&a=1&b=2".
	 */
	private static String form(String page, String... fields) throws Exception {
		Matcher state = Pattern.compile("name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]*)\"").matcher(get(page).body());
		assertTrue(state.find());
		String form = "javax.faces.ViewState=" + URLEncoder.encode(state.group(1), StandardCharsets.UTF_8);
		for (String field : fields) {
			form += "&" + field;
		}
		return form;
	}

	@Test
	void searchPagesSortsAndRefines() throws Exception {
		HttpResponse<String> posted = post("search.jsf", form("search.jsf", "search=search",
				"search%3AsearchString=circle", "sortBy=label", "sortDesc=true", "search%3Ago=Search"));
		assertEquals(302, posted.statusCode());
		String location = posted.headers().firstValue("Location").get();
		assertTrue(location.contains("searchString=circle") && location.contains("sortBy=label"), location);
		// In descending label order, "Squares.pas" comes before "Circles.pas", which comes before
		// "Circles". With count=2, "Circles" falls to page two.
		String page1 = get("search.jsf?searchString=circle&count=2&sortBy=label&sortDesc=true").body();
		assertTrue(page1.contains("3 hits"), page1);
		assertTrue(page1.indexOf(">Squares.pas</a>") < page1.indexOf(">Circles.pas</a>"), page1);
		assertFalse(page1.contains(">Circles</a>"), page1);
		assertTrue(page1.contains("start=2"), page1);
		// Links for the mime-type facet carry the field and value as "mimetype:text/x-pascal",
		// URL-encoded.
		assertTrue(page1.contains("mimetype=mimetype%3Atext%2Fx-pascal"), page1);
		// Refining by the label field leaves the single hit Squares.pas.
		String refined = get("search.jsf?searchString=circle&label=label:Squares.pas").body();
		assertTrue(refined.contains("1 hits") && refined.contains("Squares.pas"), refined);
	}

	@Test
	void advancedFormFiltersByDate() throws Exception {
		// Dates are given as day.month.year. A range from 2000 to 2999 keeps all three documents,
		// and one ending in 2000 keeps none.
		assertTrue(get("searchAdvanced.jsf?searchString=circle&dateBegin=01.01.2000&dateEnd=31.12.2999").body()
				.contains("3 hits"));
		assertTrue(get("searchAdvanced.jsf?searchString=circle&dateEnd=31.12.2000").body().contains("0 hits"));
	}

	@Test
	void autocompleteOffersIndexedWords() throws Exception {
		// Typing "Ci" offers the indexed word circle in lower case, but not square.
		String terms = get("autocomplete.jsf?autocomplete=Ci").body();
		assertTrue(terms.contains("<td>circle</td>") && !terms.contains("square"), terms);
	}

	@Test
	void clickRedirectsAndIsCounted() throws Exception {
		// A click on an indexed URL at position 2 redirects to it and is counted on the statistic
		// page.
		HttpResponse<String> click = get("search.jsf?url=" + PAS + "&query=circle&position=2");
		assertEquals(302, click.statusCode());
		assertEquals(PAS, click.headers().firstValue("Location").get());
		String statistic = get("statistic.jsf").body();
		assertTrue(statistic.contains("1 clicks") && statistic.contains("<td>" + PAS + "</td>"), statistic);
		// A URL that is not in the index gets a normal page instead of a redirect.
		HttpResponse<String> removed = get("search.jsf?url=http://docs.example.org/removed.html&query=circle&position=1");
		assertEquals(200, removed.statusCode());
	}

	@Test
	void feedbackIsStoredAndCheckedForAnEmailAddress() throws Exception {
		// An address without "@" is rejected. The second form sends "@" encoded as %40.
		String invalid = post("feedback.jsf", form("feedback.jsf", "feedback=feedback", "feedback%3Aname=Ann",
				"feedback%3Aemail=ann.example.org", "feedback%3Atext=Nice", "feedback%3Asend=Send")).body();
		assertTrue(invalid.contains("invalid Email"), invalid);
		String thanks = post("feedback.jsf", form("feedback.jsf", "feedback=feedback", "feedback%3Aname=Ann",
				"feedback%3Aemail=ann%40example.org", "feedback%3Atext=Nice", "feedback%3Asend=Send")).body();
		assertTrue(thanks.contains("Thank you for your feedback, Ann."), thanks);
		// Only the valid form is stored, so there is exactly one row.
		ResultSet rs = DriverManager.getConnection(WebAppServer.DB, "SA", "").createStatement()
				.executeQuery("SELECT Name, Email, Text FROM TFeedback");
		assertTrue(rs.next());
		assertEquals("Ann ann@example.org Nice", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
		assertFalse(rs.next());
	}

	@Test
	void indexInfoCountsTheMimeTypes() throws Exception {
		// Whitespace is removed so the cells can be compared however the page is laid out.
		String info = get("indexInfo.jsf").body().replaceAll("\\s+", "");
		assertTrue(info.contains("<td>text/html</td><td>1</td>") && info.contains("<td>text/x-pascal</td><td>2</td>"), info);
	}

	@Test
	void openSearchDescriptionNamesTheSearchPage() throws Exception {
		HttpResponse<String> description = get("opensearch.jsf");
		assertTrue(description.headers().firstValue("Content-Type").get().startsWith("application/opensearchdescription+xml"));
		assertTrue(description.body().startsWith("<?xml"), description.body());
		// The template points at this server's own host and port.
		assertTrue(description.body().matches("(?s).*template=\"http://127.0.0.1:\\d+/search.jsf\\?searchString=\\{searchTerms}\".*"));
	}

	@Test
	void documentPageShowsTheDocument() throws Exception {
		assertTrue(get("page.jsf?uri=" + PAS).body().contains("<h1>Document-Centric Editing</h1>"));
	}
}
