package org.miridor.is.backend.crawl.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The loggers of the crawl classes. */
public class CrawlLogger {

	public static Logger getLogger(Class<?> clazz) {
		return LoggerFactory.getLogger(clazz);
	}
}
