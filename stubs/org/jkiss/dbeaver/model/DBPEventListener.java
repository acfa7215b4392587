package org.jkiss.dbeaver.model;

/**
 * Stand-in for the host program's listener of data source events.
 */
public interface DBPEventListener {

    void handleDataSourceEvent(DBPEvent event);
}
