/*
 * Checked exception with a message only; crawl and getCrawlInfos declare it.
 */
package org.miridor.is.api.exception;

public class FileException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileException(String message) {
		super(message);
	}
}
