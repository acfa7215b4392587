/*
 * Debug messages go to java.util.logging at FINE, a level its default configuration does not
 * print.
 */
package org.jkiss.dbeaver;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the host program's log, on java.util.logging.
 */
public final class Log {

    private final Logger logger;

    private Log(Logger logger) {
        this.logger = logger;
    }

    public static Log getLog(Class<?> type) {
        return new Log(Logger.getLogger(type.getName()));
    }

    public void debug(String message, Throwable error) {
        logger.log(Level.FINE, message, error);
    }
}
