/* Stand-in for Aperture's org.semanticdesktop.aperture.accessor.RDFContainerFactory (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.accessor;

import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.rdf.RDFContainer;

public interface RDFContainerFactory {

	RDFContainer getRDFContainer(URI uri);
}
