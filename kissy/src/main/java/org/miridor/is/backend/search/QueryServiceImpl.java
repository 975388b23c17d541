/*
 * Builds one Lucene query from keyword text and attribute filters, runs it against the reader that
 * its own KissyIndexManager hands out, and returns a sorted page of hits with per-value counts of
 * mime type and source. The search fetches every hit, not just the page, because the counts must
 * cover all hits. The private terms method walks the index's sorted term list from a prefix and
 * counts live documents per term. Autocomplete, attribute values and index info all go through it.
 * Each call asks the manager for the reader again, and the manager reopens it when the index has
 * changed.
 */
package org.miridor.is.backend.search;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.WhitespaceTokenizer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.util.Version;
import org.miridor.is.api.QueryService;
import org.miridor.is.api.data.Attribute;
import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.IndexInfo;
import org.miridor.is.api.data.ResultList;
import org.miridor.is.api.data.ResultObject;
import org.miridor.is.api.data.ResultParams;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.api.exception.IndexException;
import org.miridor.is.api.osgi.IndexInfoService;
import org.miridor.is.api.osgi.KissyIndexManagerService;
import org.miridor.is.backend.index.KissyIndexManager;

/**
 * The generic search over KISSy's Lucene index (what {@link KissyIndexManager}
 * holds): words of the field content, values and ranges of the other fields,
 * sorting, paging, and the mime types and sources of all hits. Also tells the
 * mime types in the index.
 */
public class QueryServiceImpl implements QueryService, IndexInfoService {

	/** The fields whose values refine a search. */
	private static final List<String> ATTRIBUTE_KEYS = Arrays.asList(KissyIndexManager.MIMETYPE,
			KissyIndexManager.SOURCE);

	/**
	 * SIZE is sorted as a number. The rest sort as strings, which puts CHANGED in time order
	 * because Lucene's date strings compare in time order as text.
	 */
	private static final List<String> SORT_KEYS = Arrays.asList(KissyIndexManager.LABEL, KissyIndexManager.URI,
			KissyIndexManager.CHANGED, KissyIndexManager.SIZE);

	/** The number fields; the others are compared as text. */
	private static final List<String> NUMBERS = Arrays.asList(KissyIndexManager.SIZE, "pages");

	/** Words as the crawl indexes them: split at white space, lower case. */
	private static final class WordAnalyzer extends Analyzer {
		/**
		 * The query parser runs query text through this, so "TAnimal Speak" becomes the terms
		 * tanimal and speak.
		 */
		public final TokenStream tokenStream(String field, Reader reader) {
			return new LowerCaseFilter(Version.LUCENE_36, new WhitespaceTokenizer(Version.LUCENE_36, reader));
		}
	}

	/**
	 * Only reads through this manager and never calls initIndex. The manager keeps one reader
	 * across calls and swaps in a newer one after a crawl has written.
	 */
	private KissyIndexManagerService index = new KissyIndexManager();

	/**
	 * All top-level clauses are MUST: the parsed words, one group per attribute with values, and
	 * one range per attribute with bounds. A hit must satisfy every part.
	 */
	public ResultList executeKeywordQuery(ClientInfo clientInfo, String query, int count, int start,
			ResultParams resultParams, String sortBy, boolean sortDesc) throws IndexException {
		BooleanQuery all = new BooleanQuery();
		// A null or blank query adds no word clause, so only the attribute filters restrict the
		// hits.
		if (query != null && query.trim().length() > 0) {
			try {
				// Bare words are searched in content. A syntax error in the query turns into an
				// IndexException that carries the query text.
				all.add(new QueryParser(Version.LUCENE_36, KissyIndexManager.CONTENT, new WordAnalyzer())
						.parse(query), Occur.MUST);
			} catch (ParseException e) {
				throw new IndexException("Cannot read the query '" + query + "': " + e.getMessage(), e);
			}
		}
		// resultParams must not be null; its attributes may be empty.
		for (Attribute attribute : resultParams.getAttributes()) {
			if (!attribute.getValues().isEmpty()) {
				BooleanQuery values = new BooleanQuery();
				for (String value : attribute.getValues()) {
					// With isMultipleMatch every value must be present (AND). Otherwise the group
					// needs at least one of them (OR). For example, mimetype values text/html and
					// text/plain with isMultipleMatch false match documents of either type.
					values.add(new TermQuery(new Term(attribute.getName(), value)),
							attribute.isMultipleMatch() ? Occur.MUST : Occur.SHOULD);
				}
				all.add(values, Occur.MUST);
			}
			// A null bound leaves that side open, and both bounds are inclusive.
			if (attribute.getMinValue() != null || attribute.getMaxValue() != null) {
				all.add(range(attribute), Occur.MUST);
			}
		}
		// A BooleanQuery with no clauses matches nothing. Adding match-all makes an empty request
		// list every document.
		if (all.clauses().isEmpty()) {
			all.add(new MatchAllDocsQuery(), Occur.MUST);
		}
		// A null sortBy ranks by score. Otherwise the field is sorted as long or string according
		// to NUMBERS, reversed when sortDesc is set.
		Sort sort = sortBy == null ? Sort.RELEVANCE : new Sort(new SortField(sortBy,
				NUMBERS.contains(sortBy) ? SortField.LONG : SortField.STRING, sortDesc));
		try {
			IndexReader reader = index.getIndexReader();
			IndexSearcher searcher = new IndexSearcher(reader);
			// Asks for up to maxDoc hits, which is every possible hit, so the counts below see
			// them all. Math.max keeps the number positive when the index is empty and maxDoc is
			// 0.
			TopDocs hits = searcher.search(all, null, Math.max(1, reader.maxDoc()), sort);
			List<ResultObject> results = new ArrayList<ResultObject>();
			Map<String, Integer> mimeTypes = new LinkedHashMap<String, Integer>();
			Map<String, Integer> sources = new LinkedHashMap<String, Integer>();
			for (int i = 0; i < hits.scoreDocs.length; i++) {
				Document doc = searcher.doc(hits.scoreDocs[i].doc);
				countValue(mimeTypes, doc.get(KissyIndexManager.MIMETYPE));
				countValue(sources, doc.get(KissyIndexManager.SOURCE));
				// Zero-based paging: start 10 and count 10 turn hits 10 to 19 into results, at
				// positions 11 to 20.
				if (i >= start && i < start + count) {
					Map<String, Object> value = new HashMap<String, Object>();
					// Only stored fields come back: id, uri, label, mimetype, source, changed and
					// size. Content is not stored, so it never appears in the map.
					for (Fieldable field : doc.getFields()) {
						value.put(field.name(), field.stringValue());
					}
					value.put("position", i + 1);
					results.add(new ResultObject(value));
				}
			}
			// totalHits counts every match, including those outside the returned page.
			return new ResultList(results, termFreqs(mimeTypes), termFreqs(sources), hits.totalHits, start, count);
		} catch (IOException e) {
			throw new IndexException("Cannot search the index: " + e.getMessage(), e);
		}
	}

	/**
	 * For a number field both bounds are parsed with Long.valueOf, so a bound like "12kb" throws
	 * NumberFormatException. Example: size with min "100" and max null matches sizes of 100 and
	 * up. Other fields get a text range, compared character by character.
	 */
	private static Query range(Attribute attribute) {
		String name = attribute.getName();
		if (NUMBERS.contains(name)) {
			return NumericRangeQuery.newLongRange(name, attribute.getMinValue() == null ? null
					: Long.valueOf(attribute.getMinValue()), attribute.getMaxValue() == null ? null
					: Long.valueOf(attribute.getMaxValue()), true, true);
		}
		return new TermRangeQuery(name, attribute.getMinValue(), attribute.getMaxValue(), true, true);
	}

	/**
	 * Documents without the field pass null and are not counted. The LinkedHashMap keeps values in
	 * the order they first occur among the sorted hits.
	 */
	private static void countValue(Map<String, Integer> counts, String value) {
		if (value != null) {
			Integer n = counts.get(value);
			counts.put(value, n == null ? 1 : n + 1);
		}
	}

	/**
	 * Keeps the map's order, so the facet lists follow the order in which values first appeared
	 * among the hits.
	 */
	private static List<TermFreq> termFreqs(Map<String, Integer> counts) {
		List<TermFreq> list = new ArrayList<TermFreq>();
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			list.add(new TermFreq(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	/** The words of the index that start with the prefix, with the number of documents that have them. */
	public List<TermFreq> getAutoComplete(String prefix, int count) throws IndexException {
		// The prefix is lower-cased first, so "Kis" looks for terms starting with "kis".
		return terms(KissyIndexManager.CONTENT, prefix.toLowerCase(), count);
	}

	/**
	 * The terms of a field from the prefix on (at most max), each with the
	 * number of documents (not deleted) that have it.
	 */
	private List<TermFreq> terms(String field, String prefix, int max) throws IndexException {
		List<TermFreq> terms = new ArrayList<TermFreq>();
		try {
			IndexReader reader = index.getIndexReader();
			// The enum starts at the first term equal to or after (field, prefix). Terms are
			// sorted by field and then text, so all terms with the prefix follow one another. The
			// loop stops at another field, at a text without the prefix, or after max terms.
			TermEnum e = reader.terms(new Term(field, prefix));
			try {
				for (Term t = e.term(); t != null && t.field().equals(field) && t.text().startsWith(prefix)
						&& terms.size() < max; t = e.next() ? e.term() : null) {
					// Walks TermDocs instead of using docFreq because TermDocs skips deleted
					// documents. docFreq still counts them until segments merge, so after a delete
					// and re-add of one id docFreq can say 2 where this counts 1.
					int docs = 0;
					TermDocs termDocs = reader.termDocs(t);
					while (termDocs.next()) {
						docs++;
					}
					termDocs.close();
					// A term that only deleted documents held is left out.
					if (docs > 0) {
						terms.add(new TermFreq(t.text(), docs));
					}
				}
			} finally {
				// Closed in finally so that a failed TermDocs read does not keep the enum open.
				e.close();
			}
		} catch (IOException e) {
			throw new IndexException("Cannot read the index: " + e.getMessage(), e);
		}
		return terms;
	}

	public List<String> getAttributeKeys() {
		return ATTRIBUTE_KEYS;
	}

	public Map<String, List<TermFreq>> getAttributeValuesAsMap() throws IndexException {
		Map<String, List<TermFreq>> values = new LinkedHashMap<String, List<TermFreq>>();
		for (String key : ATTRIBUTE_KEYS) {
			// The empty prefix takes every term of the field, and Integer.MAX_VALUE sets no limit.
			values.put(key, terms(key, "", Integer.MAX_VALUE));
		}
		return values;
	}

	/** The values of a field in the index with their numbers of documents. */
	public List<TermFreq> getAttributeValuesLocalized(ClientInfo clientInfo, String attribute)
			throws IndexException {
		// Any field name is accepted, not only ATTRIBUTE_KEYS. A field without terms gives an
		// empty list.
		return terms(attribute, "", Integer.MAX_VALUE);
	}

	public List<String> getSortKeys() {
		return SORT_KEYS;
	}

	public IndexInfo getIndexInfo() throws IndexException {
		// Lists every mime type in the index with the number of live documents that have it.
		return new IndexInfo(terms(KissyIndexManager.MIMETYPE, "", Integer.MAX_VALUE));
	}
}
