/*
 * Tests RenderingInterfaceImpl through the RenderingInterface type. setUp runs before each test
 * method under the JUnit 3 TestCase and rebuilds default result parameters from six attributes and
 * one Highlight. testsimpleQuery sends a keyword request with those parameters and prints each
 * returned item. testSubItems asks for the sub-items of one package by a name pattern. Both tests
 * turn any exception into Assert.fail, so a thrown error is their main failure signal.
 */
package org.miridor.is.backend.kissy.testclasses;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.miridor.is.api.RenderingInterface;
import org.miridor.is.api.data.Attribute;
import org.miridor.is.api.data.Highlight;
import org.miridor.is.api.data.KissyItem;
import org.miridor.is.api.data.KissyReport;
import org.miridor.is.api.data.QueryRequestInfo;
import org.miridor.is.api.data.ResultParams;
import org.miridor.is.backend.kissy.RenderingInterfaceImpl;

public class RenderingInterfaceTest extends TestCase {

	private RenderingInterface renderInterface;
	private ResultParams defaultResultParams;
	private Highlight defaultHighlight;

	public void setUp() {
		renderInterface = new RenderingInterfaceImpl();
		defaultResultParams = new ResultParams();
		defaultResultParams.setDefaults();
		List<String> fields = new ArrayList<String>();
		List<Attribute> attributes = new ArrayList<Attribute>();
		// This Highlight is given to the content and label outputs, and its markers and
		// replacements are only set at the end of setUp.
		defaultHighlight = new Highlight();

		// add default attributes
		fields.add("content");
		fields.add("label");
		fields.add("source");
		fields.add("uri");
		fields.add("mimetype");
		fields.add("changed");
		// Only content uses the default input, and inputValues stays null for every field. Content
		// gets a highlighted output with 9 and 70, and label one with 70 and 0.3. The other fields
		// get a plain output.
		for (String field : fields) {
			boolean useDefault = false;
			List<String> inputValues = null;

			// handle special cases for the input
			if (field.equals("content"))
				useDefault = true;
			Attribute attribute = new Attribute(field, useDefault, inputValues);
			Attribute.Output output;

			// handle special cases for the output
			if (field.equals("content"))
				output = new Attribute.Output(field, defaultHighlight, 9, 70);
			else if (field.equals("label"))
				output = new Attribute.Output(field, defaultHighlight, 70, .3f);
			else
				output = new Attribute.Output(field);
			attribute.addOutput(output);
			// uri also gets a second, unhighlighted "urishort" output.
			if (field.equals("uri"))
				attribute.addOutput(new Attribute.Output("urishort", null, 70, .3f));
			attributes.add(attribute);
		}

		defaultResultParams.setAttributes(attributes);
		Highlight highlight = defaultHighlight;
		highlight.setHighlightStart("<b>");
		highlight.setHighlightStop("</b>");
		highlight.addReplace("<", "&lt;");
		highlight.addReplace(">", "&gt;");
		// The last two entries map the escaped bold markers back to the tags, for example
		// "&lt;b&gt;" back to "<b>".
		highlight.addReplace("&lt;b&gt;", "<b>");
		highlight.addReplace("&lt;/b&gt;", "</b>");
	}

	public void printReportResults(KissyReport report) {
		if (report == null)
			System.out.println("WARNING: Report is null!!!");
		System.out.println("Number of Entries: " + report.getResultNum());
		for (KissyItem item : report.getSearchResults()) {
			if (item == null)
				System.out.println("WARNING: Item is null!!!");

			System.out.println("Uri:" + item.getUri());

			System.out.println("Type As Integer: " + item.getKind());
			System.out.println("File Path: " + item.getFilepath());
			System.out.println("Load On Demand: " + item.loadOnDemandPossible());
			System.out.println("Score: " + item.getRelevance());
			System.out.println("Highlight Word: " + item.getHighlightWord());
		}
	}

	/**
	 * The request is checked with isValidRequest before it is sent, so an invalid default setup
	 * fails before any query runs.
	 */
	public void testsimpleQuery() {
		QueryRequestInfo info = new QueryRequestInfo("aperture");
		info.setResultParams(defaultResultParams);
		Assert.assertTrue(info.isValidRequest());
		try {
			KissyReport report = renderInterface.doQueryRequest(info);
			printReportResults(report);
		} catch (Exception e) {
			e.printStackTrace();
			// The failure message carries e.toString(), so the exception class shows in the test
			// report.
			Assert.fail(e.toString());
		}
	}

	private void writeContents(List<KissyItem> list) {
	}

	/**
	 * The test checks no result content: it passes whenever getSubItems and getSearchResults throw
	 * nothing.
	 */
	public void testSubItems() {
		try {
			KissyReport report = renderInterface.getSubItems(
					"de.elronia.waves.is.backend.crawl", "crawl*");
			writeContents(report.getSearchResults());
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail(e.toString());
		}
	}

}
