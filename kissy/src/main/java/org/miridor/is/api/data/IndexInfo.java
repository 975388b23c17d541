package org.miridor.is.api.data;

import java.util.List;

/** What the search index holds: number of documents per mime type. */
public class IndexInfo {

	private List<TermFreq> mimeTypeInfo;

	/**
	 * The given list is kept as is, not copied.
	 */
	public IndexInfo(List<TermFreq> mimeTypeInfo) {
		this.mimeTypeInfo = mimeTypeInfo;
	}

	public List<TermFreq> getMimeTypeInfo() {
		return mimeTypeInfo;
	}
}
