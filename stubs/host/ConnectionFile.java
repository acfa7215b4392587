/*
 * Converts between a properties file and a data source in both directions. load maps fixed keys
 * onto the configuration, using MANUAL as the type and true for save-password when they are
 * absent, and reads the prefixed keys in sorted order. save writes the same keys back and skips
 * null values, so an unset property leaves no line.
 */
package host;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriverConfigurationType;

/**
 * Host stand-in: a connection's settings kept as a properties file. A missing file is a new
 * connection. Provider properties are stored as "provider.NAME", driver properties as
 * "property.NAME"; the password only while "save-password" holds.
 */
public final class ConnectionFile {

    private ConnectionFile() {
    }

    public static DBPDataSourceContainer load(Path file) throws IOException {
        Properties stored = new Properties();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                stored.load(reader);
            }
        }
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName(stored.getProperty("host"));
        configuration.setHostPort(stored.getProperty("port"));
        configuration.setDatabaseName(stored.getProperty("database"));
        configuration.setUrl(stored.getProperty("url"));
        configuration.setUserName(stored.getProperty("user"));
        configuration.setUserPassword(stored.getProperty("password"));
        configuration.setAuthModelId(stored.getProperty("auth-model"));
        configuration.setConfigurationType(DBPDriverConfigurationType.valueOf(stored.getProperty("type", "MANUAL")));
        for (String key : new TreeSet<>(stored.stringPropertyNames())) {
            if (key.startsWith("provider.")) {
                configuration.setProviderProperty(key.substring("provider.".length()), stored.getProperty(key));
            } else if (key.startsWith("property.")) {
                configuration.setProperty(key.substring("property.".length()), stored.getProperty(key));
            }
        }
        DBPDataSourceContainer container = new DBPDataSourceContainer(configuration);
        container.setSavePassword(Boolean.parseBoolean(stored.getProperty("save-password", "true")));
        return container;
    }

    /**
     * Writes the file and returns what it holds, sorted by key.
     */
    public static Map<String, String> save(DBPDataSourceContainer container, Path file) throws IOException {
        DBPConnectionConfiguration configuration = container.getConnectionConfiguration();
        Map<String, String> settings = new TreeMap<>();
        put(settings, "host", configuration.getHostName());
        put(settings, "port", configuration.getHostPort());
        put(settings, "database", configuration.getDatabaseName());
        put(settings, "url", configuration.getUrl());
        put(settings, "user", configuration.getUserName());
        if (container.isSavePassword()) {
            put(settings, "password", configuration.getUserPassword());
        }
        put(settings, "save-password", String.valueOf(container.isSavePassword()));
        put(settings, "auth-model", configuration.getAuthModelId());
        put(settings, "type", configuration.getConfigurationType().name());
        configuration.getProviderProperties().forEach((name, value) -> put(settings, "provider." + name, value));
        configuration.getProperties().forEach((name, value) -> put(settings, "property." + name, value));
        Properties stored = new Properties();
        stored.putAll(settings);
        try (Writer writer = Files.newBufferedWriter(file)) {
            stored.store(writer, "Connection settings");
        }
        return settings;
    }

    private static void put(Map<String, String> settings, String key, String value) {
        if (value != null) {
            settings.put(key, value);
        }
    }
}
