package org.miridor.is.backend.index;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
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
 * folder: one document per item, the field <code>id</code> (as is) and the
 * field <code>content</code> (split at white space). Several managers may use
 * the same index; only one may write at a time.
 */
public class KissyIndexManager implements KissyIndexManagerService {

	private static final String ID = "id";
	private static final String CONTENT = "content";

	private IndexWriter writer;

	private IndexReader reader;

	private Directory directory() throws IndexException {
		try {
			return FSDirectory.open(new File(Path.getPath("kissy_index/")));
		} catch (Exception e) {
			throw new IndexException("Cannot open the KISSy index: " + e.getMessage(), e);
		}
	}

	public synchronized void initIndex() throws IndexException {
		if (writer != null) {
			return;
		}
		IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_36,
				new WhitespaceAnalyzer(Version.LUCENE_36));
		try {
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
		doc.add(new Field(ID, item.getId(), Field.Store.YES, Field.Index.NOT_ANALYZED));
		doc.add(new Field(CONTENT, item.getContent(), Field.Store.NO, Field.Index.ANALYZED));
		try {
			writer().addDocument(doc);
		} catch (IOException e) {
			throw new IndexException("Cannot add '" + item.getId() + "': " + e.getMessage(), e);
		}
	}

	public synchronized void deleteItem(String id) throws IndexException {
		try {
			writer().deleteDocuments(new Term(ID, id));
		} catch (IOException e) {
			throw new IndexException("Cannot delete '" + id + "': " + e.getMessage(), e);
		}
	}

	public synchronized void flush() throws IndexException {
		try {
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
				reader = IndexReader.open(directory());
			} else {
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
