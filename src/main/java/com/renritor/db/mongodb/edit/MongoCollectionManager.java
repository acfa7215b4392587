/*
 * Supplies the editor that turns create, drop and rename commands for collections of a MongoDB
 * database into persist actions. createDatabaseObject builds an unnamed MGCollection under the
 * chosen MGDatabase and hands it to a configurator. Each add...Actions method then queues one
 * DirectDatabasePersistAction whose afterExecute does the real work through the driver. The
 * actions read the collection from their command only when they run, and reach the server by
 * casting the session to MongoSession.
 */
package com.renritor.db.mongodb.edit;

import com.renritor.db.mongodb.exec.MongoSession;
import com.renritor.db.mongodb.model.MGCollection;
import com.renritor.db.mongodb.model.MGDatabase;
import com.renritor.db.mongodb.ui.config.MongoCollectionConfigurator;
import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.CreateCollectionOptions;

import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectRenamer;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.edit.DirectDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

public class MongoCollectionManager extends SQLObjectEditor<MGCollection, MGDatabase> implements DBEObjectRenamer<MGCollection> {

    @Override
    public long getMakerOptions(DBPDataSource dataSource)
    {
        // The data source argument is not consulted, so every data source gets the same option
        // value.
        return 1L;
    }

    @Override
    @Nullable
    public DBSObjectCache<? extends DBSObject, MGCollection> getObjectsCache(MGCollection object)
    {
        // The raw cast lets the database's collection cache be returned under the wildcard
        // signature whatever its declared type parameters are. The compiler reports it as
        // unchecked instead of verifying it.
        return (DBSObjectCache) object.getDatabase().getCollectionCache();
    }

    @Override
    protected MGCollection createDatabaseObject(DBRProgressMonitor monitor, final DBECommandContext context, final Object container, Object copyFrom, Map<String, Object> options)
    {
        // MongoCollectionConfigurator asks the name in a dialog. An empty or cancelled name returns
        // null, so no collection object or create command is produced.
        return new MongoCollectionConfigurator().configureObject(monitor, context, container, new MGCollection((MGDatabase) container, null, false), options);
    }

    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options)
    {
        // The server call is made in afterExecute, which receives the live session. Casting that
        // session to MongoSession throws ClassCastException if the action is run through any other
        // session type.
        actions.add(new DirectDatabasePersistAction("Create collection") {
            @Override
            public void afterExecute(DBCSession session, Throwable error) throws DBCException
            {
                MGCollection collection = command.getObject();
                // Default CreateCollectionOptions give a plain collection named after the object,
                // in the database that the same session resolves.
                collection.getDatabase().getDatabase((MongoSession) session).createCollection(collection.getName(), new CreateCollectionOptions());
            }
        });
    }

    @Override
    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options)
    {
        actions.add(new DirectDatabasePersistAction("Drop collection") {
            @Override
            public void afterExecute(DBCSession session, Throwable error) throws DBCException
            {
                MGCollection collection = command.getObject();
                // Drops the collection through the handle for the object's current name. Its
                // documents and indexes go with it on the server.
                collection.getCollection((MongoSession) session).drop();
            }
        });
    }

    @Override
    public void renameObject(
            DBECommandContext commandContext, MGCollection object, String newName)
            throws DBException
    {
        // Only records a rename command in the context. Nothing reaches the server until that
        // command is executed and the action from addObjectRenameActions runs.
        processObjectRename(commandContext, object, newName);
    }

    @Override
    protected void addObjectRenameActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectRenameCommand command, Map<String, Object> options)
    {
        actions.add(new DirectDatabasePersistAction("Rename collection") {
            @Override
            public void afterExecute(DBCSession session, Throwable error) throws DBCException
            {
                MGCollection collection = command.getObject();
                // The handle is taken by the command's old name, because the server still holds
                // the collection under that name when the action runs.
                MongoCollection<Document> mongoCollection = collection.getDatabase().getDatabase((MongoSession) session).getCollection(command.getOldName());
                // The target namespace reuses the collection's own database name, so the rename
                // stays inside one database. For example, old name orders and new name orders2 in
                // database shop give shop.orders2.
                mongoCollection.renameCollection(new MongoNamespace(collection.getDatabase().getName(), command.getNewName()));
            }
        });
    }

}
