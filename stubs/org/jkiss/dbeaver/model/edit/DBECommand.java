package org.jkiss.dbeaver.model.edit;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Stand-in for the host program's pending change of an object, kept in a command context until it
 * is saved.
 */
public interface DBECommand<OBJECT extends DBSObject> {

    OBJECT getObject();

    /**
     * The work that saves the command to the server, made by the object's manager.
     */
    List<DBEPersistAction> getPersistActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, Map<String, Object> options) throws DBException;

    /**
     * Brings the objects cache in line once the command is saved.
     */
    void updateModel();

    /**
     * Takes back what the command changed on its object when it was made.
     */
    void undoCommand();

    /**
     * Makes that change again.
     */
    void redoCommand();
}
