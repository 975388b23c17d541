package org.miridor.is.backend.index;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericField;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.exception.IndexException;
import org.miridor.is.api.osgi.KissyIndexManagerService;
import org.miridor.is.backend.util.Path;

/**
 * KISSy's Lucene index in the folder <code>kissy_index/</code> of the KISSy
 * folder: one document per item, the field <code>id</code> (as is), the field
 * <code>content</code> (split at white space), the stored fields
 * <code>uri</code>, <code>label</code>, <code>mimetype</code> and
 * <code>source</code> (as is, where the item has them), <code>changed</code>
 * (the time it was added, as Lucene's date string) and <code>size</code> (the
 * length of its content, a number). Several managers may use the same index;
 * only one may write at a time.
 */
public class KissyIndexManager implements KissyIndexManagerService {

	public static final String ID = "id";
	public static final String CONTENT = "content";
	public static final String URI = "uri";
	public static final String LABEL = "label";
	public static final String MIMETYPE = "mimetype";
	public static final String SOURCE = "source";
	public static final String CHANGED = "changed";
	public static final String SIZE = "size";

	private IndexWriter writer;

	private IndexReader reader;

	private Directory directory() throws IndexException {
		try {
			// Each writer and first reader opens the directory anew. Any failure becomes an
			// IndexException.
			return FSDirectory.open(new File(Path.getPath("kissy_index/")));
		} catch (Exception e) {
			throw new IndexException("Cannot open the KISSy index: " + e.getMessage(), e);
		}
	}

	public synchronized void initIndex() throws IndexException {
		// A second call while a writer is open keeps that writer.
		if (writer != null) {
			return;
		}
		// WhitespaceAnalyzer splits content only at white space, so case and punctuation stay part
		// of the terms.
		IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_36,
				new WhitespaceAnalyzer(Version.LUCENE_36));
		try {
			// The config's default mode creates or appends, so a missing index is created. The
			// writer holds Lucene's write lock until flush.
			writer = new IndexWriter(directory(), config);
		} catch (IOException e) {
			throw new IndexException("Cannot write the KISSy index: " + e.getMessage(), e);
		}
	}

	private IndexWriter writer() throws IndexException {
		if (writer == null) {
			throw new IndexException("The KISSy index was not initialised (initIndex)");
		}
		return writer;
	}

	public synchronized void addItem(Indexable item) throws IndexException {
		Document doc = new Document();
		// id and content must not be null: Field rejects a null value, and size takes the
		// content's length.
		doc.add(new Field(ID, item.getId(), Field.Store.YES, Field.Index.NOT_ANALYZED));
		doc.add(new Field(CONTENT, item.getContent(), Field.Store.NO, Field.Index.ANALYZED));
		String[][] stored = { { URI, item.getUri() }, { LABEL, item.getLabel() }, { MIMETYPE, item.getMimetype() },
				{ SOURCE, item.getSource() },
				{ CHANGED, DateTools.timeToString(System.currentTimeMillis(), DateTools.Resolution.MILLISECOND) } };
		for (String[] field : stored) {
			// Null fields are left out rather than stored empty.
			if (field[1] != null) {
				doc.add(new Field(field[0], field[1], Field.Store.YES, Field.Index.NOT_ANALYZED));
			}
		}
		// Indexed as a number so that size can be range-queried. It counts characters, not bytes.
		doc.add(new NumericField(SIZE, Field.Store.YES, true).setLongValue(item.getContent().length()));
		try {
			writer().addDocument(doc);
		} catch (IOException e) {
			throw new IndexException("Cannot add '" + item.getId() + "': " + e.getMessage(), e);
		}
	}

	public synchronized void deleteItem(String id) throws IndexException {
		try {
			// Removes every document with this id. An unknown id changes nothing.
			writer().deleteDocuments(new Term(ID, id));
		} catch (IOException e) {
			throw new IndexException("Cannot delete '" + id + "': " + e.getMessage(), e);
		}
	}

	public synchronized void flush() throws IndexException {
		try {
			// close commits and releases the write lock. writer is cleared even on failure, so the
			// next initIndex opens a new one.
			writer().close();
		} catch (IOException e) {
			throw new IndexException("Cannot write the KISSy index: " + e.getMessage(), e);
		} finally {
			writer = null;
		}
	}

	/**
	 * The reader is reopened when the index has changed since; the old one
	 * stays open for searches that still use it.
	 */
	public synchronized IndexReader getIndexReader() throws IndexException {
		try {
			if (reader == null) {
				// Opens the last committed state. An index that was never flushed cannot be opened
				// and gives an IndexException.
				reader = IndexReader.open(directory());
			} else {
				// openIfChanged returns null when nothing changed. The old reader is not closed.
				IndexReader newer = IndexReader.openIfChanged(reader);
				if (newer != null) {
					reader = newer;
				}
			}
			return reader;
		} catch (IOException e) {
			throw new IndexException("Cannot read the KISSy index: " + e.getMessage(), e);
		}
	}
}
