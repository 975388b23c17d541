/* Stand-in for Aperture's org.semanticdesktop.aperture.util.SimpleSAXListener (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.util;

public interface SimpleSAXListener extends info.aduna.xml.SimpleSAXListener {
}
