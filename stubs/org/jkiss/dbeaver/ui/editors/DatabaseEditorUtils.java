package org.jkiss.dbeaver.ui.editors;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;

/**
 * Stand-in for the host program's editor helpers: the Save and Revert buttons of an editor page.
 */
public final class DatabaseEditorUtils {

    private DatabaseEditorUtils() {
    }

    public static void contributeStandardEditorActions(DatabaseEditorSite site, IContributionManager contributionManager) {
        contributionManager.add(new Action("Save") {
            @Override
            public void run() {
                site.getPart().doSave();
            }
        });
        contributionManager.add(new Action("Revert") {
            @Override
            public void run() {
                site.getPart().getEditorInput().getCommandContext().resetChanges();
            }
        });
    }
}
