/*
 * Commands stay a plain list in the order they were added, with no merging of several commands on
 * one object. Each command is saved in its own session.
 */
package org.jkiss.dbeaver.model.edit;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPEvent;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.edit.DBECommandAdapter;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Stand-in for the host program's command context: it keeps the pending commands of an execution
 * context with their undo and redo, and on save runs each command's persist actions in a session,
 * updates the objects cache and tells the data source registry which object changed.
 */
public class DBECommandContext {

    private final DBCExecutionContext executionContext;
    private final List<DBECommand<?>> commands = new ArrayList<>();
    private final Deque<DBECommand<?>> undoneCommands = new ArrayDeque<>();
    private final List<DBECommandAdapter> listeners = new CopyOnWriteArrayList<>();

    public DBECommandContext(DBCExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

    public void addCommand(DBECommand<?> command) {
        commands.add(command);
        undoneCommands.clear();
        listeners.forEach(listener -> listener.onCommandChange(command));
    }

    public boolean isDirty() {
        return !commands.isEmpty();
    }

    public DBECommand<?> getUndoCommand() {
        return commands.isEmpty() ? null : commands.get(commands.size() - 1);
    }

    public DBECommand<?> getRedoCommand() {
        return undoneCommands.peek();
    }

    public void undoCommand() {
        DBECommand<?> command = getUndoCommand();
        if (command != null) {
            commands.remove(commands.size() - 1);
            command.undoCommand();
            undoneCommands.push(command);
            listeners.forEach(listener -> listener.onCommandChange(command));
        }
    }

    public void redoCommand() {
        DBECommand<?> command = undoneCommands.poll();
        if (command != null) {
            command.redoCommand();
            commands.add(command);
            listeners.forEach(listener -> listener.onCommandChange(command));
        }
    }

    /**
     * Saves the commands in the order they were made. A failing command stops the save and stays
     * pending, with those after it.
     */
    public void saveChanges(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        while (!commands.isEmpty()) {
            DBECommand<?> command = commands.get(0);
            try (DBCSession session = executionContext.openSession(monitor, "Save changes")) {
                for (DBEPersistAction action : command.getPersistActions(monitor, executionContext, options)) {
                    try {
                        // Only afterExecute runs, with a null error. This stub never calls
                        // beforeExecute and never sends a script the action may hold, whereas the
                        // host runs both around afterExecute.
                        action.afterExecute(session, null);
                    } catch (RuntimeException e) {
                        throw new DBCException(action.getTitle() + ": " + e.getMessage(), e);
                    }
                }
            }
            commands.remove(0);
            command.updateModel();
            executionContext.getDataSource().getContainer().getRegistry().notifyDatasources(new DBPEvent(command.getObject()));
        }
        undoneCommands.clear();
        listeners.forEach(DBECommandAdapter::onSave);
    }

    /**
     * Takes back every pending command.
     */
    public void resetChanges() {
        while (getUndoCommand() != null) {
            undoCommand();
        }
        undoneCommands.clear();
        listeners.forEach(DBECommandAdapter::onReset);
    }

    public void addCommandListener(DBECommandAdapter listener) {
        listeners.add(listener);
    }

    public void removeCommandListener(DBECommandAdapter listener) {
        listeners.remove(listener);
    }
}
