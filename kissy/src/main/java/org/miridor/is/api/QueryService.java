/*
 * Declares the generic full-text search: paged, sortable keyword queries, prefix completion with
 * frequencies, and listings of the attribute keys, their values and the sort keys. The methods
 * that read the index report failures as IndexException.
 */
package org.miridor.is.api;

import java.util.List;
import java.util.Map;

import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.ResultList;
import org.miridor.is.api.data.ResultParams;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.api.exception.IndexException;

/** The generic full-text search. */
public interface QueryService {

	/**
	 * Returns one page of hits as a ResultList, which also carries start, count and the total hit
	 * number.
	 */
	ResultList executeKeywordQuery(ClientInfo clientInfo, String query, int count, int start,
			ResultParams resultParams, String sortBy, boolean sortDesc) throws IndexException;

	List<TermFreq> getAutoComplete(String prefix, int count) throws IndexException;

	List<String> getAttributeKeys();

	Map<String, List<TermFreq>> getAttributeValuesAsMap() throws IndexException;

	List<TermFreq> getAttributeValuesLocalized(ClientInfo clientInfo, String attribute)
			throws IndexException;

	List<String> getSortKeys();
}
