package org.jkiss.dbeaver.ui;

import org.eclipse.jface.dialogs.IDialogPage;

/**
 * Stand-in for the older form of the host program's sub page hook, which the MongoDB page still
 * implements.
 */
public interface ICompositeDialogPage {

    IDialogPage[] getSubPages(boolean extrasOnly, boolean forceCreate);
}
