/*
 * Builds the MongoDB connection wizard page and moves its values to and from the connection
 * configuration. The address can be given in two modes: a single URL, or manual host, port,
 * database and replica set fields. showTypeControls keeps only one of the two panels visible, and
 * isComplete judges whichever mode is selected. loadSettings fills every control from the stored
 * configuration and provider properties, then picks the mode. saveSettings and saveConnectionURL
 * write the values back, clearing old seed and auth properties first and storing a URL only in URL
 * mode.
 */
package com.renritor.db.mongodb.views;

import com.renritor.db.mongodb.MGUtils;
import com.renritor.db.mongodb.MongoDBMessages;
import com.renritor.db.mongodb.MongoUIActivator;
import com.mongodb.MongoCredential;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.ICompositeDialogPage;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.jkiss.dbeaver.ui.dialogs.connection.DriverPropertiesDialogPage;
import org.jkiss.utils.CommonUtils;

/**
 * MongoDB connection settings page
 */
public class MongoConnectionPage extends ConnectionPageAbstract implements ICompositeDialogPage {

    public static final String DATA_ITEM_PASSWORD = "password";
    public static final String PASSWORD_MASK = "***";
    /**
     * Loaded once for the class and set as the page image in createControl.
     */
    private static ImageDescriptor logoImage = MongoUIActivator.getImageDescriptor("icons/mongodb_logo.png");

    private Composite settingsGroup;
    private Text urlText;
    private Text hostText;
    private Text portText;
    private Text databaseNameText;
    private Text replicaSetNameText;
    private Combo mechanismCombo;
    private Text userNameText;
    private Text userSourceText;
    /**
     * Stays false until loadSettings has filled the fields. Until then the modify listener skips
     * the button refresh for each setText made while loading.
     */
    private boolean activated;
    private Button showOtherDatabasesCheck;
    private Button typeManualRadio;
    private Button typeURLRadio;
    /**
     * urlGroup and seedsGroup are the two alternative address panels; showTypeControls keeps
     * exactly one of them shown and laid out.
     */
    private Composite urlGroup;
    private Composite seedsGroup;

    @Override
    public void createControl(Composite composite)
    {
        setImageDescriptor(logoImage);

        // createGeneralTab must run before setControl, because it is what assigns settingsGroup.
        createGeneralTab(composite);

        setControl(settingsGroup);
    }

    private Composite createGeneralTab(Composite parent)
    {
        settingsGroup = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 10;
        gl.marginWidth = 10;
        settingsGroup.setLayout(gl);
        GridData gd = new GridData(GridData.FILL_BOTH);
        settingsGroup.setLayoutData(gd);
        int numColumns = 3;
        // Shared by the URL, host and port fields. Each edit can change the answer of isComplete,
        // so the wizard buttons are re-evaluated.
        ModifyListener textListener = e -> {
            if (activated) {
                site.updateButtons();
            }
        };

        final Group addressGroup = UIUtils.createControlGroup(settingsGroup, MongoDBMessages.connection_page_group_address, 1, GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL, -1);

        Composite typeComposite = UIUtils.createComposite(addressGroup, 3);
        UIUtils.createControlLabel(typeComposite, "Type");
        SelectionAdapter typeSwitcher = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The cast needs each radio's widget data to hold a Boolean, with true standing
                // for URL mode. A missing value would fail on unboxing.
                showTypeControls((Boolean) e.widget.getData());
            }
        };
        typeManualRadio = UIUtils.createRadioButton(typeComposite, "Manual", false, typeSwitcher);
        typeURLRadio = UIUtils.createRadioButton(typeComposite, "URL", true, typeSwitcher);

        urlGroup = UIUtils.createComposite(addressGroup, 2);
        urlGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        urlText = UIUtils.createLabelText(urlGroup, "URL", "");
        urlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        urlText.addModifyListener(textListener);
        UIUtils.createEmptyLabel(urlGroup, 1, 1);
        UIUtils.createLabel(urlGroup, "Do not put user name/password in the URL.\nURL must look like mongodb://parameters or mongodb+srv://@parameters");

        seedsGroup = UIUtils.createComposite(addressGroup, 2);
        seedsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        hostText = UIUtils.createLabelText(seedsGroup, MongoDBMessages.connection_page_label_host, "");
        hostText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        hostText.addModifyListener(textListener);
        portText = UIUtils.createLabelText(seedsGroup, MongoDBMessages.connection_page_label_port, "");
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.widthHint = UIUtils.getFontHeight(portText.getFont()) * 10;
        portText.setLayoutData(gd);
        // The verify listener rejects non-integer input as it is typed, so the port field holds
        // only digits or is empty.
        portText.addVerifyListener(UIUtils.getIntegerVerifyListener(Locale.getDefault()));
        portText.addModifyListener(textListener);

        UIUtils.createControlLabel(seedsGroup, MongoDBMessages.connection_page_label_database);
        Composite dbNameComposite = UIUtils.createComposite(seedsGroup, 2);
        dbNameComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        databaseNameText = new Text(dbNameComposite, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        gd.widthHint = 270;
        databaseNameText.setLayoutData(gd);
        // Its selection is stored by saveSettings as the showAllDatabases provider property.
        showOtherDatabasesCheck = UIUtils.createCheckbox(dbNameComposite, MongoDBMessages.connection_page_checkbox_show_other_databases, MongoDBMessages.connection_page_checkbox_show_all_server_databases, true, 1);

        replicaSetNameText = UIUtils.createLabelText(seedsGroup, MongoDBMessages.connection_page_label_text_replica_set, "");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        gd.widthHint = 270;
        replicaSetNameText.setLayoutData(gd);

        Group authGroup = UIUtils.createControlGroup(settingsGroup, MongoDBMessages.connection_page_group_credentials, 4, GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL, -1);
        // The selected text is saved verbatim as the credential mechanism property. NONE is also
        // the value loadSettings picks when no mechanism is stored.
        mechanismCombo = UIUtils.createLabelCombo(authGroup, MongoDBMessages.connection_page_label_combo_mechanism, 12);
        mechanismCombo.add("NONE");
        mechanismCombo.add(MongoCredential.SCRAM_SHA_1_MECHANISM);
        mechanismCombo.add(MongoCredential.SCRAM_SHA_256_MECHANISM);
        mechanismCombo.add(MongoCredential.MONGODB_CR_MECHANISM);
        mechanismCombo.add(MongoCredential.PLAIN_MECHANISM);
        mechanismCombo.add(MongoCredential.GSSAPI_MECHANISM);
        mechanismCombo.add(MongoCredential.MONGODB_X509_MECHANISM);
        mechanismCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        UIUtils.createEmptyLabel(authGroup, 2, 1);
        userNameText = UIUtils.createLabelText(authGroup, MongoDBMessages.connection_page_label_text_user, "", SWT.BORDER);
        userSourceText = UIUtils.createLabelText(authGroup, MongoDBMessages.connection_page_label_text_source, "", SWT.BORDER);
        userSourceText.setToolTipText(MongoDBMessages.connection_page_tool_tip_text_user_source_database);
        createPasswordText(authGroup, MongoDBMessages.connection_page_label_text_password);
        createPasswordControls(authGroup, numColumns - 1);

        createDriverPanel(settingsGroup);

        return settingsGroup;
    }

    private void showTypeControls(boolean showURL) {
        // Setting exclude as well as visibility stops the hidden panel from keeping its space in
        // the grid. This relies on both panels having GridData layout data, which is set when they
        // are created.
        urlGroup.setVisible(showURL);
        ((GridData)urlGroup.getLayoutData()).exclude = !showURL;

        seedsGroup.setVisible(!showURL);
        ((GridData)seedsGroup.getLayoutData()).exclude = showURL;

        // layout(true, true) recomputes nested composites too, so the swap shows at once. The
        // buttons are refreshed because isComplete checks different fields in each mode.
        settingsGroup.layout(true, true);
        site.updateButtons();
    }

    @Override
    public boolean isComplete()
    {
        // In URL mode only the URL must be non-empty. In manual mode, host and port must both be
        // filled; the database name and credentials are never checked. For example, host localhost
        // with an empty port leaves the page incomplete.
        if (typeURLRadio.getSelection()) {
            return !CommonUtils.isEmpty(urlText.getText());
        }
        return !CommonUtils.isEmpty(hostText.getText()) && !CommonUtils.isEmpty(portText.getText());
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
    }


    @Override
    public void loadSettings()
    {
        // Load values from new connection info
        final DBPConnectionConfiguration connectionInfo = site.getActiveDataSource().getConnectionConfiguration();

        String url = connectionInfo.getUrl();
        // A stored URL that MGUtils.isValidURL rejects is discarded, so the page opens in
        // manual mode.
        if (url != null && !MGUtils.isValidURL(url)) {
            url = null;
        }
        // Only a non-empty URL that passed validation is copied into the field; otherwise the
        // field keeps its current text.
        if (urlText != null && !CommonUtils.isEmpty(url)) {
            urlText.setText(url);
        }

        if (hostText != null) {
            String defHost, defPort;
            // With no stored host name, the page proposes localhost and the driver's default port;
            // a stored host keeps its stored port. In either case an empty port falls back to
            // 27017, so host db1 with no port loads as db1 and 27017.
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
        // An empty stored database name loads as local.
        if (CommonUtils.isEmpty(connectionInfo.getDatabaseName())) {
            databaseNameText.setText("local");
        } else {
            databaseNameText.setText(connectionInfo.getDatabaseName());
        }
        if (showOtherDatabasesCheck != null) {
            // A missing showAllDatabases property counts as true.
            String showOtherDBs = connectionInfo.getProviderProperty("showAllDatabases");
            if (showOtherDBs == null) {
                showOtherDBs = Boolean.TRUE.toString();
            }
            showOtherDatabasesCheck.setSelection(CommonUtils.toBoolean(showOtherDBs));
        }

        String replicaSet = connectionInfo.getProviderProperty("replicaSet");
        // The field is set only when a replicaSet property exists; otherwise it keeps its empty
        // initial text.
        if (replicaSet != null) {
            replicaSetNameText.setText(replicaSet);
        }
        if (mechanismCombo != null) {
            String mechanism = connectionInfo.getProviderProperty("@dbeaver-mongo-cred-mechanism@");
            if (mechanism == null) {
                mechanism = "NONE";
            }
            mechanismCombo.setText(mechanism);
        }
        // Credentials are loaded in layers. The older @dbeaver-auth@0 property, split by
        // MGUtils.extractAuthInfo into user, source and password, is applied first. The
        // connection's own user name and password and the auth-source property then override it
        // where present.
        String auth = connectionInfo.getProviderProperty("@dbeaver-auth@0");
        String authSource = connectionInfo.getProviderProperty("@dbeaver-auth-source@");
        if (auth != null) {
            String[] authTokens = MGUtils.extractAuthInfo(auth);
            userNameText.setText(authTokens[0]);
            userSourceText.setText(authTokens[1]);
            passwordText.setText(authTokens[2]);
        }

        if (!CommonUtils.isEmpty(connectionInfo.getUserName())) {
            userNameText.setText(connectionInfo.getUserName());
        }

        // The source field is always overwritten here, with the stored auth source or else admin.
        // So the source taken from the older property never survives loading.
        if (authSource != null) {
            userSourceText.setText(authSource);
        } else {
            userSourceText.setText("admin");
        }
        if (!CommonUtils.isEmpty(connectionInfo.getUserPassword())) {
            passwordText.setText(connectionInfo.getUserPassword());
        }

        // The superclass load runs after the fields are filled and before activated is set.
        super.loadSettings();

        activated = true;

        // The address mode follows the URL that survived validation: URL mode when it is
        // non-empty, manual mode otherwise. showTypeControls also refreshes the buttons itself.
        boolean showURL = !CommonUtils.isEmpty(url);
        typeURLRadio.setSelection(showURL);
        typeManualRadio.setSelection(!showURL);
        showTypeControls(showURL);
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource)
    {
        DBPConnectionConfiguration connectionInfo = dataSource.getConnectionConfiguration();

        // Remove old seeds and auth info
        Map<String, String> providerProperties = connectionInfo.getProviderProperties();
        // Entries are removed through the iterator, because removing through the map inside this
        // loop would throw ConcurrentModificationException. Keys starting with seed or
        // @dbeaver-auth@, such as @dbeaver-auth@0, are removed. @dbeaver-auth-source@ does not
        // match that prefix and is rewritten below.
        for (Iterator<Map.Entry<String, String>>prop = providerProperties.entrySet().iterator(); prop.hasNext(); ) {
            String propName = prop.next().getKey();
            if (propName.startsWith("seed") ||
                    propName.startsWith("@dbeaver-auth@")) {
                prop.remove();
            }
        }
        // Host and port are written in both modes, so switching back to manual mode later still
        // finds them.
        connectionInfo.setHostName(hostText.getText());
        connectionInfo.setHostPort(portText.getText());

        connectionInfo.setDatabaseName(databaseNameText.getText());
        connectionInfo.setProviderProperty("showAllDatabases", Boolean.toString(showOtherDatabasesCheck.getSelection()));
        connectionInfo.setProviderProperty("replicaSet", replicaSetNameText.getText());
        connectionInfo.setProviderProperty("@dbeaver-mongo-cred-mechanism@", mechanismCombo.getText());

        connectionInfo.setUserName(userNameText.getText());
        connectionInfo.setProviderProperty("@dbeaver-auth-source@", userSourceText.getText());
        connectionInfo.setUserPassword(passwordText.getText());

        // Save main properties
        super.saveSettings(dataSource);
    }

    @Override
    protected void saveConnectionURL(DBPConnectionConfiguration connectionInfo) {
        // In manual mode the URL is stored as an empty string. The next loadSettings then finds no
        // URL and reopens the page in manual mode.
        if (typeURLRadio.getSelection()) {
            connectionInfo.setUrl(urlText.getText());
        } else {
            connectionInfo.setUrl("");
        }
    }

    private void saveAndUpdate() {

        // Only refreshes the wizard buttons; nothing is saved here.
        site.updateButtons();
    }

    @Override
    public IDialogPage[] getSubPages(boolean extrasOnly, boolean forceCreate) {
        // Each call builds a new driver properties page, and neither flag is consulted.
        return new IDialogPage[] {
            new DriverPropertiesDialogPage(this)
        };
    }

}
