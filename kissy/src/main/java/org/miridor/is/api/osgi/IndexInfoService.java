/*
 * Declares one query: the index contents as document counts per mime type.
 */
package org.miridor.is.api.osgi;

import org.miridor.is.api.data.IndexInfo;
import org.miridor.is.api.exception.IndexException;

public interface IndexInfoService {

	IndexInfo getIndexInfo() throws IndexException;
}
