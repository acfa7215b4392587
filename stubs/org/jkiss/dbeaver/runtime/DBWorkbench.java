package org.jkiss.dbeaver.runtime;

import org.eclipse.jface.dialogs.MessageDialog;
import org.jkiss.dbeaver.ui.UIUtils;

/**
 * Stand-in for the host program's workbench services: only the error dialog.
 */
public final class DBWorkbench {

    private static final DBWorkbench PLATFORM_UI = new DBWorkbench();

    private DBWorkbench() {
    }

    public static DBWorkbench getPlatformUI() {
        return PLATFORM_UI;
    }

    /**
     * This stub shows only the error's message text, unlike the host's error dialog, which also
     * offers the error's details.
     */
    public void showError(String title, String message, Throwable error) {
        MessageDialog.openError(UIUtils.getActiveWorkbenchShell(), title, message + "\n\n" + error.getMessage());
    }
}
