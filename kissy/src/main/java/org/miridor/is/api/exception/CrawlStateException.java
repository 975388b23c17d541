/*
 * Checked exception with a message only; CrawlManagerService.stop declares it.
 */
package org.miridor.is.api.exception;

public class CrawlStateException extends Exception {

	private static final long serialVersionUID = 1L;

	public CrawlStateException(String message) {
		super(message);
	}
}
