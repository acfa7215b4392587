package org.jkiss.dbeaver.ui.dialogs.connection;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.UIUtils;

/**
 * Stand-in for the host program's connection page base. The host sets the site, creates the
 * control, loads the settings, asks {@link #isComplete()} and on Finish saves the settings.
 */
public abstract class ConnectionPageAbstract extends DialogPage {

    protected ConnectionPageSite site;
    protected Text passwordText;
    private Button savePasswordCheck;

    public void setSite(ConnectionPageSite site) {
        this.site = site;
    }

    public abstract boolean isComplete();

    public void loadSettings() {
        if (savePasswordCheck != null) {
            savePasswordCheck.setSelection(site.getActiveDataSource().isSavePassword());
        }
    }

    public void saveSettings(DBPDataSourceContainer dataSource) {
        saveConnectionURL(dataSource.getConnectionConfiguration());
        if (savePasswordCheck != null) {
            dataSource.setSavePassword(savePasswordCheck.getSelection());
        }
    }

    /**
     * Pages that take a URL store it here; the base page has none.
     */
    protected void saveConnectionURL(DBPConnectionConfiguration connectionInfo) {
    }

    protected Text createPasswordText(Composite parent, String label) {
        passwordText = UIUtils.createLabelText(parent, label, "", SWT.BORDER | SWT.PASSWORD);
        return passwordText;
    }

    protected void createPasswordControls(Composite parent, int horizontalSpan) {
        savePasswordCheck = UIUtils.createCheckbox(parent, "Save password", null, true, horizontalSpan);
    }

    /**
     * Names the driver that the connection uses.
     */
    protected void createDriverPanel(Composite parent) {
        Composite panel = UIUtils.createComposite(parent, 2);
        UIUtils.createControlLabel(panel, "Driver");
        UIUtils.createLabel(panel, site.getDriver().getName());
    }
}
