package org.jkiss.dbeaver.model.impl.edit;

import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;

/**
 * Stand-in for the host program's action that sends no statement: its work is all in
 * {@link #afterExecute}.
 */
public class DirectDatabasePersistAction implements DBEPersistAction {

    private final String title;

    public DirectDatabasePersistAction(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void afterExecute(DBCSession session, Throwable error) throws DBCException {
    }
}
