package org.miridor.is.api.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A searchable attribute of a result (content, label, uri, ...): the values
 * it must match, an optional range, and how it is put out.
 */
public class Attribute {

	/**
	 * One output of an attribute: its name and, for texts, the highlight and
	 * the limits of the shown text.
	 */
	public static class Output {

		private String name;
		private Highlight highlight;
		private int maxLength;
		/**
		 * Set only by the constructor taking fragments; 0 otherwise.
		 */
		private int fragments;
		/**
		 * Set only by the constructor taking a ratio; 0 otherwise.
		 */
		private float ratio;

		public Output(String name) {
			this.name = name;
		}

		public Output(String name, Highlight highlight, int fragments, int maxLength) {
			this.name = name;
			this.highlight = highlight;
			this.fragments = fragments;
			this.maxLength = maxLength;
		}

		/**
		 * Same shape as the fragments constructor, but the last argument is a float: Output(n, h,
		 * 3, 100) takes the fragments one.
		 */
		public Output(String name, Highlight highlight, int maxLength, float ratio) {
			this.name = name;
			this.highlight = highlight;
			this.maxLength = maxLength;
			this.ratio = ratio;
		}
	}

	private String name;
	private boolean multipleMatch;
	private List<String> values;
	private String minValue;
	private String maxValue;
	private List<Output> outputs = new ArrayList<Output>();

	public Attribute(String name, boolean multipleMatch) {
		// A new, modifiable list, so values can be added through getValues.
		this(name, multipleMatch, new ArrayList<String>());
	}

	public Attribute(String name, boolean multipleMatch, List<String> values) {
		this.name = name;
		this.multipleMatch = multipleMatch;
		// The list is kept, not copied: later changes by the caller show here.
		this.values = values;
	}

	public String getName() {
		return name;
	}

	/** true if a result must match all values, false if one is enough */
	public boolean isMultipleMatch() {
		return multipleMatch;
	}

	public List<String> getValues() {
		return values;
	}

	public String getMinValue() {
		return minValue;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public void addOutput(Output output) {
		outputs.add(output);
	}
}
