package org.miridor.is.api.osgi;

import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.exception.IndexException;

/** Writes documents into a search index. */
public interface IndexManagerService {

	/** Opens the index for writing; creates it if there is none. */
	void initIndex() throws IndexException;

	/**
	 * In KissyIndexManager this needs initIndex first, and readers see the change only after
	 * flush.
	 */
	void addItem(Indexable item) throws IndexException;

	void deleteItem(String id) throws IndexException;

	/** Commits the changes and closes the index for writing. */
	void flush() throws IndexException;
}
