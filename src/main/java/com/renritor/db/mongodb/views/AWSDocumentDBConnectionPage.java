/*
 * Connection page that adds a credentials group with user name and password fields to the shared
 * MongoDB address page and shows a logo. Credentials are loaded after the base page fills the
 * address fields, and they are written into the configuration before the base page saves.
 */
package com.renritor.db.mongodb.views;

import com.renritor.db.mongodb.MongoDBMessages;
import com.renritor.db.mongodb.MongoUIActivator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

public class AWSDocumentDBConnectionPage extends MongoConnectionPageBase {

    private static final ImageDescriptor logoImage = MongoUIActivator.getImageDescriptor("icons/amazon_documentdb_logo.png"); //$NON-NLS-1$

    private Text userNameText;

    @Override
    public void createControl(Composite composite) {
        setImageDescriptor(logoImage);
        super.createControl(composite);
    }

    @Override
    protected void createAuthPanel(Composite settingsGroup) {
        Group authGroup = UIUtils.createControlGroup(settingsGroup, MongoDBMessages.connection_page_group_credentials, 4, GridData.FILL_HORIZONTAL, SWT.DEFAULT);

        // The group has four columns, so the user name and password label/field pairs share one
        // row.
        userNameText = UIUtils.createLabelText(authGroup, MongoDBMessages.connection_page_label_text_user, "", SWT.BORDER);
        createPasswordText(authGroup, MongoDBMessages.connection_page_label_text_password);
        createPasswordControls(authGroup, 2);
    }

    @Override
    public void loadSettings() {
        // The base load runs first and ends by choosing the URL or manual mode; the credential
        // fields are filled afterwards.
        super.loadSettings();
        DBPConnectionConfiguration connectionInfo = site.getActiveDataSource().getConnectionConfiguration();

        // Empty stored values leave the fields unchanged, so a new connection starts with blank
        // credentials.
        if (!CommonUtils.isEmpty(connectionInfo.getUserName())) {
            userNameText.setText(connectionInfo.getUserName());
        }
        if (!CommonUtils.isEmpty(connectionInfo.getUserPassword())) {
            passwordText.setText(connectionInfo.getUserPassword());
        }
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        DBPConnectionConfiguration connectionInfo = dataSource.getConnectionConfiguration();
        // The user name is trimmed but the password is not, so leading or trailing spaces in a
        // password are kept.
        connectionInfo.setUserName(userNameText.getText().trim());
        connectionInfo.setUserPassword(passwordText.getText());
        super.saveSettings(dataSource);
    }
}
