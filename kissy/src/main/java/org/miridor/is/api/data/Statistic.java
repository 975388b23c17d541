package org.miridor.is.api.data;

import java.util.List;

/** Usage figures of the search (filled by the statistic service). */
public class Statistic {

	private int clicks;
	private int feedbacks;
	private List<TermFreq> topUrls;
	private List<TermFreq> topQueries;

	/**
	 * The lists are kept as given. Each TermFreq pairs an address or a query with its number of
	 * clicks.
	 */
	public Statistic(int clicks, int feedbacks, List<TermFreq> topUrls, List<TermFreq> topQueries) {
		this.clicks = clicks;
		this.feedbacks = feedbacks;
		this.topUrls = topUrls;
		this.topQueries = topQueries;
	}

	/** The number of clicks on results. */
	public int getClicks() {
		return clicks;
	}

	/** The number of feedbacks sent. */
	public int getFeedbacks() {
		return feedbacks;
	}

	/** The most clicked addresses with their clicks. */
	public List<TermFreq> getTopUrls() {
		return topUrls;
	}

	/** The queries whose results were clicked most, with their clicks. */
	public List<TermFreq> getTopQueries() {
		return topQueries;
	}
}
