package org.miridor.is.api.data;

import java.util.ArrayList;
import java.util.List;

/** The attributes a query asks for. */
public class ResultParams {

	private List<Attribute> attributes = new ArrayList<Attribute>();

	/** Starts again with no attributes. */
	public void setDefaults() {
		// Replaces the list rather than clearing it, so a list taken earlier from getAttributes
		// keeps its entries.
		attributes = new ArrayList<Attribute>();
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}
}
