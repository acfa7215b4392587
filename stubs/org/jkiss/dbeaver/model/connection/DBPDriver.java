package org.jkiss.dbeaver.model.connection;

/**
 * Stand-in for the host program's driver descriptor, as plugin.xml declares it.
 */
public class DBPDriver {
    private final String name;
    private final String defaultPort;

    public DBPDriver(String name, String defaultPort) {
        this.name = name;
        this.defaultPort = defaultPort;
    }

    public String getName() {
        return name;
    }

    public String getDefaultPort() {
        return defaultPort;
    }
}
