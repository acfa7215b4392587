package org.jkiss.dbeaver;

/**
 * Stand-in for the host program's checked database error.
 */
public class DBException extends Exception {

    public DBException(String message) {
        super(message);
    }

    public DBException(String message, Throwable cause) {
        super(message, cause);
    }
}
