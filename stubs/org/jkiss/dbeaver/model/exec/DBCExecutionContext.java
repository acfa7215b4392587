package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Stand-in for the host program's execution context of a data source, on which sessions open.
 */
public interface DBCExecutionContext {

    DBPDataSource getDataSource();

    DBCSession openSession(DBRProgressMonitor monitor, String title);
}
