package org.miridor.is.api.data;

/** A term (or other entity) and how often it occurs. */
public class TermFreq {

	private Object entity;
	private int freq;

	public TermFreq(Object entity, int freq) {
		this.entity = entity;
		this.freq = freq;
	}

	public Object getEntity() {
		return entity;
	}

	/** The name shown for the entity. */
	public String getName() {
		// String.valueOf gives "null" for a null entity instead of throwing.
		return String.valueOf(entity);
	}

	public int getFreq() {
		return freq;
	}
}
