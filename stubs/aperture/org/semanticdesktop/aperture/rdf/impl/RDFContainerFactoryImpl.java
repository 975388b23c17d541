/* Stand-in for Aperture's org.semanticdesktop.aperture.rdf.impl.RDFContainerFactoryImpl (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.rdf.impl;

import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.rdf.RDFContainer;

public class RDFContainerFactoryImpl {

	/** A container describing the given URI, over a new in-memory model. */
	public RDFContainer newInstance(String uri) {
		Model model = RDF2Go.getModelFactory().createModel();
		model.open();
		return new RDFContainerImpl(model, new URIImpl(uri));
	}
}
