package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;

/**
 * Stand-in for the host program's connection: its settings, whether its password is kept, and the
 * registry that tells of its objects' changes.
 */
public class DBPDataSourceContainer {
    private final DBPConnectionConfiguration connectionConfiguration;
    private final DBPDataSourceRegistry registry = new DBPDataSourceRegistry();
    private boolean savePassword = true;

    public DBPDataSourceContainer(DBPConnectionConfiguration connectionConfiguration) {
        this.connectionConfiguration = connectionConfiguration;
    }

    public DBPConnectionConfiguration getConnectionConfiguration() {
        return connectionConfiguration;
    }

    public DBPDataSourceRegistry getRegistry() {
        return registry;
    }

    public boolean isSavePassword() {
        return savePassword;
    }

    public void setSavePassword(boolean savePassword) {
        this.savePassword = savePassword;
    }
}
