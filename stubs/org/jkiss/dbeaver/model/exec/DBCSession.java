package org.jkiss.dbeaver.model.exec;

/**
 * Stand-in for the host program's session, opened on an execution context for a piece of work.
 */
public interface DBCSession extends AutoCloseable {

    @Override
    void close();
}
