package org.jkiss.dbeaver.ui.dialogs.connection;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPDriver;

/**
 * Stand-in for the host program's connection dialog as its pages see it.
 */
public interface ConnectionPageSite {

    /**
     * Asks the dialog to check every page's {@code isComplete()} again.
     */
    void updateButtons();

    DBPDataSourceContainer getActiveDataSource();

    DBPDriver getDriver();
}
