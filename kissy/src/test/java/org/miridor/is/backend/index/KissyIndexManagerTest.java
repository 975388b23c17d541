/*
 * Checks that a manager which only reads sees what another manager wrote and flushed, including a
 * replaced document, and that writing or reading without an index fails with IndexException. Each
 * test points kissy.home at a fresh temporary folder, so the index starts empty.
 */
package org.miridor.is.backend.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.FuzzyQuery;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.KnowledgeArtifact;
import org.miridor.is.api.exception.IndexException;
import org.miridor.is.backend.util.Path;

class KissyIndexManagerTest {

	@TempDir
	File home;

	@BeforeEach
	void setHome() {
		// Path resolves kissy_index/ against this property, so each test gets its own index.
		System.setProperty(Path.HOME_PROPERTY, home.getPath());
	}

	@AfterEach
	void clearHome() {
		System.clearProperty(Path.HOME_PROPERTY);
	}

	private static Indexable names(String content) {
		Indexable item = new KnowledgeArtifact();
		item.setId("wasweissich_id");
		item.setContent(content);
		return item;
	}

	/** What a crawl does to the index, and what a search then reads from it. */
	private static void crawl(KissyIndexManager im, String content) throws IndexException {
		im.initIndex();
		im.deleteItem("wasweissich_id");
		im.addItem(names(content));
		im.flush();
	}

	private static Set<String> fuzzyTerms(IndexReader reader, String word) throws Exception {
		Set<Term> terms = new HashSet<Term>();
		// Rewriting the fuzzy query against the reader replaces it with the index terms close to
		// the word. Their texts show which content words the index holds.
		new FuzzyQuery(new Term("content", word + "~")).rewrite(reader).extractTerms(terms);
		Set<String> texts = new HashSet<String>();
		for (Term t : terms) {
			texts.add(t.text());
		}
		return texts;
	}

	@Test
	void searchesSeeTheNewestCrawl() throws Exception {
		KissyIndexManager crawler = new KissyIndexManager();
		KissyIndexManager searcher = new KissyIndexManager();
		crawl(crawler, "kissycache kissycaches querygenerator");
		IndexReader reader = searcher.getIndexReader();
		assertEquals(1, reader.numDocs());
		assertEquals(Set.of("kissycache", "kissycaches"), fuzzyTerms(reader, "kissycache"));

		// The second crawl replaces the only document. The reopened reader therefore still holds
		// one document, and kissycache is gone from its terms.
		crawl(crawler, "renderbean kissycaches");
		reader = searcher.getIndexReader();
		assertEquals(1, reader.numDocs());
		assertEquals(Set.of("kissycaches"), fuzzyTerms(reader, "kissycache"));
		// A third, new manager opens the index directly and sees the same state.
		assertEquals(1, new KissyIndexManager().getIndexReader().docFreq(new Term("content", "renderbean")));
	}

	@Test
	void writingNeedsInitIndexAndReadingAnIndex() {
		KissyIndexManager im = new KissyIndexManager();
		// Without initIndex the writer is null, so writes fail. getIndexReader fails because the
		// empty home folder holds no index.
		assertThrows(IndexException.class, () -> im.deleteItem("x"));
		assertThrows(IndexException.class, () -> im.addItem(names("x")));
		assertThrows(IndexException.class, () -> im.getIndexReader());
	}
}
