package de.elronia.delphi.symbols;

/**
 * Checked exception, so callers of a method that throws it must catch or declare it.
 */
public class ScopingException extends Exception {

	public ScopingException() {
		super();
	}

	/**
	 * Constructor for ScopingException.
	 * 
	 * @param message
	 */
	public ScopingException(String message) {
		super(message);
	}

	/**
	 * Constructor for ScopingException.
	 * 
	 * @param message
	 * @param cause
	 */
	public ScopingException(String message, Throwable cause) {
		super(message,cause);
	}

	/**
	 * Constructor for ScopingException.
	 * 
	 * @param cause
	 */
	public ScopingException(Throwable cause) {
		super(cause);
	}

}
