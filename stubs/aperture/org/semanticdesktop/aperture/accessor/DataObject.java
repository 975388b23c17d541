/* Stand-in for Aperture's org.semanticdesktop.aperture.accessor.DataObject (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.accessor;

import org.semanticdesktop.aperture.rdf.RDFContainer;

public interface DataObject {

	RDFContainer getMetadata();

	void dispose();
}
