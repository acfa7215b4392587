/*
 * Checks the database and collection editors end to end: each test queues edits in a
 * DBECommandContext, saves them, and compares the server's own listing with the model caches. The
 * setup connects an MGDataSource by host and port to a freshly started MongoServer that holds
 * database shop, whose collection orders has one document. serverDatabases and serverCollections
 * read straight from the client, so they see only what the save really did.
 */
package com.renritor.db.mongodb.edit;

import static host.SwtDriver.answerName;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renritor.db.mongodb.model.MGCollection;
import com.renritor.db.mongodb.model.MGDataSource;
import com.renritor.db.mongodb.model.MGDatabase;
import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;
import host.PluginRegistry;
import host.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectRenamer;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DatabaseManagersTest {

    private static final DBRProgressMonitor MONITOR = new DBRProgressMonitor() {
    };

    private MongoServer server;
    private MongoClient client;
    private MGDataSource dataSource;
    private DBECommandContext context;
    private final SQLObjectEditor<MGDatabase, MGDataSource> databases = PluginRegistry.createFor("manager", MGDatabase.class);
    private final SQLObjectEditor<MGCollection, MGDatabase> collections = PluginRegistry.createFor("manager", MGCollection.class);

    /**
     * A data source on the stand-in server, as the connection pages store it, with a database
     * "shop" holding "orders".
     */
    @BeforeEach
    void connect() {
        // Port 0 is passed to start, and the port actually bound is read back from getLocalAddress
        // for the settings.
        server = StandInServer.start("localhost", 0);
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName("localhost");
        configuration.setHostPort(String.valueOf(server.getLocalAddress().getPort()));
        // With no user name no credential would be built anyway; "NONE" is the first mechanism
        // entry and keeps it off explicitly.
        configuration.setProviderProperty("authMechanism", "NONE");
        dataSource = new MGDataSource(new DBPDataSourceContainer(configuration));
        client = dataSource.getDefaultContext().getClient();
        // Inserting one document creates both shop and orders on the server, so the caches have
        // something to load.
        client.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
        context = new DBECommandContext(dataSource.getDefaultContext());
    }

    @AfterEach
    void disconnect() {
        client.close();
        server.shutdownNow();
    }

    private List<String> serverDatabases() {
        return client.listDatabaseNames().into(new ArrayList<>());
    }

    private List<String> serverCollections() {
        return client.getDatabase("shop").listCollectionNames().into(new ArrayList<>());
    }

    private void save() throws Exception {
        context.saveChanges(MONITOR, Map.of());
    }

    @Test
    void createDatabase() throws Exception {
        answerName("sales");
        MGDatabase created = databases.createNewObject(MONITOR, context, dataSource, null, Map.of());
        save();
        // The names are sorted because the listing order is not part of what is checked; the new
        // database must carry the name given to answerName.
        assertEquals(List.of("sales", "shop"), serverDatabases().stream().sorted().toList());
        // A real server keeps a database only while it holds a collection.
        assertFalse(client.getDatabase("sales").listCollectionNames().into(new ArrayList<>()).isEmpty());
        // assertSame proves the data source returns the very object the editor created, not a copy
        // loaded anew from the server.
        assertSame(created, dataSource.getDatabase("sales"));
    }

    @Test
    void dropDatabase() throws Exception {
        databases.deleteObject(context, dataSource.getDatabase("shop"), Map.of());
        save();
        // shop was the only database, so the listing is empty, and the cache no longer has it
        // either.
        assertEquals(List.of(), serverDatabases());
        assertNull(dataSource.getDatabase("shop"));
    }

    @Test
    void createCollection() throws Exception {
        answerName("customers");
        collections.createNewObject(MONITOR, context, dataSource.getDatabase("shop"), null, Map.of());
        save();
        assertEquals(List.of("customers", "orders"), serverCollections().stream().sorted().toList());
        assertNotNull(dataSource.getDatabase("shop").getCollectionCache().getObject("customers"));
    }

    @Test
    void renameCollectionKeepsItsDatabaseAndStartsFromTheOldName() throws Exception {
        MGCollection orders = dataSource.getDatabase("shop").getCollectionCache().getObject("orders");
        ((DBEObjectRenamer<MGCollection>) collections).renameObject(context, orders, "sales");
        // The model object takes the new name at once, before anything is saved.
        assertEquals("sales", orders.getName());
        save();
        // Only sales remains and still holds the one document, so the server renamed orders rather
        // than creating an empty sales; the rename must start from the old name although the
        // object already holds the new one.
        assertEquals(List.of("sales"), serverCollections());
        assertEquals(1, client.getDatabase("shop").getCollection("sales").countDocuments());
    }

    @Test
    void dropCollection() throws Exception {
        collections.deleteObject(context, dataSource.getDatabase("shop").getCollectionCache().getObject("orders"), Map.of());
        save();
        assertEquals(List.of(), serverCollections());
        assertNull(dataSource.getDatabase("shop").getCollectionCache().getObject("orders"));
    }

    @Test
    void aDatabaseNameTheDataSourceKnowsIsRefused() throws Exception {
        answerName("shop");
        databases.createNewObject(MONITOR, context, dataSource, null, Map.of());
        DBCException error = assertThrows(DBCException.class, this::save);
        // Creating the object itself passes; the refusal comes only at save, as a DBCException
        // with this message.
        assertEquals("Database 'shop' already exists", error.getMessage());
        // orders still holds its one document, so the existing database was left untouched.
        assertEquals(1, client.getDatabase("shop").getCollection("orders").countDocuments());
    }

    @Test
    void anEmptyOrCancelledNameCreatesNothing() throws Exception {
        // Both an empty name and null are tried with each editor, and each create gets its own
        // answerName call.
        for (String name : new String[] {"", null}) {
            answerName(name);
            assertNull(databases.createNewObject(MONITOR, context, dataSource, null, Map.of()));
            answerName(name);
            assertNull(collections.createNewObject(MONITOR, context, dataSource.getDatabase("shop"), null, Map.of()));
        }
        // A clean context shows that none of the four attempts queued a command.
        assertFalse(context.isDirty());
    }
}
