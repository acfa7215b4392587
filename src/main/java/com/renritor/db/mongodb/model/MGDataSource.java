/*
 * Opens one client from the stored connection settings and exposes it through a
 * MongoExecutionContext, through which the model objects reach the server. openClient chooses
 * between the stored URL and host plus port, and attaches a credential that createCredential
 * builds for the chosen mechanism. databaseCache fills itself from the server's listDatabaseNames,
 * and getDatabases and getDatabase answer from it.
 */
package com.renritor.db.mongodb.model;

import com.renritor.db.mongodb.MGConstants;
import com.renritor.db.mongodb.exec.MongoExecutionContext;
import com.mongodb.AuthenticationMechanism;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoClientURI;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.utils.CommonUtils;

/**
 * The connected data source of a connection. Its client is opened from the settings the
 * connection pages save; its databases are the server's.
 */
public class MGDataSource implements DBPDataSource {

    private final DBPDataSourceContainer container;
    private final MongoExecutionContext executionContext;
    private final DBSObjectCache<MGDataSource, MGDatabase> databaseCache = new DBSObjectCache<>() {
        @Override
        protected List<MGDatabase> loadObjects() {
            List<MGDatabase> databases = new ArrayList<>();
            for (String name : executionContext.getClient().listDatabaseNames()) {
                databases.add(new MGDatabase(MGDataSource.this, name));
            }
            return databases;
        }
    };

    public MGDataSource(DBPDataSourceContainer container) {
        this.container = container;
        // The client is opened here, so building the data source already parses the stored port; a
        // non-numeric port fails the constructor with NumberFormatException.
        this.executionContext = new MongoExecutionContext(this, openClient(container.getConnectionConfiguration()));
    }

    /**
     * The stored URL when there is one, else host and port. A credential goes with it when a user
     * is set and the mechanism is not the first, "no authentication" entry.
     */
    private static MongoClient openClient(DBPConnectionConfiguration configuration) {
        // The newer settings keys win; the older @-wrapped keys are read only when the newer one
        // is absent.
        String mechanism = configuration.getProviderProperty("authMechanism");
        if (mechanism == null) {
            mechanism = configuration.getProviderProperty("@dbeaver-mongo-cred-mechanism@");
        }
        String source = configuration.getProviderProperty("authSource");
        if (source == null) {
            source = configuration.getProviderProperty("@dbeaver-auth-source@");
        }
        MongoCredential credential = null;
        // A credential needs a user name and a mechanism other than "NONE"; an absent mechanism
        // still yields one. Example: user "bob", mechanism "SCRAM-SHA-256" and no auth source give
        // bob on admin with SCRAM-SHA-256; an empty user name gives none, whatever the mechanism.
        if (!CommonUtils.isEmpty(configuration.getUserName()) && !MGConstants.SUPPORTED_AUTH_MECHANISMS.get(0).equals(mechanism)) {
            credential = createCredential(mechanism, configuration.getUserName(), Objects.requireNonNullElse(source, "admin"),
                Objects.requireNonNullElse(configuration.getUserPassword(), "").toCharArray());
        }
        if (!CommonUtils.isEmpty(configuration.getUrl())) {
            MongoClientURI uri = new MongoClientURI(configuration.getUrl());
            if (credential == null) {
                // With no credential the URI is used as given, including any user it carries.
                return new MongoClient(uri);
            }
            // With a credential, only the URI's hosts and options are carried over, so the stored
            // credential is the one the client uses.
            return new MongoClient(uri.getHosts().stream().map(ServerAddress::new).toList(), credential, uri.getOptions());
        }
        MongoClientOptions.Builder options = MongoClientOptions.builder();
        String replicaSet = configuration.getProviderProperty("replicaSet");
        if (!CommonUtils.isEmpty(replicaSet)) {
            options.requiredReplicaSetName(replicaSet);
        }
        // The port must be a decimal integer string; Integer.parseInt throws on null or anything
        // else.
        ServerAddress address = new ServerAddress(configuration.getHostName(), Integer.parseInt(configuration.getHostPort()));
        return credential == null ? new MongoClient(address, options.build()) : new MongoClient(address, credential, options.build());
    }

    private static MongoCredential createCredential(String mechanism, String user, String source, char[] password) {
        if (mechanism == null) {
            // The driver negotiates the mechanism with the server.
            return MongoCredential.createCredential(user, source, password);
        }
        // GSSAPI and X.509 credentials are built from the user alone, so the source and password
        // are dropped for them.
        if (mechanism.equals(MongoCredential.GSSAPI_MECHANISM)) {
            return MongoCredential.createGSSAPICredential(user);
        }
        if (mechanism.equals(MongoCredential.MONGODB_X509_MECHANISM)) {
            return MongoCredential.createMongoX509Credential(user);
        }
        // Every other name is mapped to the driver's mechanism and fixed on the credential.
        return MongoCredential.createCredential(user, source, password).withMechanism(AuthenticationMechanism.fromMechanismName(mechanism));
    }

    @Override
    public DBPDataSourceContainer getContainer() {
        return container;
    }

    @Override
    public MongoExecutionContext getDefaultContext() {
        return executionContext;
    }

    public List<MGDatabase> getDatabases() {
        return databaseCache.getAllObjects();
    }

    /**
     * The database of that name, or null when the server has none.
     */
    public MGDatabase getDatabase(String name) {
        return databaseCache.getObject(name);
    }

    public DBSObjectCache<MGDataSource, MGDatabase> getDatabaseCache() {
        return databaseCache;
    }

    /**
     * The database named in the connection settings.
     */
    public String getDefaultDatabase() {
        // Read from the settings on each call and not checked against the databases the server
        // lists.
        return container.getConnectionConfiguration().getDatabaseName();
    }
}
