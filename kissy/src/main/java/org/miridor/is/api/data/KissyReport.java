package org.miridor.is.api.data;

import java.util.List;

/** The answer to a KISSy query: one page of items and the related terms. */
public class KissyReport {

	private List<KissyItem> searchResults;
	private List<TermFreq> relatedTerms;
	private int numHits;
	private int start;
	private int count;
	private String queryWord;

	/**
	 * start and count give the page that was asked for. numHits counts all hits, while
	 * searchResults holds only this page's items.
	 */
	public KissyReport(List<KissyItem> searchResults, List<TermFreq> relatedTerms, int numHits,
			int start, int count, String queryWord) {
		this.searchResults = searchResults;
		this.relatedTerms = relatedTerms;
		this.numHits = numHits;
		this.start = start;
		this.count = count;
		this.queryWord = queryWord;
	}

	public List<KissyItem> getSearchResults() {
		return searchResults;
	}

	/** The number of items in this report. */
	public int getResultNum() {
		// Can be less than getNumHits. Fails with a NullPointerException if the report was built
		// with null results.
		return searchResults.size();
	}

	public List<TermFreq> getRelatedTerms() {
		return relatedTerms;
	}

	/** The number of hits of the query in all. */
	public int getNumHits() {
		return numHits;
	}

	public int getStart() {
		return start;
	}

	public int getCount() {
		return count;
	}

	public String getQueryWord() {
		return queryWord;
	}
}
