package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataSource;

/**
 * Stand-in for the host program's database object.
 */
public interface DBSObject {

    String getName();

    DBPDataSource getDataSource();
}
