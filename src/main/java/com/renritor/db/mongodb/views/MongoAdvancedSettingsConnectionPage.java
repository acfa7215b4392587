/*
 * Advanced connection page with two checkboxes: causal consistency, kept as a provider property,
 * and the legacy client, kept as a connection property. createControl builds both checkboxes and
 * loads the stored values at once. The page is always complete. saveSettings writes the causal
 * flag every time but writes the legacy flag only when it differs from its value at load.
 */
package com.renritor.db.mongodb.views;

import com.renritor.db.mongodb.MongoDBMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.jkiss.utils.CommonUtils;

public class MongoAdvancedSettingsConnectionPage extends ConnectionPageAbstract
{

    private Button enableCausalConsistency;
    private Button legacyServerVersion;
    private boolean initialLegacyServerVersion;

    public MongoAdvancedSettingsConnectionPage() {
        super();
        // The title is set in the constructor, before any control is created.
        setTitle(MongoDBMessages.connection_page_advanced_settings_title);
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite settingsGroup = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        settingsGroup.setLayout(layout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        settingsGroup.setLayoutData(gd);

        final Composite miscGroup = UIUtils.createTitledComposite(settingsGroup, MongoDBMessages.connection_page_group_misc, 2, GridData.FILL_HORIZONTAL);
        this.enableCausalConsistency = UIUtils.createCheckbox(
            miscGroup,
            MongoDBMessages.connection_page_causal_consistency_enable_label,
            MongoDBMessages.connection_page_causal_consistency_enable_label,
            false, 2
        );

        // This checkbox's value is stored under "legacyServer" with setProperty, not as a provider
        // property.
        this.legacyServerVersion = UIUtils.createCheckbox(
                miscGroup,
                MongoDBMessages.connection_page_legacy_server_version_label,
                "Use MongoDB Java client 4.7.2 for servers unsupported by the current client.",
                false, 2
        );

        setControl(settingsGroup);

        // Loads at the end of createControl because loadSettings sets both checkboxes, which must
        // already exist.
        loadSettings();
    }

    @Override
    public boolean isComplete() {
        // The page has no required input, so it never blocks the dialog.
        return true;
    }

    @Override
    public void loadSettings() {
        final DBPConnectionConfiguration connectionInfo = site.getActiveDataSource().getConnectionConfiguration();

        // The key is spelled "casualConsistency", and saveSettings writes the same key, so the two
        // must stay in step.
        enableCausalConsistency.setSelection(
            CommonUtils.toBoolean(connectionInfo.getProviderProperty("casualConsistency"))
        );

        // Remembered so saveSettings can tell whether the user changed the checkbox.
        initialLegacyServerVersion = CommonUtils.toBoolean(connectionInfo.getProperty("legacyServer"));
        legacyServerVersion.setSelection(initialLegacyServerVersion);
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        DBPConnectionConfiguration connectionInfo = dataSource.getConnectionConfiguration();

        // Written on every save as "true" or "false".
        connectionInfo.setProviderProperty(
            "casualConsistency",
            Boolean.toString(enableCausalConsistency.getSelection())
        );

        // Only store the value when it differs from the loaded one
        if (legacyServerVersion.getSelection() != initialLegacyServerVersion) {
            // The comparison is against the value at load, so a box loaded unchecked and left
            // unchecked writes nothing and leaves the stored property untouched. Checking it
            // writes "true".
            connectionInfo.setProperty("legacyServer", Boolean.toString(legacyServerVersion.getSelection()));
        }
    }
}
