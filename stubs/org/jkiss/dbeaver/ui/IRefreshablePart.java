package org.jkiss.dbeaver.ui;

/**
 * Stand-in for the host program's part that reloads its content on the host's Refresh.
 */
public interface IRefreshablePart {

    enum RefreshResult {
        REFRESHED
    }

    RefreshResult refreshPart(Object source, boolean force);
}
