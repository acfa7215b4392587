package org.jkiss.dbeaver.ui.editors;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPropertyListener;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.IRefreshablePart;

/**
 * Stand-in for the host program's editor page of a database object. The host creates it from
 * plugin.xml, gives it a site and an input, creates its control, activates it, asks it to refresh,
 * saves or reverts its command context and disposes it.
 */
public abstract class AbstractDatabaseObjectEditor<OBJECT extends DBSObject> implements IRefreshablePart {

    private DatabaseEditorSite site;
    private DatabaseEditorInput input;
    private final List<IPropertyListener> propertyListeners = new CopyOnWriteArrayList<>();

    public void init(DatabaseEditorSite site, DatabaseEditorInput input) {
        this.site = site;
        this.input = input;
    }

    public DatabaseEditorSite getSite() {
        return site;
    }

    public DatabaseEditorSite getEditorSite() {
        return site;
    }

    public DatabaseEditorInput getEditorInput() {
        return input;
    }

    @SuppressWarnings("unchecked")
    public OBJECT getDatabaseObject() {
        return (OBJECT) input.getDatabaseObject();
    }

    public abstract void createPartControl(Composite parent);

    public abstract void setFocus();

    public void activatePart() {
    }

    public void deactivatePart() {
    }

    public boolean isDirty() {
        return input.getCommandContext().isDirty();
    }

    /**
     * Saves the command context; a failure is shown to the user and leaves the changes pending.
     */
    public void doSave() {
        try {
            input.getCommandContext().saveChanges(new DBRProgressMonitor() {
            }, Map.of());
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError("Save", "Can't save " + getDatabaseObject().getName(), e);
        }
    }

    public void addPropertyListener(IPropertyListener listener) {
        propertyListeners.add(listener);
    }

    protected void firePropertyChange(int propertyId) {
        propertyListeners.forEach(listener -> listener.propertyChanged(this, propertyId));
    }

    public void dispose() {
        propertyListeners.clear();
    }
}
