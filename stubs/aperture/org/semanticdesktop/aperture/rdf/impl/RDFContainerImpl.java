/* Stand-in for Aperture's org.semanticdesktop.aperture.rdf.impl.RDFContainerImpl (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.rdf.impl;

import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.Statement;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.Variable;
import org.semanticdesktop.aperture.rdf.RDFContainer;

public class RDFContainerImpl implements RDFContainer {

	private Model model;

	private URI describedUri;

	public RDFContainerImpl(Model model, URI describedUri) {
		this.model = model;
		this.describedUri = describedUri;
	}

	public void add(URI property, String value) {
		model.addStatement(describedUri, property, value);
	}

	public String getString(URI property) {
		ClosableIterator<Statement> it = model.findStatements(describedUri, property, Variable.ANY);
		try {
			// With several values for the property, this stub returns whichever comes first, where
			// Aperture's RDFContainerImpl throws MultipleValuesException.
			return it.hasNext() ? it.next().getObject().asLiteral().getValue() : null;
		} finally {
			it.close();
		}
	}
}
