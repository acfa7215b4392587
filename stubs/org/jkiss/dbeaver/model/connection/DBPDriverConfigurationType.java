package org.jkiss.dbeaver.model.connection;

/**
 * Stand-in for the host program's choice between a connection given by URL and one given field by
 * field.
 */
public enum DBPDriverConfigurationType {
    MANUAL,
    URL
}
