package org.jkiss.dbeaver.model.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jkiss.dbeaver.model.DBPEvent;
import org.jkiss.dbeaver.model.DBPEventListener;

/**
 * Stand-in for the host program's registry of connections: it passes each data source event to
 * its listeners.
 */
public class DBPDataSourceRegistry {

    private final List<DBPEventListener> listeners = new CopyOnWriteArrayList<>();

    public void addDataSourceListener(DBPEventListener listener) {
        listeners.add(listener);
    }

    public void removeDataSourceListener(DBPEventListener listener) {
        listeners.remove(listener);
    }

    public void notifyDatasources(DBPEvent event) {
        listeners.forEach(listener -> listener.handleDataSourceEvent(event));
    }
}
