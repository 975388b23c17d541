/*
 * Checked exception with a message only; CrawlManagerService.crawl declares it.
 */
package org.miridor.is.api.exception;

public class CrawlNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public CrawlNotFoundException(String message) {
		super(message);
	}
}
