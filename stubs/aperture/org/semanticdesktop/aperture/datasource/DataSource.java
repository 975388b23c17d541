/* Stand-in for Aperture's org.semanticdesktop.aperture.datasource.DataSource (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.datasource;

public interface DataSource {
}
