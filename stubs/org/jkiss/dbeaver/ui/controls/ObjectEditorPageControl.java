package org.jkiss.dbeaver.ui.controls;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.ui.editors.AbstractDatabaseObjectEditor;
import org.jkiss.dbeaver.ui.editors.DatabaseEditorSite;

/**
 * Stand-in for the host program's frame of an editor page: the page's content above a toolbar of
 * the page's actions, enabled while the page is active.
 */
public class ObjectEditorPageControl extends Composite {

    private final ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT | SWT.RIGHT);

    public ObjectEditorPageControl(Composite parent, int style, AbstractDatabaseObjectEditor<?> editor) {
        super(parent, style);
        setLayout(new GridLayout(1, false));
    }

    /**
     * Adds the page's actions to its toolbar.
     */
    public void fillCustomActions(IContributionManager contributionManager) {
    }

    public void createOrSubstituteProgressPanel(DatabaseEditorSite site) {
        fillCustomActions(toolBarManager);
        toolBarManager.createControl(this).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    }

    public void activate(boolean active) {
        toolBarManager.getControl().setEnabled(active);
    }
}
