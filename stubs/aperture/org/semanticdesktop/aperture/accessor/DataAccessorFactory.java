/* Stand-in for Aperture's org.semanticdesktop.aperture.accessor.DataAccessorFactory (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.accessor;

public interface DataAccessorFactory {
}
