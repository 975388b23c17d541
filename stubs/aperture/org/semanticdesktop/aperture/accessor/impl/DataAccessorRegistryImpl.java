/* Stand-in for Aperture's org.semanticdesktop.aperture.accessor.impl.DataAccessorRegistryImpl (Aperture, semanticdesktop.org, is not on Maven Central):
 * only the members KISSy calls. */
package org.semanticdesktop.aperture.accessor.impl;

import java.util.HashSet;
import java.util.Set;

import org.semanticdesktop.aperture.accessor.DataAccessorFactory;
import org.semanticdesktop.aperture.accessor.DataAccessorRegistry;

public class DataAccessorRegistryImpl implements DataAccessorRegistry {

	private Set<DataAccessorFactory> factories = new HashSet<DataAccessorFactory>();

	public void add(DataAccessorFactory factory) {
		factories.add(factory);
	}
}
