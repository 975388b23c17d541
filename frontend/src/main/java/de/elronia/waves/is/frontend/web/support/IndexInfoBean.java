/*
 * Lazily loads index information from the injected IndexInfoService on first access and keeps it
 * in the bean. Every call prints each mime-type entry to standard output.
 */
package de.elronia.waves.is.frontend.web.support;

import org.miridor.is.api.data.IndexInfo;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.api.osgi.IndexInfoService;

/**
 * Provides information about the search index
 */
public class IndexInfoBean {

	private IndexInfoService indexInfoService;

	private IndexInfo indexInfo;

	public void setIndexInfoService(IndexInfoService indexInfoService) {
		this.indexInfoService = indexInfoService;
	}

	/**
	 * get indexInfo, loaded once from the index info service
	 */
	public IndexInfo getIndexInfo() {

		// A failed load leaves indexInfo null, so the next call tries again, and the method
		// returns null while loading keeps failing.
		if (indexInfo == null) {
			try {
				indexInfo = indexInfoService.getIndexInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (indexInfo != null) {
			for (TermFreq entity : indexInfo.getMimeTypeInfo()) {
				System.out.println(entity.getEntity() + " " + entity.getName()
						+ " (" + entity.getFreq() + ")");
			}
		}

		return indexInfo;
	}
}
