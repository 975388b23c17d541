package org.miridor.is.api;

import org.miridor.is.api.data.ClientInfo;

/** Takes the users' clicks on results and their feedback. */
public interface UpdateService {

	/**
	 * position: the place of the clicked url among the results for query.
	 */
	void addClick(ClientInfo clientInfo, int position, String url, String query);

	void addFeedback(ClientInfo clientInfo, String name, String email, String text);
}
