/*
 * Holds the six string properties an Indexable exposes (id, uri, label, content, mimetype and
 * source) as plain fields with getters and setters. Nothing is checked or defaulted, so every
 * field is null until it is set, and an index manager reading an unfilled artifact gets nulls.
 */
package org.miridor.is.api.data;

/** A plain {@link Indexable}. */
public class KnowledgeArtifact implements Indexable {

	private String id;
	private String uri;
	private String label;
	private String content;
	private String mimetype;
	private String source;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMimetype() {
		return mimetype;
	}

	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
