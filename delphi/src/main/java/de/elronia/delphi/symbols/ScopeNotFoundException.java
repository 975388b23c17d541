package de.elronia.delphi.symbols;

/**
 * Exception class thrown when a scope could not be found
 */
public class ScopeNotFoundException  extends ScopingException  {

	/** Default constructor */
	public ScopeNotFoundException() {
		// Adds no state of its own, so message and cause come from ScopingException, and handlers
		// catching ScopingException also receive this.
		super();

	}

	/** Constructor to create exception with the given error message */
	public ScopeNotFoundException(String message) {
		super(message);

	}

	/** Constructor to create exception with error message and nested exception */
	public ScopeNotFoundException(String message, Throwable cause) {
		super(message, cause);

	}

	/** Constructor to create exception from nested exception */
	public ScopeNotFoundException(Throwable cause) {
		super(cause);

	}



}
