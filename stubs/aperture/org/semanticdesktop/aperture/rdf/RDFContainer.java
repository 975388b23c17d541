/* Stand-in for Aperture's org.semanticdesktop.aperture.rdf.RDFContainer (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.rdf;

import org.ontoware.rdf2go.model.node.URI;

/** Statements about one described URI, kept in an RDF2Go model. */
public interface RDFContainer {

	void add(URI property, String value);

	/** The value of the property, or null. */
	String getString(URI property);
}
