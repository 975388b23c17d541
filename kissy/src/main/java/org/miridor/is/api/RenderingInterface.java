package org.miridor.is.api;

import org.miridor.is.api.data.KissyReport;
import org.miridor.is.api.data.QueryRequestInfo;

/** The KISSy code search as the web front end uses it. */
public interface RenderingInterface {

	/**
	 * Runs the KISSy search the request describes; unlike the click and graph methods it may
	 * throw.
	 */
	KissyReport doQueryRequest(QueryRequestInfo info) throws Exception;

	/** The packages and entities inside a package that match the query word. */
	KissyReport getSubItems(String packageFullName, String queryWord) throws Exception;

	/** Counts a click on the result with the given hash value. */
	void addClick(String sha);

	/** Counts a click on the result with the given URI for the query word; false if no file has that URI. */
	boolean addClick(String uri, String keyword);

	/** The files a file depends on, as GraphML. */
	String getDependenciesForGraphml(int fileid);
}
