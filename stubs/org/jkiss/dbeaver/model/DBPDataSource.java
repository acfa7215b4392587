package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

/**
 * Stand-in for the host program's connected data source.
 */
public interface DBPDataSource {

    DBPDataSourceContainer getContainer();

    DBCExecutionContext getDefaultContext();
}
