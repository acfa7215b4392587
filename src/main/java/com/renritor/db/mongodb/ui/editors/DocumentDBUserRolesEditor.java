/*
 * Edits a user's role assignments on a database object editor page. createPartControl wraps the
 * user in an editable property source bound to the editor's command context, and the roles control
 * writes each change to the "roles" property of that source. The undo and redo actions, a command
 * listener and a data source listener all lead to refreshControls, which reloads the assignments
 * and updates undo/redo state on the UI thread. activatePart installs the undo and redo handlers
 * in the site's action bars, and dispose removes both listeners.
 */
package com.renritor.db.mongodb.ui.editors;

import com.renritor.db.mongodb.MongoDBMessages;
import com.renritor.db.mongodb.model.MGDocumentDBUser;
import com.renritor.db.mongodb.ui.controls.DocumentDBRolesControl;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.SubActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPEventListener;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.edit.DBECommand;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.impl.edit.DBECommandAdapter;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.properties.PropertySourceEditable;
import org.jkiss.dbeaver.ui.IRefreshablePart;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.ObjectEditorPageControl;
import org.jkiss.dbeaver.ui.editors.AbstractDatabaseObjectEditor;
import org.jkiss.dbeaver.ui.editors.DatabaseEditorUtils;

public class DocumentDBUserRolesEditor extends AbstractDatabaseObjectEditor<MGDocumentDBUser> {

    private ObjectEditorPageControl pageControl;
    private DocumentDBRolesControl rolesControl;
    private PropertySourceEditable properties;
    private DBECommandAdapter commandListener;
    private DBPEventListener objectListener;
    private DBPDataSourceRegistry eventRegistry;

    private Action undoAction;
    private Action redoAction;

    @Override
    public void createPartControl(Composite parent) {
        // The anonymous subclass adds the standard editor actions from this editor's site after
        // the default custom actions.
        pageControl = new ObjectEditorPageControl(parent, SWT.NONE, this) {
            @Override
            public void fillCustomActions(IContributionManager contributionManager) {
                super.fillCustomActions(contributionManager);
                DatabaseEditorUtils.contributeStandardEditorActions(DocumentDBUserRolesEditor.this.getSite(), contributionManager);
            }
        };

        MGDocumentDBUser user = getDatabaseObject();
        // The editor's command context is passed in, so property changes are recorded in the same
        // context that undo, redo and save use. The user serves as both the edited object and the
        // property owner.
        properties = new PropertySourceEditable(getEditorInput().getCommandContext(), user, user);
        // Properties are collected before the roles control is created and before its enabled
        // state is read from this source.
        properties.collectProperties();

        // Each change made in the control is written to the "roles" property through the property
        // source, not directly onto the user object.
        rolesControl = new DocumentDBRolesControl(pageControl, user, value -> properties.setPropertyValue(null, "roles", value));
        rolesControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The control is disabled when the property source reports that the user is not editable.
        rolesControl.setEnabled(properties.isEditable(user));

        pageControl.createOrSubstituteProgressPanel(getSite());

        // Fills the control once at creation. A read failure is shown as an error dialog and is
        // not thrown.
        reloadRoles();

        // The context is captured once and shared by both actions.
        DBECommandContext context = getEditorInput().getCommandContext();
        this.undoAction = new Action() {
            @Override
            public void run() {
                context.undoCommand();
                // Refreshes after undo because the command just reverted may have changed the
                // assignments shown.
                refreshControls();
            }
        };
        this.redoAction = new Action() {
            @Override
            public void run() {
                context.redoCommand();
                refreshControls();
            }
        };

        // Any command change, save or reset brings the control and the undo/redo state back in
        // line with the model.
        commandListener = new DBECommandAdapter() {
            @Override
            public void onCommandChange(DBECommand<?> command) {
                refreshControls();
            }

            @Override
            public void onSave() {
                refreshControls();
            }

            @Override
            public void onReset() {
                refreshControls();
            }
        };
        getEditorInput().getCommandContext().addCommandListener(commandListener);

        // Refresh roles on object modify event
        eventRegistry = user.getDataSource().getContainer().getRegistry();
        // This is an identity comparison, so only events about this exact object instance trigger
        // a refresh. Events about other objects are ignored.
        objectListener = event -> {
            if (event.getObject() == getDatabaseObject()) {
                refreshControls();
            }
        };
        eventRegistry.addDataSourceListener(objectListener);
    }

    @Override
    public void activatePart() {
        pageControl.activate(true);
        // Roles are reloaded on every activation, not only at creation.
        rolesControl.loadRoles();

        // The handlers are registered on each activation because deactivatePart deactivates the
        // sub action bars.
        getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.UNDO.getId(), undoAction);
        getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.REDO.getId(), redoAction);
        if (getEditorSite().getActionBars() instanceof SubActionBars) {
            ((SubActionBars) getEditorSite().getActionBars()).activate();
        }
        // Recomputes the undo/redo enabled state for the newly active page.
        refreshControls();
    }

    @Override
    public void deactivatePart() {
        pageControl.activate(false);
        if (getEditorSite().getActionBars() instanceof SubActionBars) {
            ((SubActionBars) getEditorSite().getActionBars()).deactivate();
        }
    }

    @Override
    public void setFocus() {
        // The guard covers calls made before createPartControl or after the control is disposed.
        if (rolesControl != null && !rolesControl.isDisposed()) {
            rolesControl.setFocus();
        }
    }

    @Override
    public IRefreshablePart.RefreshResult refreshPart(Object source, boolean force) {
        // Reloads both the assigned roles and the list of available roles. It returns REFRESHED
        // whatever the source or force flag.
        reloadRoles();
        rolesControl.reloadAvailableRoles();
        return IRefreshablePart.RefreshResult.REFRESHED;
    }

    private void refreshControls() {
        // Deferred with asyncExec so that listeners can call this from any thread. The disposal
        // check is inside the task because the control may be gone by the time it runs.
        UIUtils.asyncExec(() -> {
            if (rolesControl != null && !rolesControl.isDisposed()) {
                reloadRoles();
                DBECommandContext context = getEditorInput().getCommandContext();
                // Each action is enabled only while the context holds a command to undo or redo.
                undoAction.setEnabled(context.getUndoCommand() != null);
                redoAction.setEnabled(context.getRedoCommand() != null);
                // Fires the dirty-state event so the editor re-reads its dirty flag after a
                // command change.
                firePropertyChange(IEditorPart.PROP_DIRTY);
                getEditorSite().getActionBars().updateActionBars();
            }
        });
    }

    private void reloadRoles() {
        if (rolesControl != null && !rolesControl.isDisposed()) {
            try {
                // Assignments are read from the model each time, so the control shows the current
                // command state.
                rolesControl.setAssignments(getDatabaseObject().getRoleAssignments());
            } catch (DBException e) {
                DBWorkbench.getPlatformUI().showError(MongoDBMessages.documentdb_title, MongoDBMessages.documentdb_read_roles_error, e);
            }
        }
    }

    @Override
    public void dispose() {
        // Both listeners are removed before super.dispose. The null checks cover disposal when
        // createPartControl never assigned them.
        DBECommandContext context = getEditorInput().getCommandContext();
        if (commandListener != null && context != null) {
            context.removeCommandListener(commandListener);
        }
        if (eventRegistry != null && objectListener != null) {
            eventRegistry.removeDataSourceListener(objectListener);
        }
        super.dispose();
    }
}
