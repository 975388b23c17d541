/*
 * Supplies a fixed HTML fragment as a view's page content. The markup is held in a field set when
 * the bean is built, and getPageContent returns it unchanged on every call. The bean inherits
 * ViewBean's session and message helpers but calls none of them.
 */
package de.elronia.waves.is.frontend.web.view;

public class PageViewBean extends ViewBean {
	/**
	 * Holds ready-made HTML markup, with entity-escaped angle brackets and one link, rather than
	 * plain text.
	 */
	String test = 
"<h1>Document-Centric Editing</h1>" +
"<p>There are two approaches to content editing in a web browser.  The " +
"first is a <em>data-oriented</em> approach, where the content is split into " +
"concrete parts.  The editing occurs in a <code>&lt;form&gt;</code> with various " +
"fields. This approach fits best when there are specific pieces of information " +
"needed for the resource.</p>" +
"<p>The second is a <em>document-oriented</em> approach, where the essence of " +
"the resource is free-flowing. This does not mean that the content is " +
"unstructured, but it is less rigid than fields. Often there are elements that " +
"provide metadata for the resource.</p>" + 
"<p>Most information in organizations is free-flowing, as studies show. " +
"For these cases, a rich editor like Kupu makes sense.  Equally, these " +
"cases point towards a <em>document-centric</em> approach, rather than " +
"rigid <a title=\"HTML Specification\" href=\"http://www.w3.org/Markup\">" +
"HTML</a>forms.</p>";
	
	/**
	 * Returns the same string each call, since nothing here changes it.
	 */
	public String getPageContent() {
		return test;
	}

}
