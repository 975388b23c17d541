/* Stand-in for Aperture's org.semanticdesktop.aperture.outlook.OutlookAccessorFactory (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.outlook;

import org.semanticdesktop.aperture.accessor.DataAccessorFactory;

public class OutlookAccessorFactory implements DataAccessorFactory {
}
