/*
 * Connection page for FerretDB that takes either a single URL or host, port and database fields,
 * chosen with two radio buttons. createControl builds one settings composite that holds the
 * address group and then the inherited auth and driver panels. loadSettings fills in defaults,
 * selects URL mode only when a URL is stored and shows the matching group. saveSettings always
 * writes host, port and database and records the configuration type, while saveConnectionURL
 * stores the URL or clears it. Each text edit and mode switch calls site.updateButtons so the
 * dialog re-evaluates its buttons.
 */
package com.renritor.db.mongodb.views;

import com.renritor.db.mongodb.MongoDBMessages;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriverConfigurationType;
import org.jkiss.dbeaver.ui.IDialogPageProvider;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageWithAuth;
import org.jkiss.dbeaver.ui.dialogs.connection.DriverPropertiesDialogPage;
import org.jkiss.utils.CommonUtils;

public class FerretDBConnectionPage extends ConnectionPageWithAuth
        implements IDialogPageProvider
{

    /**
     * Shared by every text field so that each edit makes the dialog site update its buttons.
     */
    private final ModifyListener textListener = e -> site.updateButtons();
    // Address
    private Composite settingsGroup;
    // url
    private Composite urlGroup;
    // seeds
    private Composite seedsGroup;
    // Address type
    private Button typeManualRadio;
    // URL
    private Text urlText;
    // Seeds
    private Text hostText;
    private Text portText;
    private Text databaseNameText;
    private Button typeURLRadio;


    @Override
    public void createControl(Composite parent)
    {
        // settingsGroup must exist first, because the address, auth and driver panels are all
        // added to it.
        createSettingsGroup(parent);
        {
            createAddressGroup();
        }
        createAuthPanel(settingsGroup, 1);
        createDriverPanel(settingsGroup);

        setControl(settingsGroup);
    }

    @Override
    public boolean isComplete()
    {
        // Manual mode needs a non-blank host and port, and the database may be blank. URL mode
        // needs only a non-blank URL. Trimming makes spaces-only input count as empty.
        if (typeManualRadio.getSelection()) {
            return !CommonUtils.isEmptyTrimmed(hostText.getText()) && !CommonUtils.isEmptyTrimmed(portText.getText());
        }
        return !CommonUtils.isEmptyTrimmed(urlText.getText());
    }

    @Override
    public IDialogPage[] getDialogPages(boolean extrasOnly, boolean forceCreate) {
        return new IDialogPage[] {
                new DriverPropertiesDialogPage(this),
        };
    }

    @Override
    public void loadSettings()
    {

        final DBPConnectionConfiguration connectionInfo = site.getActiveDataSource().getConnectionConfiguration();

        if (hostText != null) {
            String defHost, defPort;
            // With no stored host the page shows localhost and the driver's default port.
            // Otherwise it shows the stored host and port.
            if (CommonUtils.isEmpty(connectionInfo.getHostName())) {
                defHost = "localhost";
                defPort = site.getDriver().getDefaultPort();
            } else {
                defHost = connectionInfo.getHostName();
                defPort = connectionInfo.getHostPort();
            }
            // Last fallback for the port. For example, a stored host with no stored port shows
            // 27017.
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
        super.loadSettings();

        final String url = connectionInfo.getUrl();
        // The mode comes only from whether a URL is stored, not from the stored configuration
        // type.
        boolean showURL = !CommonUtils.isEmpty(url);
        if (urlText != null && showURL) {
            urlText.setText(url);
        }
        // Both radios are set explicitly, because in SWT setting one radio programmatically does
        // not clear the other.
        typeURLRadio.setSelection(showURL);
        typeManualRadio.setSelection(!showURL);

        showTypeControls(showURL);
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource)
    {
        final DBPConnectionConfiguration connectionInfo = dataSource.getConnectionConfiguration();

        // Host, port and database are saved trimmed in both modes, even when URL mode is active.
        connectionInfo.setHostName(hostText.getText().trim());
        connectionInfo.setHostPort(portText.getText().trim());
        connectionInfo.setDatabaseName(databaseNameText.getText().trim());

        if (typeURLRadio.getSelection()) {
            connectionInfo.setConfigurationType(DBPDriverConfigurationType.URL);
        } else {
            connectionInfo.setConfigurationType(DBPDriverConfigurationType.MANUAL);
        }

        super.saveSettings(dataSource);
    }

    /**
     * URL mode stores the trimmed URL. Manual mode stores an empty string, so the next
     * loadSettings picks manual mode again.
     */
    protected void saveConnectionURL(DBPConnectionConfiguration connectionInfo)
    {
        if (typeURLRadio.getSelection()) {
            connectionInfo.setUrl(urlText.getText().trim());
        } else {
            connectionInfo.setUrl("");
        }
    }

    @Override
    protected String getDefaultAuthModelId(DBPDataSourceContainer dataSource) {
        // Auth model id this page reports as the default for FerretDB connections.
        return "ferretdb_default";
    }

    private void createSettingsGroup(Composite parent)
    {
        settingsGroup = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 10;
        gl.marginWidth = 10;
        settingsGroup.setLayout(gl);
        GridData gd = new GridData(GridData.FILL_BOTH);
        settingsGroup.setLayoutData(gd);
    }

    private void createAddressGroup()
    {
        final Composite addressGroup = UIUtils.createTitledComposite(settingsGroup, MongoDBMessages.connection_page_group_address, 1, GridData.FILL_HORIZONTAL);
        createAddressType(addressGroup);
        createURLGroup(addressGroup);
        createSeedsGroup(addressGroup);
    }

    private void createAddressType(Composite addressGroup)
    {
        Composite typeComposite = UIUtils.createComposite(addressGroup, 3);
        UIUtils.createControlLabel(typeComposite, MongoDBMessages.connection_page_type);
        // Both radios share one listener, which passes the clicked widget's data, unboxed as a
        // Boolean, as the showURL flag.
        SelectionListener typeSwitcher = SelectionListener.widgetSelectedAdapter(e -> showTypeControls((Boolean) e.widget.getData()));
        typeManualRadio = UIUtils.createRadioButton(typeComposite, MongoDBMessages.connection_page_manual, false, typeSwitcher);
        // URL mode is selected at creation, and loadSettings replaces that selection from the
        // stored configuration.
        typeURLRadio = UIUtils.createRadioButton(typeComposite, "URL", true, typeSwitcher);
    }

    private void createURLGroup(Composite parent) {
        urlGroup = UIUtils.createComposite(parent, 2);
        urlGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        urlText = UIUtils.createLabelText(urlGroup, "URL", "");
        urlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        UIUtils.setDefaultTextControlWidthHint(urlText);
        urlText.addModifyListener(textListener);

        UIUtils.createEmptyLabel(urlGroup, 1, 1);
        UIUtils.createLabel(urlGroup, MongoDBMessages.connection_page_url_tip);
    }

    private void createSeedsGroup(Composite parent) {
        seedsGroup = UIUtils.createComposite(parent, 2);
        seedsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        hostText = UIUtils.createLabelText(seedsGroup, MongoDBMessages.connection_page_label_host, "");
        hostText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        UIUtils.setDefaultTextControlWidthHint(hostText);
        hostText.addModifyListener(textListener);

        portText = UIUtils.createLabelText(seedsGroup, MongoDBMessages.connection_page_label_port, "");
        portText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        UIUtils.setDefaultTextControlWidthHint(portText);
        portText.addModifyListener(textListener);

        databaseNameText = UIUtils.createLabelText(seedsGroup, MongoDBMessages.connection_page_label_database, "");
        databaseNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        UIUtils.setDefaultTextControlWidthHint(databaseNameText);
        databaseNameText.addModifyListener(textListener);
    }

    private void showTypeControls(boolean showURL)
    {
        // Exactly one of the two groups is visible at a time.
        UIUtils.setControlVisible(urlGroup, showURL);
        UIUtils.setControlVisible(seedsGroup, !showURL);

        // Re-lays out the whole settings tree so the switch between groups takes effect.
        settingsGroup.layout(true, true);
        site.updateButtons();
    }

}
