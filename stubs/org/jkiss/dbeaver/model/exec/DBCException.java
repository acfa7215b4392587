package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;

/**
 * Stand-in for the host program's error raised while executing on a data source.
 */
public class DBCException extends DBException {

    public DBCException(String message) {
        super(message);
    }

    public DBCException(String message, Throwable cause) {
        super(message, cause);
    }
}
