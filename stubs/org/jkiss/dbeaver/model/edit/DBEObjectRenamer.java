package org.jkiss.dbeaver.model.edit;

import org.jkiss.dbeaver.DBException;

/**
 * Stand-in for the host program's hook of a manager whose objects can be renamed.
 */
public interface DBEObjectRenamer<OBJECT> {

    void renameObject(DBECommandContext commandContext, OBJECT object, String newName) throws DBException;
}
