package org.jkiss.dbeaver.ui;

import org.eclipse.jface.dialogs.IDialogPage;

/**
 * Stand-in for the host program's hook through which a connection page hands over its sub pages.
 */
public interface IDialogPageProvider {

    IDialogPage[] getDialogPages(boolean extrasOnly, boolean forceCreate);
}
