package org.jkiss.dbeaver.model;

/**
 * Stand-in for the host program's icon names.
 */
public final class DBIcon {

    public static final DBIcon TREE_DATABASE = new DBIcon();

    private DBIcon() {
    }
}
