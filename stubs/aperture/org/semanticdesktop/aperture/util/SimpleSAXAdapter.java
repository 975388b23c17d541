/* Stand-in for Aperture's org.semanticdesktop.aperture.util.SimpleSAXAdapter (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.util;

public class SimpleSAXAdapter extends info.aduna.xml.SimpleSAXAdapter implements SimpleSAXListener {
}
