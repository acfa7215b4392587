/*
 * Abstract connection page that builds a MongoDB address form with two modes, picked by radio
 * buttons: a single URL field, or manual host, port, database and replica set fields. Subclasses
 * supply their own credentials group through createAuthPanel, which is called while the form is
 * built, between the address group and the driver panel. loadSettings fills the widgets from the
 * stored configuration, then sets a flag so that later text edits refresh the wizard buttons, and
 * picks the mode from whether a valid URL was stored. isComplete checks only the fields of the
 * current mode. saveSettings drops old seed and auth provider properties, writes the fields and
 * the configuration type, and then hands off to the base class.
 */
package com.renritor.db.mongodb.views;

import com.renritor.db.mongodb.MGUtils;
import com.renritor.db.mongodb.MongoDBMessages;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriverConfigurationType;
import org.jkiss.dbeaver.ui.IDialogPageProvider;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.jkiss.dbeaver.ui.dialogs.connection.DriverPropertiesDialogPage;
import org.jkiss.utils.CommonUtils;

public abstract class MongoConnectionPageBase extends ConnectionPageAbstract implements IDialogPageProvider {
    private Composite settingsGroup;

    private Text urlText;
    private Text hostText;
    private Text portText;
    private Text databaseNameText;
    private Text replicaSetNameText;
    /**
     * Stays false until loadSettings has filled the fields, so the setText calls made while
     * loading do not trigger button refreshes.
     */
    private boolean activated;
    private Button showOtherDatabasesCheck;

    private Button typeManualRadio;
    private Button typeURLRadio;
    private Composite urlGroup;
    private Composite seedsGroup;

    public void createControl(Composite composite) {
        createGeneralTab(composite);

        // settingsGroup was assigned inside createGeneralTab, so it must be called first.
        setControl(settingsGroup);
    }


    private Composite createGeneralTab(Composite parent) {
        // Create composite
        settingsGroup = new Composite(parent, SWT.NONE);
        final GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 10;
        gl.marginWidth = 10;
        settingsGroup.setLayout(gl);
        GridData gd = new GridData(GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_FILL);
        settingsGroup.setLayoutData(gd);

        // Add listeners
        final ModifyListener textListener = e -> {
            if (activated) {
                site.updateButtons();
            }
        };

        final Group addressGroup = UIUtils.createControlGroup(settingsGroup, MongoDBMessages.connection_page_group_address, 1, GridData.FILL_HORIZONTAL, SWT.DEFAULT);

        final Composite typeComposite = UIUtils.createComposite(addressGroup, 3);
        UIUtils.createControlLabel(typeComposite, "Type");
        SelectionAdapter typeSwitcher = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The data value was set when each radio was created: false for Manual and true
                // for URL. It becomes the showURL flag.
                showTypeControls((Boolean) e.widget.getData());
            }
        };
        typeManualRadio = UIUtils.createRadioButton(typeComposite, "Manual", false, typeSwitcher);
        // The third argument is the data value the switcher reads back, not the initial selection;
        // loadSettings sets the real selection.
        typeURLRadio = UIUtils.createRadioButton(typeComposite, "URL", true, typeSwitcher);

        urlGroup = UIUtils.createComposite(addressGroup, 2);
        urlGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
        {
            urlText = UIUtils.createLabelText(urlGroup, "URL", "");
            urlText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
            urlText.addModifyListener(textListener);

            UIUtils.createEmptyLabel(urlGroup, 1, 1);
            UIUtils.createLabel(urlGroup, "Do not put user name/password in the URL.\nURL must look like mongodb://parameters or mongodb+srv://parameters");
        }

        seedsGroup = UIUtils.createComposite(addressGroup, 2);
        seedsGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
        {
            hostText = UIUtils.createLabelText(seedsGroup, MongoDBMessages.connection_page_label_host, ""); //$NON-NLS-1$
            hostText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
            hostText.addModifyListener(textListener);

            portText = UIUtils.createLabelText(seedsGroup, MongoDBMessages.connection_page_label_port, ""); //$NON-NLS-1$
            gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            // The port field is sized to about ten characters, using ten times the font height.
            gd.widthHint = UIUtils.getFontHeight(portText.getFont()) * 10;
            portText.setLayoutData(gd);
            // Only keys accepted as integer input for the default locale reach the port field.
            portText.addVerifyListener(UIUtils.getIntegerVerifyListener(Locale.getDefault()));
            portText.addModifyListener(textListener);

            UIUtils.createControlLabel(seedsGroup, MongoDBMessages.connection_page_label_database);
            Composite dbNameComposite = UIUtils.createComposite(seedsGroup, 2);
            dbNameComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
            {
                databaseNameText = new Text(dbNameComposite, SWT.BORDER);
                gd = new GridData(GridData.FILL_HORIZONTAL);
                gd.grabExcessHorizontalSpace = true;
                gd.widthHint = 270;
                databaseNameText.setLayoutData(gd);

                // The checkbox starts checked and spans one column; loadSettings then applies the
                // stored value.
                showOtherDatabasesCheck = UIUtils.createCheckbox(
                    dbNameComposite,
                    MongoDBMessages.connection_page_checkbox_show_other_databases,
                    MongoDBMessages.connection_page_checkbox_show_all_server_databases,
                    true, 1);
            }

            replicaSetNameText = UIUtils.createLabelText(seedsGroup, MongoDBMessages.connection_page_label_text_replica_set, ""); //$NON-NLS-1$
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.grabExcessHorizontalSpace = true;
            gd.widthHint = 270;
            replicaSetNameText.setLayoutData(gd);
        }

        // The subclass hook runs during construction, so any widgets it creates exist only after
        // createControl.
        createAuthPanel(settingsGroup);

        createDriverPanel(settingsGroup);

        return settingsGroup;
    }

    protected abstract void createAuthPanel(Composite settingsGroup);

    /**
     * Hides one address group and shows the other. layout(true, true) re-lays out the whole tree
     * so the hidden group's space is reclaimed, and the buttons are refreshed because completeness
     * depends on the mode.
     */
    private void showTypeControls(boolean showURL) {
        UIUtils.setControlVisible(urlGroup, showURL);
        UIUtils.setControlVisible(seedsGroup, !showURL);
        settingsGroup.layout(true, true);
        site.updateButtons();
    }

    public boolean isComplete()
    {
        // Whitespace-only text counts as empty. For example, manual mode with host "db" and port
        // "" is incomplete, while in URL mode only the URL field is checked.
        if (typeManualRadio.getSelection()) {
            if (CommonUtils.isEmptyTrimmed(hostText.getText()) || CommonUtils.isEmptyTrimmed(portText.getText())) {
                return false;
            }
        } else {
            if (CommonUtils.isEmptyTrimmed(urlText.getText())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    public void loadSettings()
    {
        final DBPConnectionConfiguration connectionInfo = site.getActiveDataSource().getConnectionConfiguration();

        String url = connectionInfo.getUrl();
        // A stored URL that fails MGUtils.isValidURL is treated as absent: it is not shown, and
        // the page opens in manual mode.
        if (url != null && !MGUtils.isValidURL(url)) {
            url = null;
        }
        if (urlText != null) {
            if (!CommonUtils.isEmpty(url)) {
                urlText.setText(url);
            }
        }
        if (hostText != null) {
            String defHost, defPort;
            // With no stored host, the page defaults to localhost and the driver's default port.
            // If the port is still empty, 27017 is used; for example, a stored host "db1" with no
            // port gives db1:27017.
            if (CommonUtils.isEmpty(connectionInfo.getHostName())) {
                defHost = "localhost";
                defPort = site.getDriver().getDefaultPort();
            } else {
                defHost = connectionInfo.getHostName();
                defPort = connectionInfo.getHostPort();
            }
            if (CommonUtils.isEmpty(defPort)) {
                defPort = String.valueOf(27017);
            }
            hostText.setText(defHost);
            portText.setText(defPort);
        }
        // An empty stored database name is shown as "local".
        if (CommonUtils.isEmpty(connectionInfo.getDatabaseName())) {
            databaseNameText.setText("local");
        } else {
            databaseNameText.setText(connectionInfo.getDatabaseName());
        }
        if (showOtherDatabasesCheck != null) {
            String showOtherDBs = connectionInfo.getProviderProperty("showAllDatabases");
            // A missing property means all databases are shown.
            if (showOtherDBs == null) {
                showOtherDBs = Boolean.TRUE.toString();
            }
            showOtherDatabasesCheck.setSelection(CommonUtils.toBoolean(showOtherDBs));
        }
        String replicaSet = connectionInfo.getProviderProperty("replicaSet");
        if (replicaSet != null) {
            replicaSetNameText.setText(replicaSet);
        }
        // The base load runs after these fields are filled and before activation.
        super.loadSettings();

        activated = true;

        // The mode follows the URL kept above: a non-empty valid URL selects URL mode, anything
        // else selects manual mode.
        boolean showURL = !CommonUtils.isEmpty(url);
        typeURLRadio.setSelection(showURL);
        typeManualRadio.setSelection(!showURL);
        showTypeControls(showURL);
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource)
    {
        DBPConnectionConfiguration connectionInfo = dataSource.getConnectionConfiguration();
        final Map<String, String> providerProperties = connectionInfo.getProviderProperties();
        // Drop stale seed and auth properties before storing new settings
        for (Iterator<Map.Entry<String, String>> prop = providerProperties.entrySet().iterator(); prop.hasNext(); ) {
            String propName = prop.next().getKey();
            if (propName.startsWith("seed") || propName.startsWith("@dbeaver-auth@")) {
                prop.remove();
            }
        }

        // Host, port and database are saved in both modes, so manual values survive while URL mode
        // is selected.
        connectionInfo.setHostName(hostText.getText().trim());
        connectionInfo.setHostPort(portText.getText().trim());
        connectionInfo.setDatabaseName(databaseNameText.getText().trim());
        connectionInfo.setProviderProperty(
            "showAllDatabases", Boolean.toString(showOtherDatabasesCheck.getSelection()));
        // The replica set is stored untrimmed and is written even when it is empty.
        connectionInfo.setProviderProperty("replicaSet", replicaSetNameText.getText());

        if (typeURLRadio.getSelection()) {
            connectionInfo.setConfigurationType(DBPDriverConfigurationType.URL);
        } else {
            connectionInfo.setConfigurationType(DBPDriverConfigurationType.MANUAL);
        }
        // The base save runs last, after the connection fields and type are set.
        super.saveSettings(dataSource);
    }

    /**
     * In URL mode the trimmed URL is stored. Manual mode stores an empty string, so the next load
     * finds no URL and opens in manual mode.
     */
    protected void saveConnectionURL(DBPConnectionConfiguration connectionInfo) {
        if (typeURLRadio.getSelection()) {
            connectionInfo.setUrl(urlText.getText().trim());
        } else {
            connectionInfo.setUrl("");
        }
    }

    private void saveAndUpdate()
    {
        site.updateButtons();
    }

    @Override
    public IDialogPage[] getDialogPages(boolean extrasOnly, boolean forceCreate) {
        // Both flags are ignored; each call returns one new driver properties page for this page.
        return new IDialogPage[] { new DriverPropertiesDialogPage(this) };
    }

}
