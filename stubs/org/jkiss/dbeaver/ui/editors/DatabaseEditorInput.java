package org.jkiss.dbeaver.ui.editors;

import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Stand-in for the host program's input of an object editor: the object and the command context
 * that records its changes.
 */
public class DatabaseEditorInput {

    private final DBSObject databaseObject;
    private final DBECommandContext commandContext;

    public DatabaseEditorInput(DBSObject databaseObject, DBECommandContext commandContext) {
        this.databaseObject = databaseObject;
        this.commandContext = commandContext;
    }

    public DBSObject getDatabaseObject() {
        return databaseObject;
    }

    public DBECommandContext getCommandContext() {
        return commandContext;
    }
}
