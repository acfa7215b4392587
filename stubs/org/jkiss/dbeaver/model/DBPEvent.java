package org.jkiss.dbeaver.model;

/**
 * Stand-in for the host program's event that an object of a data source has changed.
 */
public class DBPEvent {

    private final Object object;

    public DBPEvent(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
