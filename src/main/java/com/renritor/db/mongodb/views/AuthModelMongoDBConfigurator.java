/*
 * Adds an authentication-mechanism combo and a source-database field to the native user and
 * password controls, and keeps both as provider properties. loadSettings looks up each value by
 * its current key, then a legacy key, then a default. It can also fill the user, source and
 * password from a combined auth string. Changing the combo selection shows or hides the credential
 * fields. Subclasses change the offered mechanisms and the fallback mechanism through the two
 * protected hooks.
 */
package com.renritor.db.mongodb.views;

import com.renritor.db.mongodb.MGConstants;
import com.renritor.db.mongodb.MGUtils;
import com.renritor.db.mongodb.MongoDBMessages;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.connection.DatabaseNativeAuthModelConfigurator;
import org.jkiss.utils.CommonUtils;

public class AuthModelMongoDBConfigurator extends DatabaseNativeAuthModelConfigurator {
    protected Combo mechanismCombo;
    private Text userSourceText;

    @Override
    public void createControl(Composite parent, DBAAuthModel<?> object, Runnable propertyChangeListener) {
        {
            // The combo and source text are created before super.createControl, so they come ahead
            // of the inherited fields in the parent. usernameText and passwordText exist only
            // after that call.
            mechanismCombo = UIUtils.createLabelCombo(parent, MongoDBMessages.connection_page_label_combo_mechanism,
                SWT.DROP_DOWN | SWT.READ_ONLY);

            getSupportedAuthMechanisms().forEach(authMechanism -> mechanismCombo.add(authMechanism));
            mechanismCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
            mechanismCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> updateAuthFields()));

            userSourceText = UIUtils.createLabelText(parent, MongoDBMessages.connection_page_label_text_source, "",
                SWT.BORDER);
            userSourceText.setToolTipText(MongoDBMessages.connection_page_tool_tip_text_user_source_database);

        }
        super.createControl(parent, object, propertyChangeListener);
    }

    @Override
    public void loadSettings(DBPDataSourceContainer dataSource) {
        super.loadSettings(dataSource);

        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();

        if (mechanismCombo != null) {
            // Lookup order is "authMechanism", then the legacy key, then
            // getDefaultAuthMechanism(). For example, when nothing is stored this class shows
            // "NONE" and the FerretDB subclass shows SCRAM-SHA-256.
            String mechanism = configuration.getProviderProperty("authMechanism");
            if (mechanism == null) {
                mechanism = configuration.getProviderProperty("@dbeaver-mongo-cred-mechanism@");
            }
            if (mechanism == null) {
                mechanism = getDefaultAuthMechanism();
            }
            mechanismCombo.setText(mechanism);
        }
        String auth = configuration.getProviderProperty("@dbeaver-auth@0");
        if (auth != null) {
            // The returned array is read positionally: index 0 is the user, 1 is the source and 2
            // is the password.
            String[] authTokens = MGUtils.extractAuthInfo(auth);
            usernameText.setText(authTokens[0]);
            userSourceText.setText(authTokens[1]);
            passwordText.setText(authTokens[2]);
        }
        // userSourceText is always set again below, so the source taken from the combined string
        // is replaced by "authSource", then the legacy key, then "admin".
        String authSource = configuration.getProviderProperty("authSource");
        if (authSource == null) {
            authSource = configuration.getProviderProperty("@dbeaver-auth-source@");
        }
        userSourceText.setText(Objects.requireNonNullElse(authSource, "admin"));
        // Runs last so field visibility matches the mechanism just loaded.
        updateAuthFields();
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        super.saveSettings(dataSource);

        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();
        // Only the current keys are written. The legacy keys read in loadSettings are left as they
        // are.
        configuration.setProviderProperty("authMechanism", mechanismCombo.getText());
        configuration.setProviderProperty("authSource", userSourceText.getText());
    }

    @Override
    public void resetSettings(DBPDataSourceContainer configuration) {
    }

    public boolean isComplete() {
        // The page is complete when any mechanism is selected, including the first, and the source
        // is not empty.
        return mechanismCombo.getSelectionIndex() >= 0 && !CommonUtils.isEmpty(userSourceText.getText());
    }

    private void updateAuthFields() {
        // Only the first combo entry counts as no authentication: it hides the user and source
        // fields and disables the password. Any later entry enables them.
        boolean authEnabled = (mechanismCombo.getSelectionIndex() > 0);

        // The inherited fields are null-checked because the base class may not have created them.
        if (usernameText != null) {
            usernameText.setVisible(authEnabled);
        }
        userSourceText.setVisible(authEnabled);
        if (passwordText != null) {
            passwordText.setEnabled(authEnabled);
        }
    }

    /**
     * Used by loadSettings when neither property key holds a mechanism. Subclasses override it.
     */
    protected String getDefaultAuthMechanism() {
        return "NONE";
    }

    protected List<String> getSupportedAuthMechanisms() {
        return MGConstants.SUPPORTED_AUTH_MECHANISMS;
    }
}
