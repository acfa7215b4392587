package org.jkiss.dbeaver.model.impl.edit;

import org.jkiss.dbeaver.model.edit.DBECommand;

/**
 * Stand-in for the host program's listener of a command context; each event does nothing until
 * overridden.
 */
public class DBECommandAdapter {

    /**
     * A command was added, undone or redone.
     */
    public void onCommandChange(DBECommand<?> command) {
    }

    public void onSave() {
    }

    public void onReset() {
    }
}
