/* Stand-in for Aperture's org.semanticdesktop.aperture.accessor.FileDataObject (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.accessor;

import java.io.IOException;
import java.io.InputStream;

public interface FileDataObject extends DataObject {

	InputStream getContent() throws IOException;
}
