package org.miridor.is.api.data;

import java.util.List;

/**
 * One page of results of a generic search, with the mime types and
 * repositories found (for refining the search).
 */
public class ResultList {

	private List<ResultObject> results;
	private List<TermFreq> mimeTypes;
	private List<TermFreq> repos;
	private int numHits;
	private int start;
	private int count;

	/**
	 * numHits counts all hits, and results holds only the page at start and count. mimeTypes and
	 * repos count the hits per value for refining. The lists are kept as given.
	 */
	public ResultList(List<ResultObject> results, List<TermFreq> mimeTypes, List<TermFreq> repos,
			int numHits, int start, int count) {
		this.results = results;
		this.mimeTypes = mimeTypes;
		this.repos = repos;
		this.numHits = numHits;
		this.start = start;
		this.count = count;
	}

	public List<ResultObject> getResults() {
		return results;
	}

	public List<TermFreq> getMimeTypes() {
		return mimeTypes;
	}

	public List<TermFreq> getRepos() {
		return repos;
	}

	public int getNumHits() {
		return numHits;
	}

	public int getStart() {
		return start;
	}

	public int getCount() {
		return count;
	}
}
