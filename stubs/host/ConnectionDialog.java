/*
 * Gathers every page in the constructor: first the driver's main page named in the registry, then
 * its sub pages from getDialogPages or getSubPages, then extra pages whose space-separated driver
 * list holds the driver id. Each page gets this dialog as its site. Controls for all tabs are
 * built before any page loads its settings. Finish saves the pages in the order they were added,
 * then closes.
 */
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.ui.ICompositeDialogPage;
import org.jkiss.dbeaver.ui.IDialogPageProvider;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageSite;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageWithAuth;

/**
 * Host stand-in: the connection dialog. It shows the driver's page from plugin.xml, the sub pages
 * that page hands over and the extra pages registered for the driver, as tabs. Finish is enabled
 * only while every page and auth panel is complete, and saves every page's settings into the
 * connection.
 */
public class ConnectionDialog extends Dialog implements ConnectionPageSite {

    private final DBPDriver driver;
    private final DBPDataSourceContainer dataSource;
    private final List<ConnectionPageAbstract> pages = new ArrayList<>();

    public ConnectionDialog(Shell parent, String driverId, DBPDataSourceContainer dataSource) {
        super(parent);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        Map<String, String> driverEntry = PluginRegistry.entry("driver", "id", driverId);
        this.driver = new DBPDriver(driverEntry.get("label"), driverEntry.get("defaultPort"));
        this.dataSource = dataSource;
        ConnectionPageAbstract mainPage = PluginRegistry.create(driverEntry.get("page"));
        addPage(mainPage);
        IDialogPage[] subPages = new IDialogPage[0];
        if (mainPage instanceof IDialogPageProvider provider) {
            subPages = provider.getDialogPages(false, true);
        } else if (mainPage instanceof ICompositeDialogPage composite) {
            subPages = composite.getSubPages(false, true);
        }
        for (IDialogPage subPage : subPages) {
            addPage((ConnectionPageAbstract) subPage);
        }
        for (Map<String, String> extraPage : PluginRegistry.entries("page")) {
            if (List.of(extraPage.get("drivers").split(" ")).contains(driverId)) {
                addPage(PluginRegistry.create(extraPage.get("class")));
            }
        }
    }

    private void addPage(ConnectionPageAbstract page) {
        page.setSite(this);
        pages.add(page);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(driver.getName() + " connection");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        TabFolder folder = new TabFolder(area, SWT.TOP);
        folder.setLayoutData(new GridData(GridData.FILL_BOTH));
        for (ConnectionPageAbstract page : pages) {
            Composite holder = new Composite(folder, SWT.NONE);
            holder.setLayout(new GridLayout(1, false));
            page.createControl(holder);
            TabItem item = new TabItem(folder, SWT.NONE);
            item.setText(page.getTitle() == null ? driver.getName() : page.getTitle());
            item.setImage(page.getImage());
            item.setControl(holder);
        }
        for (ConnectionPageAbstract page : pages) {
            page.loadSettings();
        }
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.FINISH_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        updateButtons();
    }

    @Override
    public void updateButtons() {
        Button finishButton = getButton(IDialogConstants.OK_ID);
        if (finishButton != null) {
            finishButton.setEnabled(pages.stream().allMatch(page -> page.isComplete()
                && (!(page instanceof ConnectionPageWithAuth authPage) || authPage.isAuthComplete())));
        }
    }

    @Override
    protected void okPressed() {
        for (ConnectionPageAbstract page : pages) {
            page.saveSettings(dataSource);
        }
        super.okPressed();
    }

    @Override
    public DBPDataSourceContainer getActiveDataSource() {
        return dataSource;
    }

    @Override
    public DBPDriver getDriver() {
        return driver;
    }
}
