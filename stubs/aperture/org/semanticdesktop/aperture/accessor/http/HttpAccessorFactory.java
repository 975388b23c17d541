/* Stand-in for Aperture's org.semanticdesktop.aperture.accessor.http.HttpAccessorFactory (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.accessor.http;

import org.semanticdesktop.aperture.accessor.DataAccessorFactory;

public class HttpAccessorFactory implements DataAccessorFactory {
}
