package org.miridor.is.api.data;

import java.util.Map;

/** One result: its values by attribute name. */
public class ResultObject {

	private Map<String, Object> value;

	/**
	 * The map is kept as given, not copied.
	 */
	public ResultObject(Map<String, Object> value) {
		this.value = value;
	}

	public Map<String, Object> getValue() {
		return value;
	}
}
