package de.elronia.delphi.symbols;

public class ScopingException extends Exception {

	public ScopingException() {
		super();
	}

	/**
	 * Constructor for ScopingException.
	 * 
	 * @param arg0
	 */
	public ScopingException(String arg0) {
		super(arg0);
	}

	/**
	 * Constructor for ScopingException.
	 * 
	 * @param arg0
	 * @param arg1
	 */
	public ScopingException(String arg0, Throwable arg1) {
		super(arg0,arg1);
	}

	/**
	 * Constructor for ScopingException.
	 * 
	 * @param arg0
	 */
	public ScopingException(Throwable arg0) {
		super(arg0);
	}

}
