package org.jkiss.dbeaver.model.impl.sql.edit;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.edit.DBECommand;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

/**
 * Stand-in for the host program's object manager. The host asks it to create, delete, rename or
 * change an object; each request becomes a command in the command context, whose save asks the
 * manager for the command's persist actions and then updates the objects cache.
 */
public abstract class SQLObjectEditor<OBJECT extends DBSObject, CONTAINER> {

    public abstract long getMakerOptions(DBPDataSource dataSource);

    public abstract DBSObjectCache<? extends DBSObject, OBJECT> getObjectsCache(OBJECT object);

    /**
     * A new object for {@code container}, or null when nothing is to be created.
     */
    protected abstract OBJECT createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) throws DBException;

    protected abstract void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) throws DBException;

    /**
     * An empty default in this stub, where the host's editor declares it abstract, so a manager
     * here may add no delete actions and still compile.
     */
    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options) throws DBException {
    }

    protected void addObjectRenameActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectRenameCommand command, Map<String, Object> options) throws DBException {
    }

    protected void addObjectModifyActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectChangeCommand command, Map<String, Object> options) throws DBException {
    }

    public OBJECT createNewObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) throws DBException {
        OBJECT object = createDatabaseObject(monitor, context, container, copyFrom, options);
        if (object != null) {
            context.addCommand(new ObjectCreateCommand(object));
        }
        return object;
    }

    public void deleteObject(DBECommandContext context, OBJECT object, Map<String, Object> options) {
        context.addCommand(new ObjectDeleteCommand(object));
    }

    /**
     * The object takes the new name at once; the server's object is renamed on save.
     */
    protected void processObjectRename(DBECommandContext context, OBJECT object, String newName) throws DBException {
        ObjectRenameCommand command = new ObjectRenameCommand(object, newName);
        command.redoCommand();
        context.addCommand(command);
    }

    /**
     * Sets a bean property of the object at once; the server's object is changed on save.
     */
    public void setObjectProperty(DBECommandContext context, OBJECT object, String property, Object value) {
        ObjectChangeCommand command = new ObjectChangeCommand(object, property, getProperty(object, property), value);
        command.redoCommand();
        context.addCommand(command);
    }

    private static PropertyDescriptor propertyDescriptor(Object object, String property) {
        try {
            return new PropertyDescriptor(property, object.getClass());
        } catch (java.beans.IntrospectionException e) {
            throw new IllegalArgumentException(object.getClass().getName() + " has no property " + property, e);
        }
    }

    private static Object getProperty(Object object, String property) {
        try {
            return propertyDescriptor(object, property).getReadMethod().invoke(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setProperty(Object object, String property, Object value) {
        try {
            propertyDescriptor(object, property).getWriteMethod().invoke(object, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public abstract class ObjectCommand implements DBECommand<OBJECT> {
        private final OBJECT object;

        protected ObjectCommand(OBJECT object) {
            this.object = object;
        }

        @Override
        public OBJECT getObject() {
            return object;
        }

        @Override
        public List<DBEPersistAction> getPersistActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, Map<String, Object> options) throws DBException {
            List<DBEPersistAction> actions = new ArrayList<>();
            addActions(monitor, executionContext, actions, options);
            return actions;
        }

        /**
         * Asks the manager for the command's actions.
         */
        protected abstract void addActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, Map<String, Object> options) throws DBException;

        @Override
        public void updateModel() {
        }

        @Override
        public void undoCommand() {
        }

        @Override
        public void redoCommand() {
        }
    }

    public class ObjectCreateCommand extends ObjectCommand {
        public ObjectCreateCommand(OBJECT object) {
            super(object);
        }

        @Override
        protected void addActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, Map<String, Object> options) throws DBException {
            addObjectCreateActions(monitor, executionContext, actions, this, options);
        }

        @Override
        public void updateModel() {
            DBSObjectCache<? extends DBSObject, OBJECT> cache = getObjectsCache(getObject());
            if (cache != null) {
                cache.cacheObject(getObject());
            }
        }
    }

    public class ObjectDeleteCommand extends ObjectCommand {
        public ObjectDeleteCommand(OBJECT object) {
            super(object);
        }

        @Override
        protected void addActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, Map<String, Object> options) throws DBException {
            addObjectDeleteActions(monitor, executionContext, actions, this, options);
        }

        @Override
        public void updateModel() {
            DBSObjectCache<? extends DBSObject, OBJECT> cache = getObjectsCache(getObject());
            if (cache != null) {
                cache.removeObject(getObject());
            }
        }
    }

    public class ObjectRenameCommand extends ObjectCommand {
        private final String oldName;
        private final String newName;

        public ObjectRenameCommand(OBJECT object, String newName) {
            super(object);
            this.oldName = object.getName();
            this.newName = newName;
        }

        public String getOldName() {
            return oldName;
        }

        public String getNewName() {
            return newName;
        }

        @Override
        protected void addActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, Map<String, Object> options) throws DBException {
            addObjectRenameActions(monitor, executionContext, actions, this, options);
        }

        @Override
        public void undoCommand() {
            setProperty(getObject(), "name", oldName);
        }

        @Override
        public void redoCommand() {
            setProperty(getObject(), "name", newName);
        }
    }

    public class ObjectChangeCommand extends ObjectCommand {
        private final String property;
        private final Object oldValue;
        private final Object newValue;

        public ObjectChangeCommand(OBJECT object, String property, Object oldValue, Object newValue) {
            super(object);
            this.property = property;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        @Override
        protected void addActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, Map<String, Object> options) throws DBException {
            addObjectModifyActions(monitor, executionContext, actions, this, options);
        }

        @Override
        public void undoCommand() {
            setProperty(getObject(), property, oldValue);
        }

        @Override
        public void redoCommand() {
            setProperty(getObject(), property, newValue);
        }
    }
}
