/* Stand-in for Aperture's org.semanticdesktop.aperture.accessor.file.FileAccessorFactory (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.accessor.file;

import org.semanticdesktop.aperture.accessor.DataAccessorFactory;

public class FileAccessorFactory implements DataAccessorFactory {
}
