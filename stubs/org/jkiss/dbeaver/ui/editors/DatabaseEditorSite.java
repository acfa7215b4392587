package org.jkiss.dbeaver.ui.editors;

import org.eclipse.ui.IActionBars;

/**
 * Stand-in for the host program's site of an editor: the editor and the action bars the host
 * gives it.
 */
public class DatabaseEditorSite {

    private final AbstractDatabaseObjectEditor<?> part;
    private final IActionBars actionBars;

    public DatabaseEditorSite(AbstractDatabaseObjectEditor<?> part, IActionBars actionBars) {
        this.part = part;
        this.actionBars = actionBars;
    }

    public AbstractDatabaseObjectEditor<?> getPart() {
        return part;
    }

    public IActionBars getActionBars() {
        return actionBars;
    }
}
