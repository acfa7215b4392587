package org.jkiss.dbeaver.model.runtime;

/**
 * Stand-in for the host program's progress monitor, handed to long work. The plug-in only passes
 * it on.
 */
public interface DBRProgressMonitor {
}
