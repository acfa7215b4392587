package org.jkiss.dbeaver.ui;

import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the host program's task that runs on the UI thread and hands its result back to
 * the caller, on whatever thread that is.
 */
public abstract class UITask<RESULT> {

    private RESULT result;

    protected abstract RESULT runTask();

    public RESULT execute() {
        Display.getDefault().syncExec(() -> result = runTask());
        return result;
    }
}
