package org.miridor.is.backend.kissy.testclasses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.miridor.is.api.data.Attribute;
import org.miridor.is.api.data.Highlight;
import org.miridor.is.api.data.KissyItem;
import org.miridor.is.api.data.KissyReport;
import org.miridor.is.api.data.ResultList;
import org.miridor.is.api.data.ResultObject;
import org.miridor.is.api.data.ResultParams;
import org.miridor.is.backend.index.KissyIndexManager;
import org.miridor.is.backend.kissy.QueryGenerator;
import org.miridor.is.backend.kissy.TranslationObject;

/**
 * QueryGeneratorTest contains the following tests: auto complete, wild card,
 * min results wild card, simple query, sub item fuzzy query
 */
public class QueryGeneratorTest extends TestCase {

	private ResultParams rp;

	private Highlight default_output_highlight;

	private QueryGenerator qg;

	/*
	 * ====== General test setup for all test cases ======
	 */
	@Override
	protected void setUp() {
		// A failing index manager only prints a warning; the tests then run against whatever
		// QueryGenerator holds without it.
		qg = new QueryGenerator();
		try {

			qg.setKissyIndexManagerService(new KissyIndexManager());

		} catch (Exception e) {
			System.out.println("Warning: kissy index manager service not set");

		}
		rp = new ResultParams();
		rp.setDefaults();

		List<String> fields = new ArrayList<String>();
		List<Attribute> attributes = new ArrayList<Attribute>();
		default_output_highlight = new Highlight();

		// add default attributes
		fields.add("content");
		fields.add("label");
		fields.add("source");
		fields.add("uri");
		fields.add("mimetype");
		fields.add("changed");

		// Builds the default attributes: only content uses the default input, and content and
		// label get highlighted outputs. uri gets an extra urishort output.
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
				output = new Attribute.Output(field,
						default_output_highlight, 9, 70);
			else if (field.equals("label"))
				output = new Attribute.Output(field,
						default_output_highlight, 70, 0.3f);
			else
				output = new Attribute.Output(field);

			attribute.addOutput(output);

			if (field.equals("uri"))
				attribute.addOutput(new Attribute.Output("urishort",
						null, 70, 0.3f));

			attributes.add(attribute);
		}

		rp.setAttributes(attributes);
		// This is the same Highlight object already handed to the content and label outputs, so
		// the settings below reach them as well.
		Highlight highlight = default_output_highlight;
		highlight.setHighlightStart("<b>");
		highlight.setHighlightStop("</b>");
		highlight.addReplace("<", "&lt;");
		highlight.addReplace(">", "&gt;");
		// The last two match what the first two make of the bold tags, so they come after them.
		highlight.addReplace("&lt;b&gt;", "<b>");
		highlight.addReplace("&lt;/b&gt;", "</b>");
	}

	/**
	 * This test case tests if the auto-complete method returns names in the
	 * right order
	 */
	public void testAutoComplete() {
		ResultList list = null;
		Assert.assertNotNull("There need to be some Entries with the name "
				+ "test* to test the auto-complete properly!", list);

		// store all Names returned in a list
		List<String> names = new ArrayList<String>();
		List<ResultObject> results = list.getResults();
		Assert.assertNotNull(results);
		for (ResultObject result : results)

			names.add((String) result.getValue().get("Name"));

		/*
		 * copy names to sorted_names and sort it, because names should be
		 * sorted by auto-complete method
		 */
		List<String> sorted_names = new ArrayList<String>();
		// Comparing against a sorted copy position by position checks that auto complete returns
		// names in ascending order.
		sorted_names.addAll(names);
		Collections.sort(sorted_names);

		for (int i = 0; i < names.size(); i++)
			Assert.assertTrue(sorted_names.get(i).equals(names.get(i)));

	}

	/**
	 * This test case will test that "*" will be transformed to a the right query
	 * and if the search returns results.
	 */
	public void testWildCard() {
		// Passing requires at least one hit, so the index must already contain documents.
		String translated_query = new TranslationObject("*").getTranslatedWord();
		KissyReport list = null;
		try {
			list = qg.executeKeywordQuery(null, translated_query, 10, 0);
		} catch (Exception e) {
			Assert.fail("Some error occured while processing the query: "
					+ translated_query);
		}

		Assert.assertTrue(list.getNumHits() > 0);
	}

	/**
	 * This method tests if min results of 5 characters for wildcard searches are
	 * respected
	 */
	public void testMinimumResultLengthWildCard() {
		// Five '?' before '*' demand at least five characters, so every label is checked for
		// length 5 or more.
		String translated_query = new TranslationObject("?????*").getTranslatedWord();
		KissyReport list = null;
		try {
			list = qg.executeKeywordQuery(null, translated_query, 10, 0);
		} catch (Exception e) {
			Assert.fail("Some error occured while processing the query: "
					+ translated_query);
		}
		Assert.assertNotNull(list);
		List<KissyItem> results = list.getSearchResults();
		Assert.assertNotNull(results);
		for (KissyItem result : results) {
			Assert.assertNotNull("Every Result should have a Label entry!",
					result.getLabel());
			Assert.assertTrue(result.getLabel().length() >= 5);
			System.out.println(result.getLabel());
		}
	}

	/**
	 * Test for simple queries such as keywords
	 */
	public void testSimpleQuery() {
		KissyReport kr = null;
		try {
			// count 10 with start 0 asks for the first ten hits; only a non-null report is
			// checked.
			String searchString = "kissy";
			int count = 10;
			int start = 0;
			kr = qg.executeKeywordQuery(null, searchString,
					count, start);
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail("An exception has been thrown");
		}
		Assert.assertNotNull(kr);
	}

	/**
	 * Test for fuzzy queries on the sub items of a package
	 */
	public void testSubItemFuzzyQuery() {
		System.out.println("Sub items fuzzy query test being made...");
		try {
			// "~" makes the word fuzzy. The test only requires that no exception is thrown.
			List<KissyItem> kr = qg.getPackageSubItems(
					"de.elronia.waves.is.backend.kissy", "kissy~");
			System.out.println("Size: " + kr.size());
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail("An exception has been thrown");
		}
		// No assert here, as this shouldnt do anything except running
	}
}
