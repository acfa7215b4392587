package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the host program's dialog that asks for a name.
 */
public final class EnterNameDialog {

    private EnterNameDialog() {
    }

    /**
     * The name typed, or null when the dialog is cancelled.
     */
    public static String chooseName(Shell parentShell, String title) {
        InputDialog dialog = new InputDialog(parentShell, title, title, "", null);
        return dialog.open() == Window.OK ? dialog.getValue() : null;
    }
}
