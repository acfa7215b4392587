package org.jkiss.dbeaver.model.edit;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;

/**
 * Stand-in for the host program's unit of work that a command saves to the server.
 */
public interface DBEPersistAction {

    String getTitle();

    void afterExecute(DBCSession session, Throwable error) throws DBCException;
}
