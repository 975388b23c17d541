package org.miridor.is.api.data;

/** A document that an index manager can add to its index. */
public interface Indexable {

	/**
	 * KissyIndexManager indexes the id as is, and deleting an id removes every document that has
	 * it.
	 */
	String getId();

	void setId(String id);

	String getUri();

	void setUri(String uri);

	String getLabel();

	void setLabel(String label);

	String getContent();

	void setContent(String content);

	String getMimetype();

	void setMimetype(String mimetype);

	String getSource();

	void setSource(String source);
}
