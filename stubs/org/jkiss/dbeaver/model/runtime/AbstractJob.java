package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Stand-in for the host program's background job, on Eclipse Jobs.
 */
public abstract class AbstractJob extends Job {

    protected AbstractJob(String name) {
        super(name);
    }

    protected abstract IStatus run(DBRProgressMonitor monitor);

    @Override
    protected final IStatus run(IProgressMonitor monitor) {
        // Drops Eclipse's monitor, which the host's job wraps instead.
        return run(new DBRProgressMonitor() {
        });
    }
}
