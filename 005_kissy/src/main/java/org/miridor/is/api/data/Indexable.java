package org.miridor.is.api.data;

/** A document that an index manager can add to its index. */
public interface Indexable {

	String getId();

	void setId(String id);

	void setUri(String uri);

	void setLabel(String label);

	String getContent();

	void setContent(String content);

	void setMimetype(String mimetype);

	void setSource(String source);
}
