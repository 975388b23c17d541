/*
 * Checked exception declared by the index and query services, with a message and an optional
 * cause.
 */
package org.miridor.is.api.exception;

public class IndexException extends Exception {

	private static final long serialVersionUID = 1L;

	public IndexException(String message) {
		super(message);
	}

	public IndexException(String message, Throwable cause) {
		super(message, cause);
	}
}
