/*
 * Turns user edits into server commands: creating one asks DocumentDBUserConfigurator for a filled
 * MGDocumentDBUser, and saving runs createUser or updateUser through the session's client. Both
 * persist actions do their work in afterExecute, which builds the command document and hands it to
 * runUserCommand. That helper adds the roles from MGDocumentDBUser.getRoleAssignments, so a
 * pending roles text set on the user decides the grants, and then runs the command on the admin
 * database.
 */
package com.renritor.db.mongodb.edit;

import com.renritor.db.mongodb.exec.MongoSession;
import com.renritor.db.mongodb.model.MGDataSource;
import com.renritor.db.mongodb.model.MGDocumentDBUser;
import com.renritor.db.mongodb.ui.config.DocumentDBUserConfigurator;

import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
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
 * Editor for DocumentDB users of an MGDataSource: creates a user with its password and roles, and
 * saves a change of its roles.
 */
public class DocumentDBUserManager extends SQLObjectEditor<MGDocumentDBUser, MGDataSource> {

    @Override
    public long getMakerOptions(DBPDataSource dataSource)
    {
        return 1L;
    }

    @Override
    @Nullable
    public DBSObjectCache<? extends DBSObject, MGDocumentDBUser> getObjectsCache(MGDocumentDBUser object)
    {
        // Users are not cached.
        return null;
    }

    @Override
    protected MGDocumentDBUser createDatabaseObject(DBRProgressMonitor monitor, final DBECommandContext context, final Object container, Object copyFrom, Map<String, Object> options)
    {
        // DocumentDBUserConfigurator fills the user in a dialog; anything but OK returns null, so
        // nothing is created.
        return new DocumentDBUserConfigurator().configureObject(monitor, context, container, new MGDocumentDBUser((MGDataSource) container, null), options);
    }

    /**
     * createUser sends the name and password; for a brand-new user whose roles text was never set,
     * getRoleAssignments asks usersInfo, finds no such user and yields an empty list, so the user
     * is created with no roles.
     */
    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options)
    {
        actions.add(new DirectDatabasePersistAction("Create user") {
            @Override
            public void afterExecute(DBCSession session, Throwable error) throws DBCException
            {
                MGDocumentDBUser user = command.getObject();
                runUserCommand((MongoSession) session, new Document("createUser", user.getName()).append("pwd", user.getPassword()), user);
            }
        });
    }

    /**
     * updateUser sends only the name and the roles, so the password is left as it is; when the
     * roles text is still null, the server's current grants are read back and sent unchanged.
     */
    @Override
    protected void addObjectModifyActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectChangeCommand command, Map<String, Object> options)
    {
        actions.add(new DirectDatabasePersistAction("Update user") {
            @Override
            public void afterExecute(DBCSession session, Throwable error) throws DBCException
            {
                MGDocumentDBUser user = command.getObject();
                runUserCommand((MongoSession) session, new Document("updateUser", user.getName()), user);
            }
        });
    }

    /**
     * Runs the command on the admin database, with the user's roles added.
     */
    private static void runUserCommand(MongoSession session, Document userCommand, MGDocumentDBUser user) throws DBCException
    {
        // getRoleAssignments declares DBException, but afterExecute may throw only DBCException,
        // so the error is wrapped with its message kept.
        try {
            userCommand.append("roles", user.getRoleAssignments());
        } catch (DBException e) {
            throw new DBCException(e.getMessage(), e);
        }
        // Users live in admin, the same database MGDocumentDBUser reads them back from with
        // usersInfo; the session cast in the actions holds because
        // MongoExecutionContext.openSession returns a MongoSession.
        session.getExecutionContext().getClient().getDatabase("admin").runCommand(userCommand);
    }
}
