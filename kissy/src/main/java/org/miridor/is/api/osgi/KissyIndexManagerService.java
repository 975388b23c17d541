package org.miridor.is.api.osgi;

import org.apache.lucene.index.IndexReader;
import org.miridor.is.api.exception.IndexException;

/** KISSy's index manager: its index can be read with Lucene. */
public interface KissyIndexManagerService extends IndexManagerService {

	/** A reader that sees the last flushed state of the index. */
	IndexReader getIndexReader() throws IndexException;
}
