/* Stand-in for Aperture's org.semanticdesktop.aperture.accessor.DataAccessorRegistry (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.accessor;

public interface DataAccessorRegistry {

	void add(DataAccessorFactory factory);
}
