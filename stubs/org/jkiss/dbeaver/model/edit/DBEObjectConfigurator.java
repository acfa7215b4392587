package org.jkiss.dbeaver.model.edit;

import java.util.Map;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Stand-in for the host program's hook that fills a new object before it is created; null means
 * that nothing is created.
 */
public interface DBEObjectConfigurator<OBJECT> {

    OBJECT configureObject(DBRProgressMonitor monitor, DBECommandContext commandContext, Object container, OBJECT object, Map<String, Object> options);
}
