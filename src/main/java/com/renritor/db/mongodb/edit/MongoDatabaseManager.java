/*
 * Supplies the editor that turns create and drop commands for databases of a MongoDB connection
 * into persist actions. createDatabaseObject builds an unnamed MGDatabase under the data source
 * and passes it to a configurator. The create action checks the data source's known databases,
 * then writes and deletes a dummy document so that the server holds the new database. The drop
 * action drops it through the session.
 */
package com.renritor.db.mongodb.edit;

import com.renritor.db.mongodb.exec.MongoExecutionContext;
import com.renritor.db.mongodb.exec.MongoSession;
import com.renritor.db.mongodb.model.MGDataSource;
import com.renritor.db.mongodb.model.MGDatabase;
import com.renritor.db.mongodb.ui.config.MongoDatabaseConfigurator;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.util.List;
import java.util.Map;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.edit.DirectDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

/**
 * Editor for databases of an MGDataSource. Only create and drop are supported; there is no
 * rename.
 */
public class MongoDatabaseManager extends SQLObjectEditor<MGDatabase, MGDataSource> {

    @Override
    public long getMakerOptions(DBPDataSource dataSource)
    {
        // The data source argument is not consulted, so every data source gets the same option
        // value.
        return 1L;
    }

    @Override
    @Nullable
    public DBSObjectCache<? extends DBSObject, MGDatabase> getObjectsCache(MGDatabase object)
    {
        // The raw cast lets the data source's database cache be returned under the wildcard
        // signature whatever its declared type parameters are. It is unchecked.
        return (DBSObjectCache) object.getDataSource().getDatabaseCache();
    }

    @Override
    protected MGDatabase createDatabaseObject(DBRProgressMonitor monitor, final DBECommandContext context, final Object container, Object copyFrom, Map<String, Object> options)
    {
        // MongoDatabaseConfigurator asks the name in a dialog. An empty or cancelled name returns
        // null, so nothing is created.
        return new MongoDatabaseConfigurator().configureObject(monitor, context, container, new MGDatabase((MGDataSource) container, null), options);
    }

    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options)
    {
        // The anonymous action captures the executionContext passed to addObjectCreateActions and
        // uses its client, not the session handed to afterExecute. That context must be a
        // MongoExecutionContext, or the cast throws.
        actions.add(new DirectDatabasePersistAction("Create database") {
            @Override
            public void afterExecute(DBCSession session, Throwable error) throws DBCException
            {
                MGDatabase database = command.getObject();
                // The duplicate check uses the data source's own lookup by name. A name it already
                // knows stops creation with a DBCException before anything is written.
                if (database.getDataSource().getDatabase(database.getName()) != null) {
                    throw new DBCException("Database '" + database.getName() + "' already exists");
                }
                // Create database
                DB db = ((MongoExecutionContext)executionContext).getClient().getDB(database.getName());
                // Create some dummy collection
                DBObject testObject = new BasicDBObject("test", "test");
                // getDB alone contacts no server, and the database comes into existence only with
                // its first write. That is why a document is saved into a collection named test.
                // For a database named sales, this writes {test: "test"} into sales.test.
                DBCollection testCollection = db.getCollection("test");
                testCollection.save(testObject);
                // The dummy document is removed right after the write. The empty collection stays:
                // the server discards a database whose last collection is dropped.
                testCollection.remove(testObject);
            }
        });
    }

    @Override
    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options)
    {
        actions.add(new DirectDatabasePersistAction("Drop database") {
            @Override
            public void afterExecute(DBCSession session, Throwable error) throws DBCException
            {
                MGDatabase database = command.getObject();
                // Drops the whole database, with all its collections, through the handle that the
                // session resolves.
                database.getDatabase((MongoSession) session).drop();
            }
        });
    }

}
