package org.miridor.is.api.data;

/** A query with its paging and result parameters. */
public class QueryRequestInfo {

	private String queryString;
	private ResultParams resultParams;
	/**
	 * Defaults to the first page of ten results.
	 */
	private int start = 0;
	private int count = 10;

	public QueryRequestInfo(String queryString) {
		this.queryString = queryString;
	}

	/** A request is valid with a non-empty query and result parameters. */
	public boolean isValidRequest() {
		// trim() makes a query of only spaces invalid. resultParams must be set explicitly,
		// because the constructor leaves it null.
		return queryString != null && queryString.trim().length() > 0 && resultParams != null;
	}

	public String getQueryString() {
		return queryString;
	}

	public ResultParams getResultParams() {
		return resultParams;
	}

	public void setResultParams(ResultParams resultParams) {
		this.resultParams = resultParams;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
