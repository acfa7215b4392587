package org.jkiss.dbeaver.runtime.properties;

import host.PluginRegistry;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Stand-in for the host program's editable properties of an object: its bean properties, each
 * change recorded as a command of the object's manager in the command context.
 */
public class PropertySourceEditable {

    private final DBECommandContext commandContext;
    private final Object sourceObject;
    private final Object object;
    private final Set<String> properties = new LinkedHashSet<>();

    public PropertySourceEditable(DBECommandContext commandContext, Object sourceObject, Object object) {
        this.commandContext = commandContext;
        this.sourceObject = sourceObject;
        this.object = object;
    }

    /**
     * Collects the source object's properties that can be both read and written.
     */
    public void collectProperties() {
        try {
            for (PropertyDescriptor property : Introspector.getBeanInfo(sourceObject.getClass()).getPropertyDescriptors()) {
                if (property.getReadMethod() != null && property.getWriteMethod() != null) {
                    properties.add(property.getName());
                }
            }
        } catch (IntrospectionException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An object is editable when plugin.xml registers a manager for it.
     */
    public boolean isEditable(Object object) {
        return PluginRegistry.entries("manager").stream().anyMatch(entry -> object.getClass().getName().equals(entry.get("object")));
    }

    @SuppressWarnings("unchecked")
    public void setPropertyValue(Object editableValue, String propertyId, Object value) {
        if (!properties.contains(propertyId)) {
            throw new IllegalArgumentException("No editable property " + propertyId);
        }
        SQLObjectEditor<DBSObject, ?> manager = PluginRegistry.createFor("manager", object.getClass());
        manager.setObjectProperty(commandContext, (DBSObject) object, propertyId, value);
    }
}
