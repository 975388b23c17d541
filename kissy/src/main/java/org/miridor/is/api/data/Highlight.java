package org.miridor.is.api.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How hits are marked in result texts: start and stop marks, and the
 * replacements applied to the text (in the order they were added).
 */
public class Highlight {

	private String highlightStart;
	private String highlightStop;
	/**
	 * LinkedHashMap keeps the replacements in the order they were added; adding the same "from"
	 * again overwrites its "to" but keeps its place.
	 */
	private Map<String, String> replaces = new LinkedHashMap<String, String>();

	public void setHighlightStart(String highlightStart) {
		this.highlightStart = highlightStart;
	}

	public void setHighlightStop(String highlightStop) {
		this.highlightStop = highlightStop;
	}

	public void addReplace(String from, String to) {
		replaces.put(from, to);
	}
}
