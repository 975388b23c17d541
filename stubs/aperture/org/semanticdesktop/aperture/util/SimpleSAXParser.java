/* Stand-in for Aperture's org.semanticdesktop.aperture.util.SimpleSAXParser (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.util;

import org.xml.sax.SAXException;

/**
 * Reports each element once its text is known: the text of a leaf element,
 * "" for an element with children. The work is done by Sesame's parser.
 */
public class SimpleSAXParser extends info.aduna.xml.SimpleSAXParser {

	public SimpleSAXParser() throws SAXException {
		super();
	}
}
