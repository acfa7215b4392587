package org.jkiss.dbeaver.ui.dialogs.connection;

import host.PluginRegistry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

/**
 * Stand-in for the host program's connection page with an auth panel: the panel is the
 * configurator that plugin.xml registers for the connection's auth model, the stored one or else
 * the page's default.
 */
public abstract class ConnectionPageWithAuth extends ConnectionPageAbstract {

    private String authModelId;
    private DatabaseNativeAuthModelConfigurator authConfigurator;

    protected void createAuthPanel(Composite parent, int horizontalSpan) {
        DBPDataSourceContainer dataSource = site.getActiveDataSource();
        authModelId = dataSource.getConnectionConfiguration().getAuthModelId();
        if (CommonUtils.isEmpty(authModelId)) {
            authModelId = getDefaultAuthModelId(dataSource);
        }
        Group authGroup = UIUtils.createControlGroup(parent, "Authentication", 2, GridData.FILL_HORIZONTAL, SWT.DEFAULT);
        ((GridData) authGroup.getLayoutData()).horizontalSpan = horizontalSpan;
        // This stub builds only the configurator registered for the stored or default auth model,
        // while DBeaver's page also offers a selector through which the user can switch to another
        // auth model.
        authConfigurator = PluginRegistry.create(PluginRegistry.entry("authModel", "id", authModelId).get("configurator"));
        authConfigurator.createControl(authGroup, null, site::updateButtons);
    }

    protected abstract String getDefaultAuthModelId(DBPDataSourceContainer dataSource);

    public boolean isAuthComplete() {
        return authConfigurator.isComplete();
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        authConfigurator.loadSettings(site.getActiveDataSource());
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        super.saveSettings(dataSource);
        authConfigurator.saveSettings(dataSource);
        dataSource.getConnectionConfiguration().setAuthModelId(authModelId);
    }
}
