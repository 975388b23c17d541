/*
 * Holds a name, a start value and a link flag, all set once in the constructor and exposed only
 * through getters.
 */
package de.elronia.waves.is.frontend.web.support;

public class Page {
	private String name;
	private int start;
	private boolean link;

	public boolean isLink() {
		return link;
	}

	public String getName() {
		return name;
	}

	public int getStart() {
		return start;
	}

	public Page(String name, int start, boolean link) {
		this.name = name;
		this.start = start;
		this.link = link;
	}

}
