package org.jkiss.dbeaver.ui.dialogs.connection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.UIUtils;

/**
 * Stand-in for the host program's user name and password panel of an auth model.
 */
public class DatabaseNativeAuthModelConfigurator {

    protected Text usernameText;
    protected Text passwordText;

    public void createControl(Composite parent, DBAAuthModel<?> object, Runnable propertyChangeListener) {
        usernameText = UIUtils.createLabelText(parent, "User name", "", SWT.BORDER);
        passwordText = UIUtils.createLabelText(parent, "Password", "", SWT.BORDER | SWT.PASSWORD);
        usernameText.addModifyListener(e -> propertyChangeListener.run());
        passwordText.addModifyListener(e -> propertyChangeListener.run());
    }

    public void loadSettings(DBPDataSourceContainer dataSource) {
        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();
        usernameText.setText(configuration.getUserName() == null ? "" : configuration.getUserName());
        passwordText.setText(configuration.getUserPassword() == null ? "" : configuration.getUserPassword());
    }

    public void saveSettings(DBPDataSourceContainer dataSource) {
        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();
        configuration.setUserName(usernameText.getText().trim());
        configuration.setUserPassword(passwordText.getText());
    }

    /**
     * The dialog asks it beside the page's own check; user and password may be empty.
     */
    public boolean isComplete() {
        return true;
    }

    public void resetSettings(DBPDataSourceContainer dataSource) {
        usernameText.setText("");
        passwordText.setText("");
    }
}
