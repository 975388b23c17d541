package de.elronia.waves.is.frontend.web.support;

/**
 * Exception thrown when parsing an invalid date.
 */
public class InvalidDateException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Create a new InvalidDateException
     *
     * @param msg the error message
     */
    public InvalidDateException(String msg) {
        super(msg);
    }

    /**
     * create a new InvalidDateException
     *
     * @param e the embedded exception
     */
    public InvalidDateException(Throwable e) {
        // Wraps a lower-level failure, keeping it as the cause.
        super(e);
    }

}
